/*
 * Fetches feed pages through RetrofitClient's API service with an ApiCallback and checks that
 * results arrive on the main thread. fetch returns the payload or error text followed by a
 * main-thread flag. page parses the payload into FeedResponse with StringAdapterFactory, so the
 * tests can follow the cursor from one page to the next.
 */
package com.soldaren.reveye.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.soldaren.reveye.Await;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.utils.StringAdapterFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {
    private static final String FEEDS = "https://api.feeds.example/v3.0/feedMetaData/";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Each answer: "ok" + body or "error <code>", with whether it came on the main thread. */
    private static List<Object> fetch(String url, String cursor) throws Exception {
        final List<Object> answer = new ArrayList<>();
        RetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getApiService().getFeeds(url, "a-key", "2", cursor)
                .enqueue(new ApiCallback(RuntimeEnvironment.getApplication()) {
                    @Override
                    protected void onSuccess(int code, JSONObject data) {
                        answer.add(data);
                        // Records whether the answer arrived on the main looper; fetch asserts
                        // that it did for both success and error.
                        answer.add(Looper.myLooper() == Looper.getMainLooper());
                    }

                    @Override
                    protected void onError(int code, String message) {
                        answer.add("error " + code);
                        answer.add(Looper.myLooper() == Looper.getMainLooper());
                    }
                });
        // Both entries are added together, so size 2 means the callback has finished.
        assertTrue(Await.until(() -> answer.size() == 2));
        assertEquals(true, answer.get(1));
        return answer;
    }

    private static FeedResponse page(String cursor) throws Exception {
        Object data = fetch(FEEDS, cursor).get(0);
        // StringAdapterFactory is registered to parse the JSONObject's text into FeedResponse.
        return new GsonBuilder().registerTypeAdapterFactory(new StringAdapterFactory<FeedResponse>()).create()
                .fromJson(data.toString(), FeedResponse.class);
    }

    @Test
    public void feedPagesFollowTheCursorOfTheLastItem() throws Exception {
        // An empty cursor asks for the first page, and the limit of "2" gives two items.
        FeedResponse first = page("");
        assertEquals(2, first.getData().size());
        FeedResponse.FeedItem last = first.getData().get(1);
        assertEquals("City Bikes", last.getTitle());
        assertEquals("Ben", last.getCreatedBy().getName().getFirstName());
        assertEquals("video", last.getMainContent().getMediaType());
        assertEquals("6", last.getElements().get(1).getAction().getActionType());
        assertEquals(1.25, last.getTrackableContent().getTrackableRatio(), 0.001);

        // The next page uses the last item's updatedAt as its cursor. The logged query shows its
        // colons encoded as %3A.
        FeedResponse second = page(last.getUpdatedAt());
        assertEquals("feed-104", second.getData().get(0).getId());
        assertEquals("http://api.arservice.example/media/100x75/ffb300.png",
                second.getData().get(0).getMainContent().getUrls().getLow());
        assertTrue(StandInServer.log().contains("GET https api.feeds.example /v3.0/feedMetaData/?limit=2&cursor="
                + last.getUpdatedAt().replace(":", "%3A")));
    }

    @Test
    public void aRefusedOrFailedRequestEndsInOnError() throws Exception {
        // A 404 reaches onError with its HTTP code. An unreachable port gets no HTTP response, so
        // the code is 0.
        assertEquals("error 404", fetch("https://api.shared-feeds.example/v3.0/share/no-such-token", "").get(0));
        assertEquals("error 0", fetch("http://localhost:1/v3.0/feedMetaData/", "").get(0));
    }
}

/*
 * Lays out FeedAdapter's rows in a two-column staggered grid filled from the StandInServer's
 * feeds.json. It checks each row's title, its image ratio and image loading, and the image and
 * share taps reported through ValueCallback.
 */
package com.soldaren.reveye.controllers.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaren.reveye.Await;
import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.callbacks.ValueCallback;
import com.soldaren.reveye.model.FeedResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedAdapterTest {

    @Test
    public void rowsShowTitleAndImageAtItsRatioAndReportTaps() throws Exception {
        // The server serves both the feed data and the images the rows load, and logs each
        // request.
        StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<FeedResponse.FeedItem> items = new Gson().fromJson(StandInServer.data("feeds.json").get("feeds"),
                new TypeToken<ArrayList<FeedResponse.FeedItem>>() {}.getType());
        FeedAdapter adapter = new FeedAdapter(activity, items);
        final List<String> taps = new ArrayList<>();
        adapter.setListener(new ValueCallback() {
            @Override
            public void onImageClick(int value) {
                taps.add("image " + value);
            }

            @Override
            public void onShareClick(int value) {
                taps.add("share " + value);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        // Two columns across the 480 px list give each column 240 px.
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        list.setAdapter(adapter);
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The list is attached to the activity's content so its images can load as in a shown
        // window.
        content.addView(list, 480, 4000);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        View row = list.getChildAt(2);
        // the row keeps its layout's 4dp margin inside the 240-pixel column
        assertEquals(232, row.getWidth());
        assertEquals("Summer Drinks", ((TextView) row.findViewById(R.id.tvCampaignName)).getText().toString());
        ImageView image = row.findViewById(R.id.ivFeed);
        // The ratio string 100:60 has the same 5:3 shape as the 300x180 image the row requests.
        assertEquals("100:60", ((ConstraintLayout.LayoutParams) image.getLayoutParams()).dimensionRatio);
        // The image arrives from the server asynchronously.
        assertTrue(Await.until(() -> image.getDrawable() != null));
        assertTrue(StandInServer.log().contains("GET http api.arservice.example /media/300x180/33aa55.png"));

        image.performClick();
        SystemClock.sleep(1000);
        row.findViewById(R.id.ivShare).performClick();
        row.findViewById(R.id.ivShare).performClick();
        // The two back-to-back share taps produce a single entry, while the share tap after the
        // 1000 ms sleep following the image tap is still counted. Both taps report position 2.
        assertEquals("[image 2, share 2]", taps.toString());
    }
}

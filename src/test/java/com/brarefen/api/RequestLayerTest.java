/*
 * Exercises the request layer against StandInServer: a metadata request parsed into a campaign,
 * one sender used twice, a licence check the server refuses, and transport failures that
 * ApiCallbacks reports as codes instead of JSON. Each test reads its results right after the calls
 * return.
 */
package com.brarefen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarefen.a.callbacks.ApiCallback;
import com.brarefen.a.callbacks.EventSender;
import com.brarefen.media.MediaItem;
import com.brarefen.media.MediaList;
import com.brarefen.media.StatusResult;
import com.brarefen.network.service.ApiCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /**
     * Requests to this host are answered and logged by StandInServer, as the log assertion in the
     * first test shows.
     */
    private static final String BASE_URL = "http://api.arservice.example";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static StatusResult result(boolean metadata, String targetId) {
        // Holds whatever the callback delivers. It is read as soon as send or flush returns, so
        // the helper yields null unless the callback has already run by then.
        final AtomicReference<StatusResult> result = new AtomicReference<>();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onRequestCompleted(int status, StatusResult networkResult, String response) {
                result.set(networkResult);
            }
        };
        if (metadata) {
            // The two coordinates become path segments of the request, as the logged metadata path
            // ending 48.85/2.29 shows.
            ApiFactory.create(BASE_URL, "some-licence-key", null, callback).send(targetId, "48.85", "2.29");
        } else {
            ApiFactory.create(BASE_URL, "some-licence-key", null, callback).flush();
        }
        return result.get();
    }

    @Test
    public void metadataOfAScannedTargetBecomesTheCampaign() {
        StatusResult result = result(true, "target-spring-sale");

        assertTrue(result.isOk());
        MediaList<?> campaign = (MediaList<?>) result.getData();
        assertEquals("Spring Sale", campaign.getCampaignName());
        assertEquals("camp-101", campaign.getCampaignId());
        MediaItem main = campaign.getMain();
        assertTrue(main.isImage());
        // Four versions of the main image; the one under "L" is the 80x60 image.
        assertEquals(4, main.getMediaVersions().size());
        assertEquals("http://api.arservice.example/media/80x60/cc3333.png", main.getMediaVersions().get("L"));
        // width 1.0 and height 0.75 scale the quad along the target's X and Y
        assertEquals(1.0f, main.getTextureData().getScaleX(), 0f);
        assertEquals(0.75f, main.getTextureData().getScaleY(), 0f);
        List<? extends MediaItem> elements = campaign.getMediaItems();
        assertEquals(4, elements.size());
        assertEquals("2", elements.get(1).getAction().getType());
        assertEquals("+15550100", elements.get(1).getAction().getValue());
        assertEquals("Write to us", elements.get(2).getAction().getLabel());
        assertEquals("Tell me more", elements.get(2).getAction().getMessage());
        assertTrue(StandInServer.log().contains(
                "GET http api.arservice.example /v3.0/feeds/target-spring-sale/metadata/48.85/2.29"));
    }

    @Test
    public void oneSenderSendsAgainAfterItsFirstResponse() {
        final List<StatusResult> results = new ArrayList<>();
        EventSender sender = ApiFactory.create(BASE_URL, "some-licence-key", null, (status, result, response) -> results.add(result));
        sender.send("target-spring-sale", null, null);
        // The same sender sends again after its first answer; both callbacks arriving shows that
        // one request does not use it up.
        sender.send("target-city-tour", null, null);

        assertEquals(2, results.size());
        assertEquals("City Tour", ((MediaList<?>) results.get(1).getData()).getCampaignName());
    }

    @Test
    public void theLicenceServerRefusesTheServerKeys() {
        StatusResult result = result(false, null);

        assertFalse(result.isOk());
        assertNull(result.getData());
    }

    @Test
    public void transportReportsServerDownNon2xxAndABodyThatIsNotJson() {
        StatusResult unknownTarget = result(true, "no-such-target");
        // An unknown target answers 404, which describe reports as "Code 404." with no data.
        assertTrue(unknownTarget.describe().startsWith("Code 404."));
        assertNull(unknownTarget.getData());

        // One slot per call, because the lambdas can capture only effectively final locals but may
        // write into an array.
        final int[] codes = new int[2];
        final JSONObject[] bodies = new JSONObject[2];
        // The test expects nothing to answer on localhost port 1, so the connection fails and the
        // code is CODE_NETWORK_ERROR.
        new ApiCallbacks().execute(1, "http://localhost:1", "/v3.0/serverkeys/users", new HashMap<String, String>(),
                new HashMap<String, Object>(), ApiCallbacks.TYPE_FIRST, (type, code, json) -> { codes[0] = code; bodies[0] = json; });
        // This path returns PNG bytes, which cannot be parsed as JSON, so the code is
        // CODE_PARSE_ERROR.
        new ApiCallbacks().execute(1, BASE_URL, "/media/2x2/000000.png", new HashMap<String, String>(),
                new HashMap<String, Object>(), ApiCallbacks.TYPE_FIRST, (type, code, json) -> { codes[1] = code; bodies[1] = json; });

        assertEquals(ApiCallbacks.CODE_NETWORK_ERROR, codes[0]);
        assertEquals(ApiCallbacks.CODE_PARSE_ERROR, codes[1]);
        // In both failures the callback gets no JSON body.
        assertNull(bodies[0]);
        assertNull(bodies[1]);
    }
}

/*
 * ShareHelper is checked as it posts a share request for a feed id, reports the outcome once
 * through ShareCallback and, on success, starts a chooser with the returned link. AppDelegate is
 * made the application so its settings object exists for the licence key.
 */
package com.soldaren.reveye.controllers.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soldaren.reveye.Await;
import com.soldaren.reveye.controllers.AppDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppDelegate.class)
public class ShareHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private static List<String> share(Activity activity, String feedId) throws Exception {
        final List<String> outcome = new ArrayList<>();
        // The key is set in the shared AppDelegate settings before every share.
        AppDelegate.getInstance().getSettings().setLicenseKey("a-key");
        new ShareHelper(activity, feedId).share(new ShareHelper.ShareCallback() {
            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        });
        // Waits for the first outcome. Each test then checks that the list holds exactly one
        // entry.
        assertTrue(Await.until(() -> !outcome.isEmpty()));
        return outcome;
    }

    @Test
    public void theFeedsShareLinkGoesToTheChooser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("[success]", share(activity, "feed-104").toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the link the server returned for feed-104.
        assertEquals("https://links.example/ZmVlZC0xMDQ", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(StandInServer.log().contains("POST https api.vendor.example /v3.0/share/"));
    }

    @Test
    public void aChooserThatCannotStartReportsOnlyFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With activity checks on, starting the chooser fails because nothing resolves it. The
        // result is failure alone, with no success reported first.
        shadowOf(activity.getApplication()).checkActivities(true);

        assertEquals("[failure]", share(activity, "feed-104").toString());
    }

    @Test
    public void aRefusedShareReportsFailureAndOpensNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An unknown feed id yields failure, and no intent is started.
        assertEquals("[failure]", share(activity, "no-such-feed").toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

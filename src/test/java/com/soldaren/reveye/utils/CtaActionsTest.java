/*
 * Builds a feed element from JSON with a chosen action type and two data strings, passes it to
 * CtaActions on a Robolectric activity, and checks the intent that the activity was asked to
 * start. The first test goes through the numbered action types one by one; the second covers a map
 * value that is not coordinates and a type with no action.
 */
package com.soldaren.reveye.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.soldaren.reveye.model.FeedResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CtaActionsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The values go into the JSON unescaped, so they must not contain quotes or backslashes.
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only what
     * its own dispatch started, or null when nothing was started.
     */
    private Intent dispatch(String type, String data1, String data2) {
        FeedResponse.FeedElement element = new Gson().fromJson("{\"label\":\"x\",\"action\":{\"actionType\":\"" + type
                + "\",\"data1\":\"" + data1 + "\",\"data2\":\"" + data2 + "\"}}", FeedResponse.FeedElement.class);
        new CtaActions(activity).dispatchCta(activity, element);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachCtaTypeStartsItsIntent() {
        Intent url = dispatch("1", "shop.example/a", "");
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://shop.example/a", url.getDataString());
        assertEquals("tel:+15550100", dispatch("2", "+15550100", "").getDataString());
        // The expected geo URI has the pair reformatted to six decimals, so 48.8566 becomes
        // 48.856600.
        assertEquals("geo:48.856600,2.352200", dispatch("3", "48.8566,2.3522", "").getDataString());

        Intent whatsapp = dispatch("4", "+15550104", "Hi");
        assertEquals("smsto:+15550104", whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("Hi", whatsapp.getStringExtra(Intent.EXTRA_TEXT));

        Intent sms = dispatch("6", "+15550105", "Tell me");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Tell me", sms.getStringExtra("sms_body"));

        assertEquals("https://twitter.com/intent/tweet?text=Boots+are+here", dispatch("7", "Boots are here", "").getDataString());

        Intent mail = ((Intent) dispatch("16", "a@shop.example;Tools", "More").getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"a@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Tools", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertEquals(Intent.ACTION_INSERT, dispatch("19", "+15550106", "").getAction());
    }

    @Test
    public void aMapValueThatIsNoPlaceOpensAsALinkAndAnUnknownTypeOnlyToasts() {
        assertEquals("http://maps.example/store", dispatch("3", "maps.example/store", "").getDataString());

        // Type 42 starts nothing, so dispatch returns null and the toast is the only visible
        // result.
        assertNull(dispatch("42", "x", ""));
        assertEquals("No app to perform this action", ShadowToast.getTextOfLatestToast());
    }
}

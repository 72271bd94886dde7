/*
 * Robolectric tests for the app's Preferences helper and its fonts. One test writes and reads
 * flags and a string in the test application's preferences. The other inflates a row layout and
 * compares its text view's typeface with FontManager's light font.
 */
package com.soldaren.reveye.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.soldaren.reveye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void termsAcceptedOnOneSplashAreAcceptedOnTheOther() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Preferences.getBoolean(context, Preferences.KEY_SHOW_TERMS, true));
        // Writing the first-launch key is expected to change what the terms key reads, so
        // Preferences must link the two keys.
        Preferences.putBoolean(context, Preferences.KEY_FIRST_LAUNCH, false);
        assertFalse(Preferences.getBoolean(context, Preferences.KEY_SHOW_TERMS, true));
        // A flag that was never written reads as false.
        assertFalse(Preferences.isFlagSet(context, "TAG_FIRST_INSTALL_COMPLETED"));
        Preferences.putString(context, "TAG_LICENSE_KEY", "a-key");
        assertEquals("a-key", Preferences.getString(context, "TAG_LICENSE_KEY", null));
    }

    @Test
    public void customViewsUseTheAppFontAsset() {
        Context context = RuntimeEnvironment.getApplication();
        TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.row_cta, null).findViewById(R.id.tvCta);
        assertNotNull(FontManager.getInstance().getTypeface(context, R.string.font_Light));
        assertEquals(FontManager.getInstance().getTypeface(context, R.string.font_Light), text.getTypeface());
    }
}

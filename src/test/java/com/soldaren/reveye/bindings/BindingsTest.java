/*
 * Checks the generated data-binding classes against their layouts and the blow-up screen's pager
 * against touches, inside a Robolectric-built activity. Each listed layout is inflated through
 * DataBindingUtil; the binding must be of the listed class, and every non-static, non-long field
 * it declares must be set, so a view missing from a layout fails with that field's name. The pager
 * test sends one down event to check that turning swipes off makes it ignore touches, and that
 * turning them on fires the swipe-start callback exactly once.
 */
package com.soldaren.reveye.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.soldaren.reveye.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void everyBoundLayoutInflatesIntoItsBindingWithAllViews() throws Exception {
        // The set-up activity gives the inflater a themed context; layouts are inflated with a
        // null parent and not attached to it.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Pairs of a layout resource id and the binding class DataBindingUtil must return for it;
        // adding a pair brings that layout under the same field check.
        Object[][] layouts = {
                {R.layout.act_splash, SplashBinding.class}, {R.layout.act_main_holder, ActMainBinding.class},
                {R.layout.bottom_dialog_more_options, BottomDialogMoreOptionsBinding.class},
                {R.layout.actblow_up, ActBlowUpBinding.class}, {R.layout.act_about, ActAboutBinding.class},
                {R.layout.act_support, ActSupportBinding.class}, {R.layout.act_terms_and_privacy, ActTermsAndPrivacyBinding.class},
                {R.layout.frgmt_interactive_print, TutorialBinding.class}, {R.layout.frgmt_feeds, FeedListBinding.class},
                {R.layout.row_feed, FeedItemBinding.class}, {R.layout.frgmtblow_up, CampaignMediaBinding.class},
                {R.layout.row_cta, CtaBinding.class}, {R.layout.row_faq, FaqItemBinding.class},
                {R.layout.footer_support_screen, ContactButtonsBinding.class}};
        for (Object[] layout : layouts) {
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), (Integer) layout[0], null, false);
            assertEquals(layout[1], binding.getClass());
            for (Field field : binding.getClass().getDeclaredFields()) {
                // Static fields are not per-binding state, and a primitive long field comes back
                // boxed from Field.get and so can never be null, so neither kind is checked.
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() != long.class) {
                    // Needed for declared fields that are not public; without it Field.get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    // The field name is the failure message, so a failing run names the view the
                    // layout lacks.
                    assertNotNull(field.getName(), field.get(binding));
                }
            }
        }
        // Set as the content view so the included bottom sheet sits in the real hierarchy;
        // BottomSheetBehavior.from throws unless that root's parent is a CoordinatorLayout, so
        // this line fails if the include is moved out of one.
        ActBlowUpBinding blowUp = DataBindingUtil.setContentView(activity, R.layout.actblow_up);
        assertNotNull(blowUp.layoutBottomSheet.socialList);
        BottomSheetBehavior.from(blowUp.layoutBottomSheet.root).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Test
    public void aPagerWithSwipeOffIgnoresTouchesAndOtherwiseReportsTheSwipeStart() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActBlowUpBinding binding = DataBindingUtil.setContentView(activity, R.layout.actblow_up);
        // A one-element array lets the lambda count starts, since a captured local must be
        // effectively final.
        final int[] starts = {0};
        binding.viewPager.setOnSwipeStarted(() -> starts[0]++);
        // A down event at (10, 10) with zero down and event times and no meta state; the same
        // event is reused for every call below.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        binding.viewPager.setSwipeEnabled(false);
        assertFalse(binding.viewPager.onInterceptTouchEvent(down));
        assertFalse(binding.viewPager.onTouchEvent(down));
        binding.viewPager.setSwipeEnabled(true);
        // The return value is not checked; a count of exactly 1 shows that the two calls made
        // while swiping was off never fired the callback.
        binding.viewPager.onInterceptTouchEvent(down);
        assertEquals(1, starts[0]);
    }
}

/*
 * Puts a FloatingActionButtonTree into a bare activity and has ElementViewManager show three
 * sections of element buttons. It then checks through the views that the buttons stay hidden until
 * the parent button is tapped, take titles and icons from their media, sit in rows and columns by
 * section, report taps by id, and move when the screen is rotated.
 */
package com.brarefen.ar.controllers;

import static com.brarefen.ar.panels.BottomSheetPanelTest.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarefen.ar.R;
import com.brarefen.ar.controllers.views.floatingtree.FloatingActionButtonTree;
import com.brarefen.ar.models.MODELMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElementViewManagerTest {

    @Test
    public void elementButtonsOpenFromTheParentAndPassATapAsTheElementId() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FloatingActionButtonTree tree = new FloatingActionButtonTree(activity, 800, 480);
        activity.setContentView(tree.getParentView());
        List<Integer> clicked = new ArrayList<>();
        // The listener gets the tapped element's id, so clicked records ids in tap order.
        ElementViewManager manager = new ElementViewManager(tree, clicked::add);
        // The empty middle section is skipped in the layout; an empty or null label takes a title
        // from the media type, as the title asserts show.
        List<List<MODELMedia>> sections = Arrays.asList(
                Arrays.asList(media(5, "2", "")),
                Collections.<MODELMedia>emptyList(),
                Arrays.asList(media(6, "16", "Write"), media(7, "19", null)));
        manager.showElements(sections);
        // Runs layout work posted to the main looper before any position is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, tree.getParentView().getVisibility());
        View call = activity.findViewById(5), write = activity.findViewById(6), contact = activity.findViewById(7);
        // Each element button is GONE until the parent button is tapped.
        assertEquals(View.GONE, call.getVisibility());
        tree.fab.performClick();
        assertEquals(View.VISIBLE, call.getVisibility());
        assertEquals("Call", ((TextView) call.findViewById(R.id.elementTitle)).getText().toString());
        assertEquals("Write", ((TextView) write.findViewById(R.id.elementTitle)).getText().toString());
        assertEquals("Contact", ((TextView) contact.findViewById(R.id.elementTitle)).getText().toString());
        ImageView mail = write.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_email, shadowOf(mail.getDrawable()).getCreatedFromResId());
        // second non-empty section: one row up; its second button one column left
        assertTrue(write.getY() < call.getY());
        assertTrue(contact.getX() < write.getX());
        mail.performClick();
        contact.findViewById(R.id.fab).performClick();
        assertEquals(Arrays.asList(6, 7), clicked);

        // a rotated screen swaps the parent's corner and places the buttons again
        float fabX = tree.fab.getX(), fabY = tree.fab.getY(), callY = call.getY();
        manager.updateScreen(800, 480);
        assertEquals(fabY, tree.fab.getX(), 0f);
        assertEquals(fabX, tree.fab.getY(), 0f);
        // The call button's Y moves by fabX - fabY, the same amount as the parent button's Y, so
        // its vertical distance to that button is kept.
        assertEquals(callY + fabX - fabY, call.getY(), 0f);
    }
}

/*
 * Checks BottomSheetPanel's three CTA grids: links, actions and social. The first test wires each
 * RecyclerView with the panel's own span lookups and click listeners, then reads row text, icon,
 * height and background colour, the element ids that taps pass back, and the arrow that expands
 * and collapses the sheet. The second test feeds the span lookups lists of 1 to 8 items and checks
 * how twelve columns are split into rows.
 */
package com.brarefen.ar.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarefen.ar.R;
import com.brarefen.ar.controllers.cta.CtaAdapter;
import com.brarefen.ar.listeners.CodeListener;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.media.MediaAction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetPanelTest {

    /**
     * Builds a bare MODELMedia with a unique id and an action of the given type code and label.
     * Type "16" is expected to show the email icon.
     */
    public static MODELMedia media(int uniqueId, String type, String label) {
        MediaAction action = new MediaAction();
        action.setActionType(type);
        action.setLabel(label);
        MODELMedia media = new MODELMedia();
        media.setUniqueId(uniqueId);
        media.setAction(action);
        return media;
    }

    /** One grid as InteractivePrintFragment.showMediaGrids sets it up. */
    private static void grid(RecyclerView list, List<MODELMedia> items, GridLayoutManager.SpanSizeLookup spans,
                             int section, CodeListener listener) {
        list.setVisibility(View.VISIBLE);
        // With twelve columns, spans of 12, 6 and 4 give one, two or three items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(list.getContext(), 12);
        layoutManager.setSpanSizeLookup(spans);
        list.setLayoutManager(layoutManager);
        CtaAdapter adapter = new CtaAdapter(list.getContext(), items, section);
        list.setAdapter(adapter);
        // The listener is set on the adapter after it is attached, and each row tap goes through
        // it.
        adapter.listener = listener;
    }

    /**
     * The row must already be laid out, or no view holder exists at that position.
     */
    private static int color(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((ColorDrawable) row.findViewById(R.id.llCTA).getBackground()).getColor();
    }

    @Test
    public void filledPanelShowsRowsAndPassesARowTapAsTheElementId() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View root = LayoutInflater.from(activity).inflate(R.layout.custom_layout, null);
        activity.setContentView(root);
        final List<Integer> clicked = new ArrayList<>();
        // The panel's callback receives the tapped element's unique id, which is collected in
        // clicked.
        BottomSheetPanel panel = new BottomSheetPanel(activity, root.findViewById(R.id.llCTA), clicked::add);
        panel.linksItems = Arrays.asList(media(11, "1", "Shop"), media(12, "9", "Blog"));
        panel.actionItems = Arrays.asList(media(21, "2", "Call us"), media(22, "16", "Write"));
        panel.socialItems = Arrays.asList(media(31, "10", "Like us"));
        grid(panel.linksList, panel.linksItems, panel.createLinksSpanSizeLookup(), BottomSheetPanel.SECTION_LINKS, panel.createLinksClickListener());
        grid(panel.actionList, panel.actionItems, panel.createActionSpanSizeLookup(), BottomSheetPanel.SECTION_ACTION, panel.createActionClickListener());
        grid(panel.socialList, panel.socialItems, panel.createSocialSpanSizeLookup(), BottomSheetPanel.SECTION_SOCIAL, panel.createSocialClickListener());
        // This runs the pending layout so that the view holders read below exist.
        shadowOf(Looper.getMainLooper()).idle();

        View row = panel.actionList.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Write", ((TextView) row.findViewById(R.id.tvCta)).getText().toString());
        // Rows are 48 pixels high.
        assertEquals(48, row.getHeight());
        assertEquals(R.drawable.ic_email, shadowOf(((ImageView) row.findViewById(R.id.ivCTA)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.llCTA).performClick();
        panel.socialList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llCTA).performClick();
        panel.linksList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llCTA).performClick();
        // Taps on action row 1, social row 0 and links row 0, each through its own section
        // listener, give 22, 31 and 11 in that order.
        assertEquals(Arrays.asList(22, 31, 11), clicked);

        // palette by section, shade by position
        assertEquals(Color.parseColor("#ff0000"), color(panel.linksList, 0));
        // Position 1 keeps its section's colour with alpha d9, while position 0 is opaque.
        assertEquals(Color.parseColor("#d9ff0000"), color(panel.linksList, 1));
        assertEquals(Color.parseColor("#d95E7C8B"), color(panel.actionList, 1));
        assertEquals(Color.parseColor("#50B4C9"), color(panel.socialList, 0));

        // the arrow toggles the sheet
        ImageView arrow = root.findViewById(R.id.ivArrow);
        BottomSheetBehavior sheet = BottomSheetBehavior.from(root.findViewById(R.id.bottom_sheet));
        // The arrow expands the sheet and turns to 180 degrees, and collapse() brings both back.
        // Each step gets a second of looper time to settle.
        arrow.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertEquals(180f, arrow.getRotation(), 0f);
        panel.collapse();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(0f, arrow.getRotation(), 0f);
    }

    /**
     * Refills the given panel list with count items and reads the lookup's span at each position.
     * Clearing the list first lets one panel be reused for every size.
     */
    private static int[] spans(GridLayoutManager.SpanSizeLookup lookup, List<MODELMedia> list, int count) {
        list.clear();
        for (int i = 0; i < count; i++) list.add(media(i, "1", ""));
        int[] spans = new int[count];
        for (int i = 0; i < count; i++) spans[i] = lookup.getSpanSize(i);
        return spans;
    }

    @Test
    public void rowsOfTwelveColumnsGoThreeTwoOneAndTheLastRowWidens() {
        BottomSheetPanel panel = new BottomSheetPanel(Robolectric.setupActivity(Activity.class), null, null);
        panel.linksItems = new ArrayList<>();
        panel.actionItems = new ArrayList<>();
        panel.socialItems = new ArrayList<>();
        // One item fills its row with 12, and two items share a row at 6 each.
        assertArrayEquals(new int[]{12}, spans(panel.createLinksSpanSizeLookup(), panel.linksItems, 1));
        assertArrayEquals(new int[]{6, 6}, spans(panel.createActionSpanSizeLookup(), panel.actionItems, 2));
        // With four items, three take 4 each and the single fourth widens to 12.
        assertArrayEquals(new int[]{4, 4, 4, 12}, spans(panel.createSocialSpanSizeLookup(), panel.socialItems, 4));
        assertArrayEquals(new int[]{4, 4, 4, 6, 6}, spans(panel.createLinksSpanSizeLookup(), panel.linksItems, 5));
        // With eight items the rows go 4,4,4 then 6,6 then 12, and the last two, short of a
        // three-item row, take 6 each. With seven items, the lone seventh takes 12.
        assertArrayEquals(new int[]{4, 4, 4, 6, 6, 12, 6, 6}, spans(panel.createActionSpanSizeLookup(), panel.actionItems, 8));
        assertArrayEquals(new int[]{4, 4, 4, 6, 6, 12, 12}, spans(panel.createSocialSpanSizeLookup(), panel.socialItems, 7));
    }
}

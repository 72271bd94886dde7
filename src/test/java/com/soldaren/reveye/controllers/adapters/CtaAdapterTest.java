/*
 * Checks that CtaAdapter colours rows from the palette of the level it was built with, labels each
 * row from its element, picks the icon by the element's action type and reports taps by position.
 * Holders are first created and bound directly for three levels. A real RecyclerView is then laid
 * out to check row width and click delivery.
 */
package com.soldaren.reveye.controllers.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldaren.reveye.R;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.utils.CtaActions;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtaAdapterTest {

    @Test
    public void rowsAreColouredByLevelWithTheIconOfTheirTypeAndReportTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two elements parsed from JSON. Position 1 has actionType "2", which is why every level
        // expects the call icon for that row.
        ArrayList<FeedResponse.FeedElement> elements = new Gson().fromJson(
                "[{\"label\":\"Buy\",\"action\":{\"actionType\":\"1\"}},{\"label\":\"Call\",\"action\":{\"actionType\":\"2\"}}]",
                new TypeToken<ArrayList<FeedResponse.FeedElement>>() {}.getType());
        final int[] tapped = {-1};
        // levels[i] pairs with palettes[i]. The row bound at position 1 is expected to take entry
        // 1 of its palette, so the colour index follows the position.
        int[] levels = {CtaActions.typeUrl, CtaActions.typeCall, CtaActions.typeMap};
        String[][] palettes = {CtaActions.redPalette, CtaActions.slatePalette, CtaActions.tealPalette};
        for (int level = 0; level < 3; level++) {
            CtaAdapter adapter = new CtaAdapter(activity, elements, levels[level]);
            adapter.setListener(position -> tapped[0] = position);
            // A bare FrameLayout serves as parent, with view type 0.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, 1);

            assertEquals(Color.parseColor(palettes[level][1]), ((ColorDrawable) holder.itemView.getBackground()).getColor());
            assertEquals("Call", ((android.widget.TextView) holder.itemView.findViewById(R.id.tvCta)).getText().toString());
            assertEquals(R.drawable.ic_cta_call,
                    shadowOf(((android.widget.ImageView) holder.itemView.findViewById(R.id.ivCTA)).getDrawable()).getCreatedFromResId());
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        CtaAdapter adapter = new CtaAdapter(activity, elements, CtaActions.typeUrl);
        adapter.setListener(position -> tapped[0] = position);
        list.setAdapter(adapter);
        // measure(0, 0) passes unspecified specs; layout then fixes the list at 400 by 800, and a
        // row must fill the full 400 px width.
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertEquals(400, list.getChildAt(1).getWidth());
        list.getChildAt(1).performClick();
        // The single-element array lets the lambda write the reported position. 1 proves the tap
        // on the second child reports its own position.
        assertEquals(1, tapped[0]);
    }
}

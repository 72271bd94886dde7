/*
 * Tests FaqAdapter's search filter, its one-open-answer expansion and its footer buttons inside a
 * laid-out RecyclerView. setUp builds three items: two questions and a third with null question
 * and answer, at the last position where the footer buttons are found. calls records each
 * ActionCallback result in order. Because row views change only after layout, every click is
 * followed by layout() before views are inspected.
 */
package com.soldaren.reveye.controllers.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldaren.reveye.Await;
import com.soldaren.reveye.R;
import com.soldaren.reveye.controllers.callbacks.ActionCallback;
import com.soldaren.reveye.model.FaqItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FaqAdapterTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FaqAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<FaqItem> items = new ArrayList<>();
        // The null third entry takes the last position, which theFooterWritesAndCalls reads as the
        // footer row.
        for (String question : new String[] {"How do I scan a page?", "Why is my location asked for?", null}) {
            FaqItem item = new FaqItem();
            item.setQuestion(question);
            item.setAnswer(question == null ? null : "Answer to " + question);
            items.add(item);
        }
        adapter = new FaqAdapter(activity, items, new ActionCallback() {
            @Override
            public void onResultsFound() {
                calls.add("results");
            }

            @Override
            public void onNoResults() {
                calls.add("none");
            }
        });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        layout();
    }

    private void layout() {
        // Exact specs of 480 by 2000 give enough height for every row to exist as a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private void filter(String query, int rows) throws Exception {
        adapter.getFilter().filter(query);
        // Filter results are published later, not within filter(), so the helper waits for the
        // expected row count.
        assertTrue(Await.until(() -> adapter.getItemCount() == rows));
    }

    @Test
    public void searchKeepsTheFooterAndReportsResultsOrNone() throws Exception {
        // "LOCATION" matches "Why is my location asked for?" despite the case difference, leaving
        // one question plus the footer. The footer is view type 1 at position 1.
        filter("LOCATION", 2);
        assertEquals(1, adapter.getItemViewType(1));
        filter("nothing like this", 1);
        filter("nothing like this either", 1);
        filter("scan", 2);
        filter("", 3);
        // Five filters give four entries. The second no-match query in a row adds no further
        // "none", while the empty query, which restores all rows, reports results.
        assertEquals("[results, none, results, results]", calls.toString());
    }

    @Test
    public void filteringOffTheUiThreadLeavesTheShownListAlone() {
        // Robolectric filters on the calling thread; Android runs this step on a worker thread.
        ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering", ReflectionHelpers.ClassParameter.from(CharSequence.class, "scan"));
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void oneAnswerIsOpenAtATime() {
        // Opening row 0 and then row 1 must leave row 0 collapsed, and the open row must keep the
        // full 480 px width.
        list.getChildAt(0).findViewById(R.id.llQuestion).performClick();
        layout();
        list.getChildAt(1).findViewById(R.id.llQuestion).performClick();
        layout();
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.llAnswer).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.llAnswer).getVisibility());
        assertEquals(480, list.getChildAt(1).getWidth());
    }

    @Test
    public void theFooterWritesAndCalls() {
        // "Have a question" starts a chooser wrapping a mailto intent. "Call us" starts a tel
        // intent directly.
        list.getChildAt(2).findViewById(R.id.btnHaveAQuestion).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:ask@support.example", mail.getDataString());
        list.getChildAt(2).findViewById(R.id.btnCallUs).performClick();
        assertEquals("tel:+10005550100", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

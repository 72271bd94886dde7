/*
 * Shows a searchable FAQ list read from the faq.json asset, where each top-level key is a question
 * and its string value is the answer. Typing in the search field filters the adapter. The activity
 * is passed to the adapter as its ActionCallback, and onResultsFound and onNoResults switch
 * between the list and the empty view. A layout listener tracks whether the soft keyboard is up,
 * the toolbar's up button is ignored while it is, and the time between onResume and onPause goes
 * to analytics as seconds.
 */
package com.soldaren.reveye.controllers.activities;

import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.ActSupportBinding;
import com.soldaren.reveye.controllers.adapters.FaqAdapter;
import com.soldaren.reveye.controllers.callbacks.ActionCallback;
import com.soldaren.reveye.model.FaqItem;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.FontManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTSupport extends BaseActivity implements View.OnClickListener,ActionCallback{


    ActSupportBinding binding;
    /**
     * Set in onResume; onPause subtracts it and divides by 1000, so 65,400 ms gives 65 seconds.
     */
    public long resumeTime = 0;
    private AnalyticsManager analytics;
    /**
     * Screen name passed to trackScreenViewed.
     */
    public static String eventProperty = "evtprop_value_support";
    /**
     * Rewritten on every global layout pass and read by onOptionsItemSelected.
     */
    private boolean keyboardVisible;


    private void setupList(){
        final FaqAdapter faqAdapter = new FaqAdapter(this,loadFaqItems(),this);
        binding.rvFaq.setLayoutManager(new LinearLayoutManager(this));
        binding.rvFaq.setAdapter(faqAdapter);
        binding.rvFaq.setNestedScrollingEnabled(false);
        // Each change re-filters with the full current text, and the clear icon shows only while
        // the text is non-empty.
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(faqAdapter != null){
                    faqAdapter.getFilter().filter(s);
                }

                if(s.length() > 0){
                    binding.ivClearSearch.setVisibility(View.VISIBLE);
                } else {
                    binding.ivClearSearch.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        binding.ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which also resets the filter.
                binding.etSearch.setText("");
                binding.ivClearSearch.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds one item per key, in the order JSONObject iterates its keys, and skips any key whose
     * value cannot be read as a string; if the whole text fails to parse, no parsed items are
     * added.
     */
    private ArrayList<FaqItem> loadFaqItems(){
        ArrayList<FaqItem> faqItems = new ArrayList<>();
        try {
            JSONObject faqJson = new JSONObject(readFaqJson());
            Iterator<String> iter = faqJson.keys();
            while (iter.hasNext()) {
                FaqItem item = new FaqItem();
                String key = iter.next();
                try {
                    String value = faqJson.getString(key);
                    item.setQuestion(key);
                    item.setAnswer(value);
                    faqItems.add(item);
                } catch (JSONException e) {
                    // Something went wrong!
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One blank item is always appended after the parsed ones, so the list has at least one
        // entry.
        faqItems.add(new FaqItem());
        return faqItems;
    }

    private void setupToolbar(){
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.support));
        Typeface typeface = FontManager.getInstance().getTypeface(this,R.string.font_Light);
        binding.collapsingToolbar.setCollapsedTitleTypeface(typeface);
        binding.collapsingToolbar.setExpandedTitleTypeface(typeface);
    }

    /**
     * Reads the asset with one read into a buffer sized by available(), decodes it as UTF-8, and
     * returns null if opening or reading throws.
     */
    public String readFaqJson() {
        String json = null;
        try {
            InputStream is = getAssets().open("faq.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onResultsFound() {
        binding.rvFaq.setVisibility(View.VISIBLE);
        binding.emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onNoResults(){
        binding.rvFaq.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_to_bottom);
        binding = DataBindingUtil.setContentView(this, R.layout.act_support);
        analytics = AnalyticsManager.getInstance();
        setupList();
        setupToolbar();
        final View root = findViewById(R.id.coordinator);
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);
                        int screenHeight = root.getRootView().getHeight();
                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - (r.bottom - r.top);
                        // For example, a 1920 px root with a 1100 px visible frame leaves 820 px,
                        // and 820 > 640, so the keyboard counts as shown.
                        boolean isKeyboardShown = keypadHeight > screenHeight / 3;

                        if (isKeyboardShown) {
                            keyboardVisible =true;
                        } else {
                             keyboardVisible = false;
                        }
                    }
                });
    }

    /**
     * Up goes back only while the keyboard is hidden; every item is reported as handled by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            if(!keyboardVisible){
                onBackPressed();
            }
        }
        return true;
    }

    protected void onPause() {
        overridePendingTransition(R.anim.stay,R.anim.slide_out_to_bottom);
        super.onPause();
        // Exceptions from tracking are caught and printed, so leaving the screen goes on.
        try{
            if (analytics != null)
                analytics.trackScreenViewed(eventProperty, (System.currentTimeMillis() - resumeTime) / 1000, null, null);
        } catch (Exception e){ e.printStackTrace(); }
    }

    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
}

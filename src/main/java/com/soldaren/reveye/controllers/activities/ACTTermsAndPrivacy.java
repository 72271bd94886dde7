/*
 * Shows the terms and privacy screen with a collapsing toolbar titled in the light font, slides it
 * in from below, and reports to analytics how many whole seconds it stayed open between onResume
 * and onPause.
 */
package com.soldaren.reveye.controllers.activities;

import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.ActTermsAndPrivacyBinding;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.FontManager;

public class ACTTermsAndPrivacy extends BaseActivity {


    /**
     * Set in onCreate before setupToolbar reads the toolbar from it.
     */
    ActTermsAndPrivacyBinding binding;
    public long resumeTime = 0;
    private AnalyticsManager analytics;
    public static String eventProperty = "evtprop_value_termsandprivacy";

    private void setupContent(){

    }

    private void setupToolbar(){
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.terms_and_privacy));
        Typeface typeface = FontManager.getInstance().getTypeface(this,R.string.font_Light);
        binding.collapsingToolbar.setCollapsedTitleTypeface(typeface);
        binding.collapsingToolbar.setExpandedTitleTypeface(typeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_to_bottom);
        binding = DataBindingUtil.setContentView(this, R.layout.act_terms_and_privacy);
        analytics = AnalyticsManager.getInstance();
        setupContent();
        setupToolbar();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen with finish, and the item is still passed to the superclass, which
        // supplies the return value.
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        overridePendingTransition(R.anim.stay,R.anim.slide_out_to_bottom);
        super.onPause();
        try{
            // Seconds come from integer division, so 1,999 ms counts as 1 second.
            if (analytics != null)
                analytics.trackScreenViewed(eventProperty, (System.currentTimeMillis() - resumeTime) / 1000, null, null);
        } catch (Exception e){ e.printStackTrace(); }
    }

    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
}

/*
 * Shows an About screen with a version label, an underlined web link and a row of social icons,
 * each of which opens a web page when tapped. onCreate inflates the layout through data binding,
 * then wires views and the toolbar. onResume stores a timestamp in resumedAt, and onPause turns
 * the time since then into whole seconds and reports it to the analytics manager under
 * analyticsValue.
 */
package com.soldaren.reveye.controllers.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.ActAboutBinding;
import com.soldaren.reveye.utils.AnalyticsManager;
import com.soldaren.reveye.utils.DeviceUtils;
import com.soldaren.reveye.utils.FontManager;

/**
 *
 * ------- About -------
 */
public class ACTAbout extends BaseActivity implements View.OnClickListener {

    /**
     * Key under which the screen view is reported in onPause.
     */
    public static String analyticsValue = "evtprop_value_about";
    /**
     * Set in onResume. A value of 0 means the screen has not been resumed yet.
     */
    public long resumedAt = 0;

    private AnalyticsManager analytics;

    /* ------------------------------------------------------------------------------
                                                                         databinding */
    ActAboutBinding binding;


    /* --------------------------------------------------------------------------------------- misc */

    private void setupViews() {

        // The version text is a fixed literal inserted into the R.string.version format string.
        binding.tvVersion.setText(String.format(getString(R.string.version), "5.1.0"));

        // The OR adds underlining and keeps whatever paint flags the view already has.
        binding.tvWowsomeUrl.setPaintFlags(binding.tvWowsomeUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        binding.tvWowsomeUrl.setOnClickListener(this);

        binding.ivFacebook.setOnClickListener(this);
        binding.ivInstagram.setOnClickListener(this);
        binding.ivLinkedin.setOnClickListener(this);
        binding.ivTwitter.setOnClickListener(this);
        binding.ivYoutube.setOnClickListener(this);


    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        // getSupportActionBar() returns the toolbar installed on the line above, so it is the
        // bound toolbar being configured.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.about));
        // The same light typeface is used for both the collapsed and the expanded title, so the
        // font stays the same while the toolbar collapses.
        Typeface typeface = FontManager.getInstance().getTypeface(this, R.string.font_Light);
        binding.collapsingToolbar.setCollapsedTitleTypeface(typeface);
        binding.collapsingToolbar.setExpandedTitleTypeface(typeface);
    }



    /* ------------------------------------------------------------------------- onClick & related */

    @Override
    public void onClick(View view) {
        String url;
        switch (view.getId()) {

            case R.id.tvWowsomeUrl:
                url = "http://" + getString(R.string.www_wowsome_me);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.ivFacebook:
                DeviceUtils.openUrl(this, "https://www.facebook.com/sampleapp/");
                break;
            case R.id.ivTwitter:
                DeviceUtils.openUrl(this, "https://twitter.com/sampleapp");
                break;
            case R.id.ivInstagram:
                DeviceUtils.openUrl(this, "https://www.instagram.com/sampleapp/");
                break;
            case R.id.ivYoutube:
                DeviceUtils.openUrl(this, "https://www.youtube.com/channel/CHANNEL_ID");
                break;
            case R.id.ivLinkedin:
                DeviceUtils.openUrl(this, "https://www.linkedin.com/company/sampleapp");
                break;
        }
    }


    /* ------------------------------------------------------------------------- Activity Lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_to_bottom);
        // Must run before setupViews and setupToolbar, which both read binding.
        binding = DataBindingUtil.setContentView(this, R.layout.act_about);
        analytics = AnalyticsManager.getInstance();
        setupViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // There is no break, so super.onOptionsItemSelected still runs after finish().
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Called before super.onPause so the exit slides the screen down while the screen
        // underneath stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_to_bottom);
        super.onPause();

        try {
            if (analytics != null)
                analytics.trackScreenViewed(
                        analyticsValue,
                        (System.currentTimeMillis() - resumedAt) / 1000, null, null);
        } catch (Exception e) {
            // Any analytics failure is only logged, so leaving the screen is never interrupted.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAt = System.currentTimeMillis();
    }
}

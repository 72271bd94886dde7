/*
 * Maps a layout resource id to a new binding object wrapping the given view, so the data-binding
 * runtime can bind each listed layout. The ids are checked one after another and the first equal
 * one wins; an unlisted id gets null. The other lookups answer with fixed empty values.
 */
package android.databinding;

import android.view.View;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.*;

/**
 * Written by the data-binding compiler in a normal build: DataBindingUtil asks it for the binding
 * class of each bound layout.
 */
public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 21;

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Binding class names do not follow the layout names (act_splash gives SplashBinding,
        // row_feed gives FeedItemBinding), so each new bound layout needs its own line here.
        if (layoutId == R.layout.act_splash) return new SplashBinding(component, view);
        if (layoutId == R.layout.act_main_holder) return new ActMainBinding(component, view);
        if (layoutId == R.layout.bottom_dialog_more_options) return new BottomDialogMoreOptionsBinding(component, view);
        if (layoutId == R.layout.actblow_up) return new ActBlowUpBinding(component, view);
        if (layoutId == R.layout.footer_links) return new FooterLinksBinding(component, view);
        if (layoutId == R.layout.act_about) return new ActAboutBinding(component, view);
        if (layoutId == R.layout.act_support) return new ActSupportBinding(component, view);
        if (layoutId == R.layout.act_terms_and_privacy) return new ActTermsAndPrivacyBinding(component, view);
        if (layoutId == R.layout.frgmt_interactive_print) return new TutorialBinding(component, view);
        if (layoutId == R.layout.frgmt_feeds) return new FeedListBinding(component, view);
        if (layoutId == R.layout.row_feed) return new FeedItemBinding(component, view);
        if (layoutId == R.layout.frgmtblow_up) return new CampaignMediaBinding(component, view);
        if (layoutId == R.layout.row_cta) return new CtaBinding(component, view);
        if (layoutId == R.layout.row_faq) return new FaqItemBinding(component, view);
        if (layoutId == R.layout.footer_support_screen) return new ContactButtonsBinding(component, view);
        // Reached for any id not listed above; the caller then has no binding for that view.
        return null;
    }

    /**
     * Returns null for every layout, so a layout bound from several root views gets no binding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    /** Used only by DataBindingUtil.bind(View), which nothing calls. */
    public int getLayoutId(String tag) {
        // Returns 0 for every tag.
        return 0;
    }

    public String convertBrIdToString(int id) {
        // Returns null for every id.
        return null;
    }
}

/*
 * Turns lists of media into child buttons of a floating button tree, one per media, each with an
 * icon and default label picked by the action's numeric type code. The constructor hides the tree
 * and waits for the first layout in which the main button has a width, then renders the stored
 * elements once. showElements clears old children, hides the tree when there is nothing to show,
 * and otherwise adds buttons grouped by list with 1-based section and position numbers. A click on
 * a child passes the media's unique id to the click listener.
 */
package com.brarefen.ar.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarefen.ar.R;
import com.brarefen.ar.controllers.views.floatingtree.ElementClickListener;
import com.brarefen.ar.controllers.views.floatingtree.FloatingActionButtonTree;
import com.brarefen.ar.models.MODELMedia;

import java.util.List;

public final class ElementViewManager implements View.OnClickListener {
    /**
     * Holds the lists last passed to showElements and is what the one-time layout listener
     * renders; being public, it can also be assigned before the first layout.
     */
    public List<List<MODELMedia>> elements;
    private Context context;
    private FloatingActionButtonTree tree;
    private ElementClickListener clickListener;
    private String actionLabel;
    private String tag = "ElementViewManager";

    public ElementViewManager(final FloatingActionButtonTree tree, ElementClickListener clickListener) {
        this.clickListener = clickListener;
        this.tree = tree;
        context = tree.getParentView().getContext();

        // The tree stays hidden until showElements finds at least one item to show.
        tree.getParentView().setVisibility(View.GONE);

        tree.fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                // A positive measured width means the main button has been laid out; the listener
                // then removes itself so this first render runs once, and a null elements field at
                // that point just hides the tree.
                if (tree.fab.getMeasuredWidth() > 0) {
                    tree.fab.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    showElements(elements);
                }
            }
        });
    }

    public void hide() {
        if (this.tree != null && this.tree.getParentView() != null) {
            this.tree.getParentView().setVisibility(View.GONE);
        }
    }

    public void updateScreen(int screenWidth, int screenHeight) {
        this.tree.updateScreenProperties(screenWidth, screenHeight);
    }

    public void showElements(List<List<MODELMedia>> elements) {
        try {
            if (this.tree != null) {
                // Old child buttons are cleared first so repeated calls do not stack buttons; a
                // failure here is printed and the rebuild goes on.
                this.tree.removeAllButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.elements = elements;

        // A non-null list needs at least three sublists, as the first three are indexed directly;
        // the tree is hidden when those three are all empty.
        if (elements == null || (elements.get(0).size() == 0 && elements.get(1).size() == 0 && elements.get(2).size() == 0)) {
            hide();
            return;
        }

        if (elements.size() == 0) {
            hide();
        }
        this.tree.getParentView().setVisibility(View.VISIBLE);

        // section counts only non-empty lists, rising on each list's first item, while position
        // restarts at 1 in each list. For sizes [2, 0, 1], the first list gets section 1 with
        // positions 1 and 2, the empty list is skipped, and the third gets section 2 with position
        // 1.
        int section = 0;
        for (List<MODELMedia> element : this.elements) {

            int position = 0;
            for (MODELMedia media : element) {

                if (position == 0) {
                    section++;
                }

                int listCount = section - 1;

                ViewGroup floatingButton = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_floating_action_button_element, null);
                // The media's unique id is both the view id and the button tag that onClick reads
                // back.
                floatingButton.setId(media.getUniqueId());
                position++;

                ImageView fab = (ImageView) floatingButton.findViewById(R.id.fab);
                fab.setTag(media.getUniqueId());
                fab.setOnClickListener(this);

                int icon = 0;
                // Reset for each item so a type with no matching case does not inherit the
                // previous item's label.
                actionLabel = null;
                // The type must hold a decimal number or parseInt throws. An unmatched code leaves icon
                // at 0 and no default label.
                switch (Integer.parseInt(media.getAction().getType())) {
                    case 1:
                        actionLabel = "Website";
                        icon = R.drawable.ic_internet;
                        break;
                    case 2:
                        actionLabel = "Call";
                        icon = R.drawable.ic_call;
                        break;
                    case 3:
                        actionLabel = "Location";
                        icon = R.drawable.ic_google_map;
                        break;
                    case 4:
                        actionLabel = "Whatsapp";
                        icon = R.drawable.ic_whatsapp;
                        break;
                    case 5:
                        actionLabel = "Share";
                        icon = R.drawable.ic_share;
                        break;
                    case 6:
                        actionLabel = "SMS";
                        icon = R.drawable.ic_sms;
                        break;
                    case 7:
                        actionLabel = "Tweet";
                        icon = R.drawable.ic_tweet;
                        break;
                    case 8:
                        actionLabel = "FB Share";
                        icon = R.drawable.ic_facebook_post;
                        break;
                    case 9:
                        actionLabel = "Link";
                        icon = R.drawable.ic_link;
                        break;
                    case 10:
                        actionLabel = "Facebook";
                        icon = R.drawable.ic_ar_cta_facebook;
                        break;
                    case 11:
                        actionLabel = "Youtube";
                        icon = R.drawable.ic_ar_cta_youtube;
                        break;
                    case 12:
                        actionLabel = "Twitter";
                        icon = R.drawable.ic_ar_cta_twitter;
                        break;
                    case 13:
                        actionLabel = "Pinterest";
                        icon = R.drawable.ic_pinterest;
                        break;
                    case 14:
                        actionLabel = "Linkedin";
                        icon = R.drawable.ic_ar_cta_linkedin;
                        break;
                    case 15:
                        actionLabel = "Instagram";
                        icon = R.drawable.ic_ar_cta_instagram;
                        break;
                    case 16:
                        actionLabel = "Mail";
                        icon = R.drawable.ic_email;
                        break;
                    case 17:
                        actionLabel = "Like";
                        icon = R.drawable.ic_facebook_like;
                        break;
                    case 18:
                        actionLabel = "Link";
                        icon = R.drawable.ic_app_download;
                        break;
                    case 19:
                        actionLabel = "Contact";
                        icon = R.drawable.ic_contact_download;
                        break;
                }
                fab.setImageResource(icon);

                TextView labelTextView = (TextView) floatingButton.findViewById(R.id.elementTitle);
                String label = actionLabel;
                // A non-empty label replaces the default label.
                if (media.getAction().getLabel() != null && media.getAction().getLabel().length() != 0) {
                    label = media.getAction().getLabel();
                }
                labelTextView.setText(label);

                // listCount + 1 equals section, so the tree receives the 1-based section and the
                // already incremented 1-based position.
                this.tree.addChildFloatingButton(floatingButton, listCount + 1, position);
            }
        }

        // Raises the main button above the children just added so they do not draw over it.
        tree.fab.bringToFront();
    }

    @Override
    public void onClick(View v) {
        // The tag set in showElements is an Integer, so the cast unboxes it back to the media's
        // unique id.
        this.clickListener.OnElementClick((int) v.getTag());
    }
}

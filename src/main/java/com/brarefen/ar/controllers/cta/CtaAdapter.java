/*
 * Fills a RecyclerView with one call-to-action row per media, titled with the action label, tinted
 * from a six-colour cycle of the palette chosen by section, and given an icon chosen by the action
 * type string. Clicks on a row's button layout report the row's adapter position to the listener
 * field, if one is set. A BottomSheetPanel built in the constructor supplies the context used to
 * load icons.
 */
package com.brarefen.ar.controllers.cta;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarefen.ar.R;
import com.brarefen.ar.listeners.CodeListener;
import com.brarefen.ar.models.MODELMedia;
import com.brarefen.ar.panels.BottomSheetPanel;

import java.util.List;

public final class CtaAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MODELMedia> medias;
    private int section; /* section of the panel, picks the colour palette */
    BottomSheetPanel panel;

    /**
     * Read at click time, so it can be assigned after rows are bound; with no listener, clicks do
     * nothing.
     */
    public CodeListener listener;

    public CtaAdapter(Context context, List<MODELMedia> medias, int section) {
        this.context = context;
        this.medias = medias;
        this.section = section;

        // Only the panel's context is used here, to load icons in onBindViewHolder.
        this.panel = new BottomSheetPanel(context, null, null);
    }

    @Override
    public int getItemCount() {
        // medias must be non-null; its size sets the row count.
        return medias.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CtaViewHolder ctaViewHolder = (CtaViewHolder) holder;
        MODELMedia media = medias.get(position);
        // The title is the label as is. No default label is applied.
        ctaViewHolder.titleView.setText(media.getAction().getLabel());


        // Background color
        if (this.section == BottomSheetPanel.SECTION_LINKS) {
            // position % 6 cycles the palette, so rows 0 and 6 share a colour and row 7 uses index
            // 1; each palette needs at least six entries.
            ctaViewHolder.buttonLayout.setBackgroundColor(Color.parseColor(BottomSheetPanel.redColors[position % 6]));
        } else if (this.section == BottomSheetPanel.SECTION_ACTION) {
            ctaViewHolder.buttonLayout.setBackgroundColor(Color.parseColor(BottomSheetPanel.slateColors[position % 6]));
        } else {
            // Any section other than links or action uses the teal palette.
            ctaViewHolder.buttonLayout.setBackgroundColor(Color.parseColor(BottomSheetPanel.tealColors[position % 6]));
        }

        // Icon
        int icon = R.drawable.ic_internet;
        // The type is matched as an exact string, so "01" or " 1" keeps the ic_internet default
        // rather than matching any case; a null type throws NullPointerException.
        switch (media.getAction().getType()) {
            case "1":
                icon = R.drawable.ic_internet;
                break;
            case "9":
                icon = R.drawable.ic_link;
                break;
            case "10":
                icon = R.drawable.ic_ar_cta_facebook;
                break;
            case "11":
                icon = R.drawable.ic_ar_cta_youtube;
                break;
            case "12":
                icon = R.drawable.ic_ar_cta_twitter;
                break;
            case "13":
                icon = R.drawable.ic_pinterest;
                break;
            case "14":
                icon = R.drawable.ic_ar_cta_linkedin;
                break;
            case "15":
                icon = R.drawable.ic_ar_cta_instagram;
                break;
            case "17":
                icon = R.drawable.ic_facebook_like;
                break;
            case "18":
                icon = R.drawable.ic_app_download;
                break;

            case "2":
                icon = R.drawable.ic_call;
                break;
            case "3":
                icon = R.drawable.ic_google_map;
                break;
            case "4":
                icon = R.drawable.ic_whatsapp;
                break;
            case "5":
                icon = R.drawable.ic_share;
                break;
            case "6":
                icon = R.drawable.ic_sms;
                break;
            case "7":
                icon = R.drawable.ic_tweet;
                break;
            case "8":
                icon = R.drawable.ic_facebook_post;
                break;
            case "16":
                icon = R.drawable.ic_email;
                break;
            case "19":
                icon = R.drawable.ic_contact_download;
                break;
        }
        // The drawable is loaded through the panel's context rather than the adapter's own.
        ctaViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(panel.context, icon));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.row_cta_ar, parent, false);
        return new CtaViewHolder(view);
    }

    final class CtaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View rowView;
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout buttonLayout;

        public CtaViewHolder(View itemView) {
            super(itemView);

            this.rowView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.tvCta);
            this.buttonLayout = (LinearLayout) itemView.findViewById(R.id.llCTA);
            this.iconView = (ImageView) itemView.findViewById(R.id.ivCTA);

            // Only the button layout listens for clicks, not the whole row.
            this.buttonLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's position
                // is not yet known, for example just after removal, and that value is passed on
                // unchanged.
                listener.onCode(getAdapterPosition());
            }
        }
    }
}

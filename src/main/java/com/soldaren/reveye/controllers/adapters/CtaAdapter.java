/*
 * Shows a list of call-to-action rows, one per FeedElement, each with its label, an icon chosen
 * from its action type and a background colour. A click on a row passes that row's adapter
 * position to the optional PositionCallback. The colour family is fixed per adapter by colorMode;
 * each row's shade comes from its position.
 */
package com.soldaren.reveye.controllers.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.CtaBinding;
import com.soldaren.reveye.controllers.callbacks.PositionCallback;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.utils.CtaActions;

import java.util.ArrayList;

public class CtaAdapter extends RecyclerView.Adapter {
    private Context context;
    private PositionCallback listener;
    CtaActions helper;
    private ArrayList<FeedResponse.FeedElement> elements;
    private int colorMode;

    public CtaAdapter(Context context, ArrayList<FeedResponse.FeedElement> elements, int colorMode) {
        this.context = context;
        this.elements = elements;
        this.colorMode = colorMode;
        helper = new CtaActions(context);
    }

    public CtaViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        CtaBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.row_cta, parent, false);
        CtaAdapter.CtaViewHolder h = new CtaAdapter.CtaViewHolder(binding);
        return h;
    }

    public void bindViewHolder(CtaViewHolder holder, int position) {
        FeedResponse.FeedElement element = elements.get(position);
        holder.binding.ctaText.setText(element.getLabel());
        // colorMode picks the palette: the URL type gives red, the call type slate, anything else
        // teal. position % 6 cycles the shades, so position 8 uses index 2, and each palette must
        // hold at least six entries.
        if (colorMode == CtaActions.typeUrl)
            holder.binding.root.setBackgroundColor(Color.parseColor(CtaActions.redPalette[position % 6]));
        else if (colorMode == CtaActions.typeCall)
            holder.binding.root.setBackgroundColor(Color.parseColor(CtaActions.slatePalette[position % 6]));
        else
            holder.binding.root.setBackgroundColor(Color.parseColor(CtaActions.tealPalette[position % 6]));
        // The element must carry a non-null action, since its type is read directly to pick the
        // icon.
        helper.setCtaIcon(holder.binding.ctaIcon, element.getAction().getActionType());
    }

    public void setListener(PositionCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a CtaViewHolder.
        bindViewHolder((CtaViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class CtaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CtaBinding binding;

        public CtaViewHolder(CtaBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is taken at click time, so it reflects any moves since binding; clicks
            // are dropped while no listener is set.
            if (listener != null)
                listener.onPosition(getAdapterPosition());
        }
    }
}

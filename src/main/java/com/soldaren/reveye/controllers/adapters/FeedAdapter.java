/*
 * Shows feed items as rows with a title and an image whose height follows the item's trackable
 * ratio. Image taps and share taps report the row position through ValueCallback; share taps are
 * limited to one per second across the whole adapter. Recycled rows have their image request
 * cleared. A single ConstraintSet is reused for every bind.
 */
package com.soldaren.reveye.controllers.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.SystemClock;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.soldaren.reveye.R;
import com.soldaren.reveye.bindings.FeedItemBinding;
import com.soldaren.reveye.controllers.callbacks.ValueCallback;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.utils.ImageLoader;

import java.util.ArrayList;

public class FeedAdapter extends RecyclerView.Adapter {

    Context context;
    ValueCallback listener;
    ArrayList<FeedResponse.FeedItem> items;
    /**
     * Shared by every row, so a share tap in one row also blocks share taps in all other rows for
     * the next second.
     */
    protected long lastClickTime = 0;

    class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FeedItemBinding binding;

        public FeedViewHolder(FeedItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.feedImage.setOnClickListener(this);
            binding.shareIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // ivFeed reports through onImageClick and ivShare through onShareClick, each with the
            // row's adapter position.
            switch (view.getId()) {
                case R.id.ivFeed:
                    if (listener != null)
                        listener.onImageClick(getAdapterPosition());
                    break;
                case R.id.ivShare:
                    // Only sharing is throttled; image taps always reach the listener when one is
                    // set.
                    if (throttleClick(binding.shareIcon) && listener != null)
                        listener.onShareClick(getAdapterPosition());
                    break;
            }
        }
    }

    public FeedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        FeedItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.row_feed, parent, false);
        FeedAdapter.FeedViewHolder h = new FeedAdapter.FeedViewHolder(binding);
        return h;
    }

    public FeedAdapter(Context context, ArrayList<FeedResponse.FeedItem> items) {
        this.context = context;
        this.items = items;
        constraintSet = new ConstraintSet();
    }

    // Records the click time and returns true unless the previous click was less than a second ago.
    public boolean throttleClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    public void releaseViewHolder(FeedViewHolder h) {
        super.onViewRecycled(h);
        // Clearing the Glide request on the recycled image view stops an earlier load from landing
        // in a row that is rebound to another item.
        Glide.with(context).clear(h.binding.feedImage);
    }

    public void bindViewHolder(FeedViewHolder holder, int position) {
        FeedResponse.FeedItem item = items.get(position);
        holder.binding.campaignNameText.setText(item.getTitle());

        // The ratio becomes a percentage height for a width of 100: 0.75 gives the string
        // "100:75". Casting truncates, so 0.756 also gives 75.
        double ratio = item.getTrackableContent().getTrackableRatio();
        ratio *= 100;
        int ratioInt = (int) ratio;

        String ratioString = String.format("%d:%d", 100, ratioInt);

        // clone replaces the shared set's contents with this row's current constraints, so no
        // ratio from an earlier row carries over before the new one is applied.
        constraintSet.clone(holder.binding.parentLayout);
        constraintSet.setDimensionRatio(holder.binding.feedImage.getId(), ratioString);
        constraintSet.applyTo(holder.binding.parentLayout);

        ImageLoader.loadImage(context, item.getTrackableContent().getUrl(), holder.binding.feedImage);
    }

    private ConstraintSet constraintSet;

    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FeedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast holds because onCreateViewHolder always returns a FeedViewHolder.
        releaseViewHolder((FeedAdapter.FeedViewHolder) holder);
    }
}

package com.soldaren.reveye.controllers.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldaren.reveye.controllers.feeds.BlowUpFragment;
import com.soldaren.reveye.model.FeedResponse;
import com.soldaren.reveye.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one BlowUpFragment per feed item up front. Each fragment carries its item as a
 * Serializable argument under AppConstants.modelKey.
 */
public class FeedFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    /**
     * A copy, so pages the catalogue adds to its list reach the pager only through setItems. The
     * page count is read from this list, so it must stay the same length as fragments.
     */
    private ArrayList<FeedResponse.FeedItem> items;

    public FeedFragmentAdapter(FragmentManager fm, final ArrayList<FeedResponse.FeedItem> items) {
        super(fm);
        fragments = new ArrayList<>();
        this.items = new ArrayList<>(items);
        for (int i = 0; i < items.size(); i++) {
            final Fragment fragment = new BlowUpFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(AppConstants.modelKey, items.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        try {
            return fragments.get(position);
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces items and rebuilds every fragment from scratch, so the fragments built for the
     * previous list are discarded; a page the pager already shows keeps its fragment only while its
     * item is unchanged (see getItemId and getItemPosition).
     */
    public void setItems(final ArrayList<FeedResponse.FeedItem> items) {
        this.items = new ArrayList<>(items);
        fragments.clear();
        for (int i = 0; i < items.size(); i++) {
            final Fragment fragment = new BlowUpFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(AppConstants.modelKey, items.get(i));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Keyed by the item as well as the position, so the pager does not reuse the fragment it
     * cached for a position whose item setItems replaced.
     */
    @Override
    public long getItemId(int position) {
        return ((long) position << 32) | (System.identityHashCode(items.get(position)) & 0xffffffffL);
    }

    /**
     * A page whose item left the list is dropped, so the pager builds the page for the new item.
     */
    @Override
    public int getItemPosition(Object object) {
        int position = items.indexOf(((Fragment) object).getArguments().getSerializable(AppConstants.modelKey));
        return position < 0 ? POSITION_NONE : position;
    }

}

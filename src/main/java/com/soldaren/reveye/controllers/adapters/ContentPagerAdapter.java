/*
 * Supplies exactly two pager pages, built once in the constructor: an InteractivePrintFragment at
 * position 0, wired to the given callback, and a FeedFragment at position 1.
 */
package com.soldaren.reveye.controllers.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soldaren.reveye.controllers.callbacks.ControlCallback;
import com.soldaren.reveye.controllers.feeds.FeedFragment;
import com.soldaren.reveye.controllers.feeds.InteractivePrintFragment;

import java.util.ArrayList;
import java.util.List;

public class ContentPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> fragments;
    ControlCallback listener;

    public ContentPagerAdapter(FragmentManager fm, ControlCallback listener) {
        super(fm);
        fragments = new ArrayList<>();
        this.listener = listener;
        InteractivePrintFragment fragment = new InteractivePrintFragment();
        // Only the print page receives the callback; the feed page is created with none.
        fragment.setListener(listener);
        fragments.add(fragment);
        fragments.add(new FeedFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at two to match the two fragments the constructor adds; changing the page list
        // means changing this too.
        return 2;
    }
}

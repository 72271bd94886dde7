/*
 * Zooms ViewPager pages by their offset, clamped to at least half size. For example, offset 0.3
 * gives scale 0.7, and pages more than one page away are hidden.
 */
package com.soldaren.reveye.controllers.loaders;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || !(position <= 1)) {
            view.setAlpha(0);
        } else {
            view.setScaleX(Math.max(0.5f, 1 - Math.abs(position)));
            view.setScaleY(Math.max(0.5f, 1 - Math.abs(position)));
            view.setAlpha(Math.max(1, 1 - Math.abs(position)));
        }
    }
}

/*
 * Builds the scan overlay view once and drives its line with an endless animator. show and
 * collapse switch visibility and the showing flag, but only collapse stops the animator, so
 * callers start it themselves before showing, as ControllerIdleRunnable does.
 */
package com.brarefen.ar.controllers.views;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;

import com.brarefen.ar.R;
import com.brarefen.ar.controllers.interactiveprint.InteractivePrintFragment;

/**
 * The scan overlay shown over the camera while no print is tracked: a line sweeping up and down.
 */
public final class OverlayViewController {
    public final InteractivePrintFragment fragment;
    public final View view;
    public final ValueAnimator animator;
    /**
     * Kept in step with visibility by show and collapse only.
     */
    public boolean showing;

    public OverlayViewController(InteractivePrintFragment fragment) {
        this.fragment = fragment;
        // Inflated without a parent, so the view is not on screen until a caller adds it.
        this.view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layout_scan_overlay, null);
        final View line = view.findViewById(R.id.vScanLine);
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(2000L);
        // Runs 0 to 1 in 2000 ms, then back, without end: one full sweep down and up takes 4 s.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The offset keeps the line inside the overlay: with a 1000 px overlay and a 10 px
                // line, a value of 0.5 moves it 495 px down.
                line.setTranslationY((Float) animation.getAnimatedValue() * (view.getHeight() - line.getHeight()));
            }
        });
    }

    public void startAnimation() {
        animator.start();
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        showing = true;
    }

    public void collapse() {
        view.setVisibility(View.GONE);
        animator.cancel();
        showing = false;
    }
}

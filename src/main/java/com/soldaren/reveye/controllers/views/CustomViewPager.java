/*
 * A ViewPager that can stop all paging and tells a listener when a touch begins on it.
 */
package com.soldaren.reveye.controllers.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off, telling a listener when a swipe starts.
 */
public class CustomViewPager extends ViewPager {

  public interface SwipeStartListener {
    void onSwipeStarted();
  }

  private boolean swipeEnabled = true;
  private SwipeStartListener swipeStartListener;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setSwipeEnabled(boolean enabled) {
    swipeEnabled = enabled;
  }

  public void setOnSwipeStarted(SwipeStartListener listener) {
    swipeStartListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // While disabled it never intercepts, so touches go to the pages' children.
    if (!swipeEnabled) {
      return false;
    }
    // Fires on every ACTION_DOWN seen here, taps included, before any drag is known.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && swipeStartListener != null) {
      swipeStartListener.onSwipeStarted();
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When disabled, super is skipped and false is returned, so the pager neither scrolls nor
    // consumes the event.
    return swipeEnabled && super.onTouchEvent(event);
  }
}

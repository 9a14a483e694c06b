/*
 * A ViewPager that, while canScroll is false, neither intercepts nor handles touches.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class SimpleViewPager extends ViewPager {
    private boolean canScroll = true;

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuiting skips super, so a disabled pager sees no touch events at all and its
        // children get them undisturbed.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, for the parent to handle.
        return canScroll && super.onTouchEvent(ev);
    }
}

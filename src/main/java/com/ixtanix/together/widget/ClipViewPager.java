/*
 * Swaps ViewPager's internal Scroller for one with a decelerating curve. Its startScroll ignores
 * the requested duration and always uses the one passed to setSpeedScroller.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The recipe collection pager: a ViewPager whose page changes scroll for a set duration.
 */
public class ClipViewPager extends ViewPager {

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each page change then takes duration milliseconds.
     */
    public void setSpeedScroller(final int duration) {
        Scroller scroller = new Scroller(getContext(), new DecelerateInterpolator()) {
            @Override
            public void startScroll(int startX, int startY, int dx, int dy, int d) {
                super.startScroll(startX, startY, dx, dy, duration);
            }
        };
        try {
            // mScroller is private to ViewPager, so it is replaced through reflection. If the
            // field isn't found or can't be set, the stack trace is printed and the default
            // scroller stays.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

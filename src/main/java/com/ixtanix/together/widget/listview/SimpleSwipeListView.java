/*
 * A ListView subclass with no behavior of its own; each constructor only forwards to the matching
 * ListView one.
 */
package com.ixtanix.together.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView base of PullToRefreshListView.
 */
public class SimpleSwipeListView extends ListView {

    public SimpleSwipeListView(Context context) {
        super(context);
    }

    public SimpleSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

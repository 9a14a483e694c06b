package com.ixtanix.together.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtanix.together.widget.ListViewForScrollView;

/**
 * Same as ListViewForScrollView: a list as tall as all its rows.
 */
public class AutoHighListView extends ListViewForScrollView {

    public AutoHighListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

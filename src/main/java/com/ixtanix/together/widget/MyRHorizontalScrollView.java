package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixtanix.together.adapter.RecipeNewTotalAdapter;

/**
 * A horizontal row of the cards a RecipeNewTotalAdapter builds, one per item, scrolled sideways.
 */
public class MyRHorizontalScrollView extends HorizontalScrollView {
    private LinearLayout container;

    public MyRHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void initView(RecipeNewTotalAdapter adapter) {
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
    }
}

package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixtanix.together.adapter.RecipeNewTotalAdapter;

/**
 * The horizontal strip of recipe-collection cards on the recipe home: one view of the adapter
 * for each of its items, side by side.
 */
public class MyRHorizontalScrollView extends HorizontalScrollView {

    public MyRHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(RecipeNewTotalAdapter adapter) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.getView(i, null, container));
        }
        removeAllViews();
        addView(container);
    }
}

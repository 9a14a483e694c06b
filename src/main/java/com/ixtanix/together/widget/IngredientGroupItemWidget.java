package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of the ingredient group editor, inflated from R.layout.v_ingredient_group_item with its
 * R.id.ed_name and R.id.btn_delete children.
 */
public class IngredientGroupItemWidget extends LinearLayout {

    public IngredientGroupItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

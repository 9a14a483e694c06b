package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The coupon description line: a plain TextView.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

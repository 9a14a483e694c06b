package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

/**
 * An image with rounded corners (8dp), used for the tool icons.
 */
public class XCRoundRectImageView extends RoundedImageView {

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 8 * getResources().getDisplayMetrics().density;
    }
}

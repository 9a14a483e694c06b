/*
 * Adds nothing to XCRoundRectImageView; its constructor passes both arguments up, so the 8dp
 * corner clipping applies unchanged.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Same as XCRoundRectImageView.
 */
public class XCRoundRectImageView1 extends XCRoundRectImageView {

    public XCRoundRectImageView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

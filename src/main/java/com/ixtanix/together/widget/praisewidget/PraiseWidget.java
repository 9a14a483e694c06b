package com.ixtanix.together.widget.praisewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The praise line of a feed (R.id.user_container): a plain TextView.
 */
public class PraiseWidget extends TextView {

    public PraiseWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

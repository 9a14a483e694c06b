/*
 * A vertical LinearLayout built in code. The constructor adds the image and two text views in
 * display order, and refreshView fills them, with Glide loading the image.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The head of a tips list: its cover image, then its title and its text.
 */
public class PointTopWidget extends LinearLayout {
    private ImageView cover;
    private TextView title;
    private TextView content;

    public PointTopWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 10 dp converted to pixels, used as the text padding.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        cover = new ImageView(context);
        // With wrap_content height, the image's height follows its aspect ratio at full width.
        cover.setAdjustViewBounds(true);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(pad, pad, pad, 0);
        addView(title);
        content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Half top padding keeps the text close to the title above it.
        content.setPadding(pad, pad / 2, pad, pad);
        addView(content);
    }

    public void refreshView(String title, String content, String cover) {
        this.title.setText(title);
        this.content.setText(content);
        // Glide loads cover asynchronously into the image view, tied to the lifecycle of this
        // view's context.
        Glide.with(getContext()).load(cover).into(this.cover);
    }
}

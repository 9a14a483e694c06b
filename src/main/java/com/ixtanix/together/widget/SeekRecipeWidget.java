/*
 * Row view that shows one search result for a dish. It binds its image, description, author and
 * time views when inflated. refresh fills them from the result's nested dish detail: the first
 * image through Glide, a marker icon shown only when rid is non-empty, the author's name and the
 * result's own time text.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.SeekDishesBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class SeekRecipeWidget extends RelativeLayout {

    private ImageView img;
    private TextView title;
    private TextView author;
    private TextView time;
    private View icon;

    public SeekRecipeWidget(Context context) {
        super(context);
    }

    public SeekRecipeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekRecipeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        img = (ImageView) findViewById(R.id.img);
        icon = findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.dish_descripe);
        author = (TextView) findViewById(R.id.author);
        time = (TextView) findViewById(R.id.time);
    }

    /**
     * seekDishBean must not be null. When its d is null nothing is updated, so a reused view keeps
     * showing the previous dish.
     */
    public void refresh(SeekDishesBean.SeekDishBean seekDishBean) {

        DishDetailBean dishDetailBean = null;

        if (seekDishBean.d != null) {
            dishDetailBean = seekDishBean.d;
        }

        if (dishDetailBean != null) {
            // Only the first image is loaded, and ius must not be null. Clearing the drawable
            // otherwise stops a reused view from showing an old picture.
            if (!dishDetailBean.ius.isEmpty() && !TextUtils.isEmpty(dishDetailBean.ius.get(0).iu)) {
                GlideUtil.loadImageView(App.app, dishDetailBean.ius.get(0).iu, img);
            } else {
                img.setImageDrawable(null);
            }

            title.setText(dishDetailBean.de);

            // The icon is shown only when rid has text.
            if (TextUtils.isEmpty(dishDetailBean.rid)) {
                icon.setVisibility(GONE);
            } else {
                icon.setVisibility(VISIBLE);
            }

            if (dishDetailBean.u != null) {
                author.setText(dishDetailBean.u.n);
            } else {
                // Cleared so a reused view does not keep the last author.
                author.setText("");
            }

            // The time comes from the outer result, not the dish detail.
            time.setText(seekDishBean.st);
        }
    }
}

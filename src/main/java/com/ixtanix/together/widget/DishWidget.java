/*
 * Shows one dish or recipe card. onFinishInflate finds the child views and loads two icon
 * drawables. Either refresh overload then fills the shared image, title, nickname, icon and count
 * views from a DishDetailBean or a RecipeSimpleBean. Only the recipe overload sets the recommend
 * badge, the like text and the status overlay, so on a reused widget those keep whatever the last
 * recipe put there.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class DishWidget extends LinearLayout {
    private TextView nickText, dishText;
    private ImageView img;
    private View recommend;
    private TextView tv_like, number;
    private ImageView icon;
    /**
     * Both are loaded once after inflation. The recipe overload always sets collectDrawable on
     * icon, but the dish overload uses seekDrawable only when icon has no drawable yet, so a
     * drawable already set by the recipe overload stays.
     */
    private Drawable collectDrawable, seekDrawable;
    private View stateFalseView;
    private TextView stateFalseContent;

    public DishWidget(Context context) {
        super(context);
    }

    public DishWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DishWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every view field is null until this runs, so refresh must not be called before the layout
     * has finished inflating.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectDrawable = getResources().getDrawable(R.mipmap.icon_recipe_has_collect);
        seekDrawable = getResources().getDrawable(R.drawable.ic_seek_normal);
        stateFalseView = findViewById(R.id.state_false_view);
        stateFalseContent = (TextView) findViewById(R.id.state_false_content);

        img = (ImageView) findViewById(R.id.img);
        dishText = (TextView) findViewById(R.id.name);
        nickText = (TextView) findViewById(R.id.user_nick);
        tv_like = (TextView) findViewById(R.id.tv_like);
        icon = (ImageView) findViewById(R.id.icon);
        number = (TextView) findViewById(R.id.number);
        recommend = findViewById(R.id.recommend);
    }

    public void refresh(DishDetailBean bean) {
        // The image is loaded only when ius has a first entry with a non-empty iu; otherwise img
        // keeps its previous picture.
        if (!bean.ius.isEmpty() && !TextUtils.isEmpty(bean.ius.get(0).iu)) {
            GlideUtil.loadImageView(getContext(), bean.ius.get(0).iu, img);
        }
        dishText.setText(bean.de);
        nickText.setText(bean.u.n);
        if (icon.getDrawable() == null)
            icon.setImageDrawable(seekDrawable);
        // For example, a fuc of 3 shows the icon with the text "3", while 0 or less hides the icon
        // and clears the count.
        if (bean.fuc > 0) {
            icon.setVisibility(View.VISIBLE);
            number.setText("" + bean.fuc);
        } else {
            icon.setVisibility(View.GONE);
            number.setText("");
        }
    }

    public void refresh(RecipeSimpleBean bean) {
        if (!bean.cs.isEmpty() && !TextUtils.isEmpty(bean.cs.get(0).iu)) {
            GlideUtil.loadImageView(getContext(), bean.cs.get(0).iu, img);
        }
        if (bean.re == 1) {
            recommend.setVisibility(View.VISIBLE);
        } else {
            recommend.setVisibility(View.GONE);
        }
        // A non-empty status shows the overlay with that text; an empty or null one hides the
        // overlay and clears its text.
        if (TextUtils.isEmpty(bean.status)) {
            stateFalseContent.setText("");
            stateFalseView.setVisibility(View.GONE);
        } else {
            stateFalseView.setVisibility(View.VISIBLE);
            stateFalseContent.setText(bean.status);
        }
        dishText.setText(bean.title);
        nickText.setText(bean.u.n);
        tv_like.setText("" + bean.fvc);
        icon.setImageDrawable(collectDrawable);
        if (bean.cc > 0) {
            icon.setVisibility(View.VISIBLE);
            number.setText("" + bean.cc);
        } else {
            icon.setVisibility(View.GONE);
            number.setText("");
        }
    }

}

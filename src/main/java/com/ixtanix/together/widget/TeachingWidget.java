/*
 * Fills a store card inside a LinearLayout from a StoreDetailBean. onFinishInflate looks up the
 * child views once. refreshView then sets the image, name, badge, price, address and phone rows
 * from the bean's fields. refreshView relies on those lookups, so it can only be used on an
 * instance inflated from a layout that has these ids.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class TeachingWidget extends LinearLayout {

    private ImageView img;
    private TextView name;
    private TextView perPrice;
    private ImageView verify;
    private TextView address;
    private TextView telphone;

    public TeachingWidget(Context context) {
        super(context);
    }

    public TeachingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeachingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The views are looked up only here, so a widget built in code without inflation keeps
        // these fields null.
        this.img = (ImageView) findViewById(R.id.img);
        this.name = (TextView) findViewById(R.id.name);
        this.perPrice = (TextView) findViewById(R.id.price);
        this.verify = (ImageView) findViewById(R.id.verify_icon);
        this.address = (TextView) findViewById(R.id.address);
        this.telphone = (TextView) findViewById(R.id.telphone);
    }

    public void refreshView(StoreDetailBean bean) {
        // An empty or null iu shows a fixed placeholder without calling Glide. Otherwise iu is
        // handed to GlideUtil along with default_img.
        if (TextUtils.isEmpty(bean.iu)) {
            this.img.setImageResource(R.mipmap.shop_have_no_pic);
        } else {
            GlideUtil.loadImageView(getContext(), bean.iu, this.img, R.mipmap.default_img);
        }
        this.name.setText(bean.n);
        // Only a ve of exactly 1 shows the badge. Any other value, such as 0 or 2, sets GONE, so
        // the badge also gives up its space.
        if (bean.ve == 1) {
            this.verify.setVisibility(View.VISIBLE);
        } else {
            this.verify.setVisibility(View.GONE);
        }

        // A pc of zero or less clears the text but leaves the view visible, so the row keeps its
        // slot. For example, a pc of 35 gives the label followed by 35.
        if (bean.pc > 0) {
            this.perPrice.setText("人均：" + bean.pc);
        } else {
            this.perPrice.setText("");
        }


        // A null or empty lo hides the address row entirely instead of showing a bare label.
        if (TextUtils.isEmpty(bean.lo)) {
            this.address.setVisibility(View.GONE);
        } else {
            this.address.setVisibility(View.VISIBLE);
            this.address.setText("地址：" + bean.lo);
        }
        // tes is dereferenced directly, so it must be non-null. Each te gets a trailing space, so
        // entries a and b give the label, then "a b ".
        if (bean.tes.isEmpty()) {
            this.telphone.setVisibility(View.GONE);
        } else {
            this.telphone.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            builder.append("电话:");
            for (int i = 0; i < bean.tes.size(); i++) {
                builder.append(bean.tes.get(i).te + " ");
            }
            this.telphone.setText(builder);
        }
    }
}

/*
 * Lays out a store summary card and fills it from a StoreDetailBean. onFinishInflate binds the
 * child views and sizes the image. refreshView must be called after that to set the image, name,
 * verification badge, average price, address and phone numbers, hiding the rows that have no data.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class StoreWidget extends LinearLayout {

    private ImageView img;
    private int imgHeight;
    private TextView perPrice;
    private TextView name;

    private ImageView verify;

    private TextView address;
    private TextView telphone;


    public StoreWidget(Context context) {
        super(context);
    }

    public StoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // scale the image to a 720x332 aspect ratio over the device width
        imgHeight = (int) ((Device.getInstance(App.app).getDeviceWidth() / 720f )* 332);
        // For a 1080px-wide device the height is 1080 / 720 * 332 = 498px; the int cast drops any
        // fraction.
        img = (ImageView)findViewById(R.id.img);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,imgHeight);
        img.setLayoutParams(lp);

        name = (TextView)findViewById(R.id.name);
        perPrice = (TextView)findViewById(R.id.price);

        verify = (ImageView)findViewById(R.id.verify_icon);

        address = (TextView)findViewById(R.id.address);
        telphone = (TextView)findViewById(R.id.telphone);
    }



    public void refreshView(StoreDetailBean bean) {
        // An empty or null image URL falls back to the bundled default image instead of loading
        // through Glide.
        if(TextUtils.isEmpty(bean.iu)) {
            img.setImageResource(R.mipmap.default_img);
        } else {
            GlideUtil.loadImageView(getContext(), bean.iu, img);
        }
        name.setText(bean.n);

        if(bean.ve == 1) {
            verify.setVisibility(VISIBLE);
        } else {
            verify.setVisibility(GONE);
        }


        // A price of zero or less clears the text but leaves the view visible.
        if (bean.pc > 0d) {
            perPrice.setText("人均：" + bean.pc);
        } else {
            perPrice.setText("");
        }

        if (TextUtils.isEmpty(bean.lo)) {
            address.setVisibility(GONE);
        } else {
            address.setVisibility(VISIBLE);
            address.setText("地址：" + bean.lo);
        }

        // tes must not be null. Each entry's te is appended followed by a space, so the text ends
        // with a trailing space.
        if (bean.tes.isEmpty()) {
            telphone.setVisibility(GONE);
        } else {
            telphone.setVisibility(VISIBLE);

            StringBuilder builder = new StringBuilder();
            builder.append("电话:");
            for (int i=0;i<bean.tes.size();i++) {
                builder.append(bean.tes.get(i).te + " ");
            }
            telphone.setText(builder);
        }


    }

}

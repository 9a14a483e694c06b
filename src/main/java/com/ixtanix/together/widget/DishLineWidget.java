/*
 * Lays out dish items two per row. convertData pairs consecutive DishDetailBean entries into
 * DishViewModle objects, and refreshView binds one pair to the left and right DishWidget children,
 * hiding a side that has no bean. Both image containers are made square on inflation.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishDetailBean;

import java.util.ArrayList;

public class DishLineWidget extends LinearLayout {
    public DishWidget leftWidget;
    public DishWidget rightWidget;
    private int imageWidth = 0;

    public DishLineWidget(Context context) {
        super(context);
    }

    public DishLineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DishLineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
       // Each image is half of the screen width minus 42dp. For example, a 1080 px screen at
       // density 3 gives (1080 − 126) / 2 = 477 px per side.
       imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device
               .dip2px(App.app, 42)) / 2;
        leftWidget = (DishWidget) findViewById(R.id.left_view);
        // One LayoutParams instance is given to both image containers, so both get the same square
        // size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        leftWidget.findViewById(R.id.img_container).setLayoutParams(lp);
        rightWidget = (DishWidget) findViewById(R.id.right_view);
        rightWidget.findViewById(R.id.img_container).setLayoutParams(lp);
    }

    public void refreshView(DishViewModle modle) {
        if (modle.leftBean != null) {
            leftWidget.setVisibility(VISIBLE);
            leftWidget.refresh(modle.leftBean);
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space, so a lone left item stays
            // at half width.
            leftWidget.setVisibility(INVISIBLE);
        }
        if (modle.rightBean != null) {
            rightWidget.setVisibility(VISIBLE);
            rightWidget.refresh(modle.rightBean);
        } else {
            rightWidget.setVisibility(INVISIBLE);
        }
    }

    public static ArrayList<DishViewModle> convertData(ArrayList<DishDetailBean> ds) {
        ArrayList<DishViewModle> arrayList = new ArrayList<>();
        // Walks the list two at a time. An odd count leaves rightBean null in the last model; for
        // example, 5 items give 3 models. An empty list gives an empty result.
        for(int i = 0, j = ds.size(); i < j; i+=2) {
            DishViewModle modle = new DishViewModle();
            modle.leftBean = ds.get(i);
            if(i+1 < j)
            modle.rightBean = ds.get(i+1);
            arrayList.add(modle);
        }
        return arrayList;
    }

    public static class DishViewModle {
        public DishDetailBean leftBean;
        public DishDetailBean rightBean;

    }
}

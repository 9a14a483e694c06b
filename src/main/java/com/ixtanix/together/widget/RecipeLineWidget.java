/*
 * One grid row holding two DishWidget cells for a two-column recipe list. convertData pairs a flat
 * recipe list into RecipeViewModle rows, and refreshView binds one row, showing or blanking each
 * cell. onFinishInflate sizes both cells' image containers as equal squares from the screen width.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeSimpleBean;

import java.util.ArrayList;

public class RecipeLineWidget extends LinearLayout {
    public DishWidget leftWidget;
    public DishWidget rightWidget;
    private int imageWidth=0;
    public RecipeLineWidget(Context context) {
        super(context);
    }

    public RecipeLineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeLineWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Half of the screen width after 42dp of margins: on a 1080 px screen at density 3, (1080
        // - 126) / 2 = 477 px per cell.
        imageWidth = (Device.getInstance(App.app).getDeviceWidth()-Device.dip2px(App.app,42))/2;
        leftWidget = (DishWidget) findViewById(R.id.left_view);
        // The same LayoutParams object is set on both containers, so the two squares stay the same
        // size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth,imageWidth);
        leftWidget.findViewById(R.id.img_container).setLayoutParams(lp);
        rightWidget = (DishWidget)findViewById(R.id.right_view);
        rightWidget.findViewById(R.id.img_container).setLayoutParams(lp);
    }

    public void refreshView(RecipeViewModle modle){
        if(modle.leftBean!=null){
            leftWidget.setVisibility(VISIBLE);
            leftWidget.refresh(modle.leftBean);
        }else{
            // INVISIBLE instead of GONE keeps the empty cell's space, so a lone left cell does not
            // stretch or shift.
            leftWidget.setVisibility(INVISIBLE);
        }

        if(modle.rightBean!=null){
            rightWidget.setVisibility(VISIBLE);
            rightWidget.refresh(modle.rightBean);
        }else{
            rightWidget.setVisibility(INVISIBLE);
        }

    }

    public static class  RecipeViewModle{
        public RecipeSimpleBean leftBean;
        public RecipeSimpleBean rightBean;
    }

    /**
     * 转换为每行2个
     */
    public static ArrayList<RecipeViewModle> convertData(ArrayList<RecipeSimpleBean> recipes){
        // With five recipes the loop runs for i = 0, 2, 4 and yields three rows, the last with a
        // null rightBean; an empty list yields an empty result.
        ArrayList<RecipeViewModle> arrayList = new ArrayList<>();
        int length = recipes.size();
        for (int i = 0; i < length; i+=2) {
            RecipeViewModle modle  =new RecipeViewModle();
            modle.leftBean = recipes.get(i);
            if(i+1<length){
                modle.rightBean = recipes.get(i+1);
            }
            arrayList.add(modle);
        }
        return arrayList;
    }
}

/*
 * Shows a recipe's tags as text chips inside an AutoWrapWidget, reusing chip views left from
 * earlier calls. refreshView first merges every tag with cid 5 or 6 into one chip appended at the
 * end, then binds names to existing children, inflates any missing ones and hides the surplus. It
 * edits the caller's list and its TagBean ids in place.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.util.StringUtils;

import java.util.ArrayList;

/**
 * 方子的标签
 */
public class RecipeTagWidget extends LinearLayout {

    private AutoWrapWidget widget;
    public RecipeTagWidget(Context context) {
        super(context);
    }

    public RecipeTagWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeTagWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        widget = (AutoWrapWidget) findViewById(R.id.auto_layout);
    }

    public void refreshView(Activity activity,ArrayList<TagBean> tgs){
        //先复用
        int childCount = widget.getChildCount();
        //需要的
        int size = tgs.size();
        TagBean tempTag = new TagBean();
        String id = "";
        String name = "";
        //合并cid为5和6的标签
        ArrayList<TagBean> delTgs = new ArrayList<TagBean>();
        // For tags A (cid 1, id "1"), B (cid 5, id "7", tn "x") and C (cid 6, id "9", tn "y"), A's
        // id becomes "[1]", and the merged tag gets id "[7,9]" and name " x y", with a leading
        // space.
        for (int i = 0; i < size; i++) {
            if(tgs.get(i).cid ==5 || tgs.get(i).cid ==6){
                if (StringUtils.isEmpty(id)) {
                    id = tgs.get(i).id;
                } else {
                    id = id + "," + tgs.get(i).id;
                }
                name = name+" "+tgs.get(i).tn;
                delTgs.add(tgs.get(i));
            }else{

                tgs.get(i).id = "["+tgs.get(i).id+ "]";

            }
        }

        // Only when some tag was merged are those tags removed and the combined tag added last;
        // size is reread so the loops below use the new count.
        if(delTgs.size()>0){
            tgs.removeAll(delTgs);
            tempTag.id = "["+id+"]";
            tempTag.tn = name;
            tgs.add(tempTag);
            Logger.d("tgs",tgs.toString());
            size = tgs.size();
        }

        //可复用
        for (int i = 0; i < size; i++) {
            View view;
            // Existing children are made visible again because an earlier call may have hidden
            // them; children beyond those are inflated and added.
            if (i<childCount){
                view = widget.getChildAt(i);
                view.setVisibility(VISIBLE);
            }else{
                view = View.inflate(App.app,R.layout.v_recipe_list_tag_item,null);
                widget.addView(view);
            }

            TagBean bean = tgs.get(i);
            ((TextView)view.findViewById(R.id.tag_name)).setText(tgs.get(i).tn);

        }
        // Hides trailing chips from the end: with 4 children and 2 tags this hides children 3 and
        // 2 and leaves 0 and 1 showing.
        for (int i = childCount; i > size; i--) {
            widget.getChildAt(i-1).setVisibility(GONE);
        }

    }
}

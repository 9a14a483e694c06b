/*
 * Shows one collapsible group of ingredient rows backed by an IngredientGroupBean. refreshView
 * binds the bean and adds one IngredientInputWidget per item in list order, so child view i
 * matches item i. The add button appends a new empty item and a row for it. getGroupBean first
 * lets every row validate itself, then drops items with both fields empty together with their
 * views and updates the count in the title.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.util.StringUtils;

import java.util.Iterator;

/**
 * 用料
 */
public class IngredientWidget extends LinearLayout {
    private RelativeLayout lay_groupTitle;
    private ImageView img_arrow;
    private TextView tv_groupName;
    private LinearLayout groupContent;
    private TextView tv_addMaterial;
    /**
     * Starts true. Each title click flips it and toggles the content, the arrow icon and the add
     * button together.
     */
    private boolean isContentVisible = true;
    private Context context;
    private RecipeBean.IngredientGroupBean bean;

    public IngredientWidget(Context context) {
        super(context);
        this.context = context;
    }

    public IngredientWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IngredientWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        tv_groupName = (TextView) findViewById(R.id.tv_groupName);
        tv_addMaterial = (TextView) findViewById(R.id.add_material);
        img_arrow = (ImageView) findViewById(R.id.arrow_action);
        lay_groupTitle = (RelativeLayout) findViewById(R.id.lay_group);
        groupContent = (LinearLayout) findViewById(R.id.group_content);

        tv_addMaterial.setOnClickListener(onClickListener);
        lay_groupTitle.setOnClickListener(onClickListener);

    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_material:// 添加原料
                    // Passing the current size as the position marks a new row. bean is set only
                    // by refreshView, so refreshView must be called before this click can work.
                    addViewToGroup(bean.items.size());
                    break;
                case R.id.lay_group: // 展开或隐藏
                    if (isContentVisible) {
                        groupContent.setVisibility(View.GONE);
                        img_arrow.setImageResource(R.mipmap.icon_arrow_close);
                        tv_addMaterial.setVisibility(View.GONE);
                    } else {
                        groupContent.setVisibility(View.VISIBLE);
                        img_arrow.setImageResource(R.mipmap.icon_arrow_open);
                        tv_addMaterial.setVisibility(View.VISIBLE);
                    }
                    isContentVisible = !isContentVisible;
                    break;
            }
        }
    };

    /**
     * 每次添加的是一个用料输入单元
     */
    private void addViewToGroup(final int position) {
        IngredientInputWidget view = (IngredientInputWidget) LayoutInflater.from(context).inflate(R.layout.v_add_ingredient_item,
                null);
        RecipeBean.IngredientBean bean;
        // A position below the size reuses an existing item. A position equal to the size appends
        // a fresh bean and updates the title count, so a group of 2 now shows (3).
        if (position != this.bean.items.size()) {
            bean = this.bean.items.get(position);
            view.refreshView(position, bean);
        } else {
            bean = new RecipeBean.IngredientBean();
            this.bean.items.add(bean);
            view.refreshView(position, bean);
            tv_groupName.setText(this.bean.groupname + "(" + this.bean.items.size() + ")");
        }

        // Position is never -1 here, so the input widget keeps this same bean, and the bean passed
        // back to result is item itself.
        final RecipeBean.IngredientBean item = bean;
        view.setOnInputListener(new IngredientInputWidget.onInputListener() {
            @Override
            public void result(View view, RecipeBean.IngredientBean bean) {
                // The row always writes to the item it was created for, wherever that item now
                // sits in the list.
                if (position != IngredientWidget.this.bean.items.size()) {
                    item.ti = bean.ti;
                    item.dg = bean.dg;
                } else {
                    item.ti = bean.ti;
                    item.dg = bean.dg;
                }
            }
        });
        // Rows are appended in the same order as the items, and getGroupBean relies on that order
        // to pair them.
        groupContent.addView(view);

    }

    public void refreshView(final RecipeBean.IngredientGroupBean bean) {
        this.bean = bean;
        tv_groupName.setText(bean.groupname + "(" + bean.items.size() + ")");
        for (int i = 0; i < bean.items.size(); i++) {
            addViewToGroup(i);
        }
    }

    public RecipeBean.IngredientGroupBean getGroupBean() {
        // Stops at the first incomplete row and returns null; that row has already focused a field
        // and shown a toast.
        for (int i = 0; i < groupContent.getChildCount(); i++) {
            RecipeBean.IngredientBean bean = ((IngredientInputWidget) groupContent.getChildAt(i)).getIngredientBean();
            if( bean == null){
                return null;
            }
        }
        // Items with both name and dosage empty are removed from the group bean itself, together
        // with their row views.
        Iterator<RecipeBean.IngredientBean> iterator = bean.items.iterator();
        // index tracks the child view of the current item and advances only when the item stays,
        // because removeViewAt shifts later children left. For items [A, empty, B], A keeps index
        // 0, the empty item is removed at index 1, and B then sits at index 1.
        int index = 0;
        while(iterator.hasNext()){
            RecipeBean.IngredientBean ingredientBean = iterator.next();
            if(StringUtils.isEmpty(ingredientBean.ti) && StringUtils.isEmpty(ingredientBean.dg)){
                iterator.remove();
                groupContent.removeViewAt(index);
            } else {
                index++;
            }
        }
        tv_groupName.setText(bean.groupname + "(" + bean.items.size() + ")");
        return bean;
    }
}

/*
 * A collapsible ingredient group in a recipe editor. Tapping the title row toggles the ingredient
 * rows and the add label together, and swaps the arrow icon. refreshView stores the group bean,
 * sets the title to the group name with its item count, and rebuilds one row per ingredient.
 * addViewToGroup reads and changes that stored bean, so refreshView must run first.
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

public class IngredientDefaultWidget extends LinearLayout {

    /**
     * Kept so that addViewToGroup can build a LayoutInflater.
     */
    private Context context;


    private boolean isContentVisible = true; //true 表示展开，false 表示 关闭

    private TextView tv_groupName;
    private TextView tv_addMaterial;
    private ImageView img_arrow;
    private RelativeLayout lay_groupTitle;
    private LinearLayout groupContent;
    private RecipeBean.IngredientGroupBean bean;

    public IngredientDefaultWidget(Context context) {
        super(context);
        this.context = context;
    }

    public IngredientDefaultWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IngredientDefaultWidget(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Only the title row gets this listener; the listener's switch ignores any other view id.
        lay_groupTitle.setOnClickListener(onClickListener);



    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_group:
                    if (isContentVisible) {  //展开状态，收起
                        groupContent.setVisibility(GONE);
                        img_arrow.setImageResource(R.mipmap.icon_arrow_close);
                        tv_addMaterial.setVisibility(GONE);

                    } else {
                        groupContent.setVisibility(VISIBLE);
                        img_arrow.setImageResource(R.mipmap.icon_arrow_open);
                        tv_addMaterial.setVisibility(VISIBLE);
                    }
                    // The flag is flipped after the views change, so it always matches the state
                    // just applied.
                    isContentVisible = !isContentVisible;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A position of 0 or more shows bean.items at that index. A position of -1 appends a new empty
     * IngredientBean to the group and adds a blank row. For example, refreshView on a group with
     * three items calls this with 0, 1 and 2.
     */
    private void addViewToGroup(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.v_create_recipe_basic_ingredient_item, null);
        TextView ingredient_name = (TextView) view.findViewById(R.id.ingredient_name);
        TextView ingredient_dosage = (TextView) view.findViewById(R.id.ingredient_dosage);

        if (position != -1){
            RecipeBean.IngredientBean ingredientBean = bean.items.get(position);
            // The name comes from ti and the dosage from dg.
            ingredient_name.setText(ingredientBean.ti);
            ingredient_dosage.setText(ingredientBean.dg);
        }else {
            RecipeBean.IngredientBean ingredientBean = new RecipeBean.IngredientBean();
            bean.items.add(ingredientBean);
        }
        groupContent.addView(view);

    }

    public void refreshView(RecipeBean.IngredientGroupBean groupBean) {


       this.bean = groupBean
       ;
        // A group named Soup with three items gets the title "Soup(3)".
        tv_groupName.setText(groupBean.groupname + "(" + groupBean.items.size() + ")");

        // The old rows are removed first so that repeated refreshes do not stack duplicate rows.
        groupContent.removeAllViews();
        for (int i = 0; i < groupBean.items.size(); i++) {
            addViewToGroup(i);
        }
    }

    /**
     * Returns the same bean that refreshView stored, including any items appended by
     * addViewToGroup(-1).
     */
    public RecipeBean.IngredientGroupBean getGroupBean(){
        return bean;
    }

}

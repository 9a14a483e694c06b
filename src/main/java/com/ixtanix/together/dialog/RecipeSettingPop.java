/*
 * Builds a full-screen dimmed popup of recipe actions. Its rows are shown or hidden by comparing
 * the signed-in user from UserInfoInstance against the recipe's uid and the role value. Every row
 * tap is passed unchanged to the caller's OnClickInterface, so the caller tells actions apart by
 * the clicked view's id and decides whether to dismiss. Releasing a touch above the pop_view area
 * closes the popup.
 */
package com.ixtanix.together.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.user.UserInfoInstance;

public class RecipeSettingPop extends PopupWindow {

    private RelativeLayout lay_delete;
    private RelativeLayout lay_cancel;
    private RelativeLayout lay_baseRecipe;
    private RelativeLayout lay_collBase;
    private TextView tv_setBaseRecipe;
    private RelativeLayout lay_jubao;
    private View view;
    private Context context;
    private int baseRecipeState;
    private String uid;

    public RecipeSettingPop(Context context_, int baseRecipeState, String uid, final OnClickInterface onClickInterface) {
        super(context_);
        this.context = context_;
        this.baseRecipeState = baseRecipeState;
        this.uid = uid;
        view = LayoutInflater.from(context_).inflate(R.layout.pop_recipe_setting, null);
        lay_delete = (RelativeLayout) view.findViewById(R.id.lay_delete);
        lay_cancel = (RelativeLayout) view.findViewById(R.id.lay_cancel);
        lay_baseRecipe = (RelativeLayout) view.findViewById(R.id.lay_setBaseRecipe);
        lay_collBase = (RelativeLayout) view.findViewById(R.id.lay_setCollBase);
        lay_jubao = (RelativeLayout) view.findViewById(R.id.lay_jubao);

        tv_setBaseRecipe = (TextView) view.findViewById(R.id.tv_setBaseRecipe);

        // State 1 selects the cancel label; any other value, including 0 or negative, selects the
        // set label.
        if (baseRecipeState == 1) {
            tv_setBaseRecipe.setText("取消基础食谱");
        } else {
            tv_setBaseRecipe.setText("设置基础食谱");
        }

        // The delete row appears when the signed-in user's id equals uid or their role is "2", and
        // is hidden otherwise. equals is called on the getId() result, so uid may be null but that
        // result may not.
        if (UserInfoInstance.getInstance(App.app).getId().equals(uid)) {
            lay_delete.setVisibility(View.VISIBLE);
        } else {
            if (UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
                lay_delete.setVisibility(View.VISIBLE);
            } else {
                lay_delete.setVisibility(View.GONE);
            }
        }

        // Both base-recipe rows depend on role "2" alone, whoever owns the recipe.
        if (UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
            lay_baseRecipe.setVisibility(View.VISIBLE);
            lay_collBase.setVisibility(View.VISIBLE);
        } else {
            lay_baseRecipe.setVisibility(View.GONE);
            lay_collBase.setVisibility(View.GONE);
        }

        // A cancel tap only reports the view and does not dismiss here, so the listener has to
        // close the popup.
        lay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.result(v);
            }
        });

        lay_baseRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.result(v);
            }
        });

        lay_jubao.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onClickInterface.result(v);
            }
        });
        
        
        lay_collBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.result(v);
            }
        });

        lay_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.result(v);
            }
        });

        this.setContentView(view);
        // Filling the window lets the translucent background dim the whole screen. It also lets
        // the root touch listener see taps outside pop_view.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes input ahead of the window beneath it.
        this.setFocusable(true);
        this.setAnimationStyle(android.R.style.Animation_Toast);
        // ARGB colour with alpha 0xB0 (176 of 255) over black gives the dim backdrop.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);

        // Dismiss when the touch is released above the popup content
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For example, if pop_view's top is 900 px and the finger lifts at y 400, the
                // popup closes; lifting at 1000 does not. Returning true consumes every event that
                // reaches the root.
                int height = view.findViewById(R.id.pop_view).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

}

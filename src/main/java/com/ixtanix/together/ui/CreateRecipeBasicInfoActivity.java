package com.ixtanix.together.ui;

import android.content.Intent;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;

/**
 * Starts a new recipe draft for the dish "dish_id" (sent as did on upload) with the basic-info
 * editor; Next saves it and goes on to the steps in CreateRecipeStepActivity.
 */
public class CreateRecipeBasicInfoActivity extends EditRecipeBasicInfoActivity {

    @Override
    protected RecipeBean getRecipe() {
        RecipeBean bean = new RecipeBean();
        bean.buildDraft();
        bean.did = getIntent().getStringExtra("dish_id");
        return bean;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_next;
    }

    @Override
    protected void onSaved() {
        Intent intent = new Intent(activityContext, CreateRecipeStepActivity.class);
        intent.putExtra("recipe_local_id", recipe.local_id);
        startActivity(intent);
        finish();
    }
}

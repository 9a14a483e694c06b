package com.ixtanix.together.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.upload.RecipeStepTask;
import com.ixtanix.together.util.upload.UploadRecipeQueue;
import com.ixtanix.together.widget.EditRecipeStepWidget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Edits step "recipe_step_local_id" of the draft "recipe_local_id" in EditRecipeStepWidget; without
 * a step id a new step is appended. The picked picture uploads through RecipeStepTask; confirm
 * saves the description. A new step left with neither text nor picture is dropped again.
 */
public class EditRecipeStepActivity extends SelecteImageActivity {
    private EditRecipeStepWidget stepWidget;
    private long recipeLocalId;
    private long stepLocalId;
    private boolean isNew;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_recipe_step);
        recipeLocalId = getIntent().getLongExtra("recipe_local_id", 0);
        stepLocalId = getIntent().getLongExtra("recipe_step_local_id", 0);
        RecipeBean recipe = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
        if (recipe == null) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        if (recipe.getStepByLocalId(stepLocalId) == null) {
            RecipeBean.RecipeStepBean step = new RecipeBean.RecipeStepBean();
            step.po = recipe.steps.size();
            step.local_id = RecipeBean.RecipeStepBean.buildLocalId(step.po);
            step.bid = "0";
            recipe.steps.add(step);
            DraftRepository.getInstance(App.app).saveDraft(recipe);
            stepLocalId = step.local_id;
            isNew = true;
        }
        EventBus.getDefault().register(this);
        stepWidget = (EditRecipeStepWidget) findViewById(R.id.step_widget);
        stepWidget.setActivity(this);
        stepWidget.setStep(recipeLocalId, stepLocalId);
        stepWidget.refreshView();
        stepWidget.setImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoseDialog();
            }
        });
        stepWidget.setFailedViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onGetPicture(String path) {
        super.onGetPicture(path);
        BitmapTools.resizeRecipePic(path);
        RecipeBean recipe = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
        RecipeBean.RecipeStepBean step = recipe.getStepByLocalId(stepLocalId);
        step.local_path = path;
        step.iu = null;
        step.upload_state = UploadRecipeQueue.STATE_DEFAULT;
        DraftRepository.getInstance(App.app).saveDraft(recipe);
        upload();
    }

    private void upload() {
        UploadRecipeQueue.upload(new RecipeStepTask(App.app, recipeLocalId, stepLocalId));
        stepWidget.refreshView();
    }

    /**
     * RecipeStepTask posts the step once its upload ends.
     */
    @Subscribe
    public void onEventMainThread(RecipeBean.RecipeStepBean step) {
        if (!isDestroy && step.local_id == stepLocalId) {
            stepWidget.refreshView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            stepWidget.getRecipeStep();
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            dropEmptyNewStep();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        dropEmptyNewStep();
        super.onBackPressed();
    }

    private void dropEmptyNewStep() {
        RecipeBean recipe = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
        RecipeBean.RecipeStepBean step = recipe == null ? null : recipe.getStepByLocalId(stepLocalId);
        if (isNew && step != null && TextUtils.isEmpty(stepWidget.getDescripe())
                && TextUtils.isEmpty(step.local_path) && TextUtils.isEmpty(step.iu)) {
            recipe.steps.remove(step);
            DraftRepository.getInstance(App.app).saveDraft(recipe);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

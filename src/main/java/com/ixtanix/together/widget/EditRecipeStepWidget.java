/*
 * Edits one step of a recipe draft held by DraftRepository, identified by the draft's local id and
 * the step's local id. setStep stores both ids, loads the step and fills the text box. refreshView
 * reloads the step and updates its position, picture and upload overlays. getRecipeStep copies the
 * edited text back into the draft and saves it. Both ids default to 0, so setStep must run before
 * refreshView or getRecipeStep, and the click-listener setters need onFinishInflate to have run
 * first.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.glide.GlideUtil;

public class EditRecipeStepWidget extends LinearLayout {

    private EditText stepContent;
    private ImageView stepImageView;
    private TextView stepPosition;
    private TextView tv_link;
    private View progressBar;
    private View failedView;
    private long recipe_local_id;
    private long stepid;
    /**
     * This is a copy of the step taken by getData and is replaced on each setStep or refreshView,
     * so text typed since then lives only in stepContent.
     */
    private RecipeBean.RecipeStepBean recipeStep;
    private Activity activity;
    private final String TAG = EditRecipeStepWidget.class.getSimpleName();
    private ImageView img_link;

    public EditRecipeStepWidget(Context context) {
        super(context);
    }

    public EditRecipeStepWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditRecipeStepWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public RecipeBean.RecipeStepBean getRecipeStep() {
        // Reads the whole draft again through the Activity given to setActivity, puts this step's
        // trimmed text on it and writes the draft back, so calling this getter also saves the
        // draft.
        RecipeBean recipe = DraftRepository.getInstance(activity).getRecipe(recipe_local_id);
        RecipeBean.RecipeStepBean recipeStepBean = recipe.getStepByLocalId(stepid);
        recipeStepBean.de = stepContent.getEditableText().toString().trim();
        DraftRepository.getInstance(getContext()).saveDraft(recipe);
        return recipeStepBean;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stepImageView = (ImageView) findViewById(R.id.step_image);
        stepContent = (EditText) findViewById(R.id.content);
        progressBar = findViewById(R.id.progress_bar);
        failedView = findViewById(R.id.failed_container);
        stepPosition = (TextView) findViewById(R.id.recipe_step_position);
        tv_link = (TextView) findViewById(R.id.tv_inSearchLink);
        img_link = (ImageView) findViewById(R.id.img_link);
    }

    public void setImageViewClickListener(OnClickListener listener) {
        this.stepImageView.setOnClickListener(listener);
    }

    public void setFailedViewClickListener(OnClickListener listener) {
        this.failedView.setOnClickListener(listener);
    }

    /**
     * 用来在父控件中复用，传入草稿的本地id和步骤id即可
     *
     * @param reicpe_local_id
     * @param stepId
     */
    public void setStep(long reicpe_local_id, long stepId) {
        this.recipe_local_id = reicpe_local_id;
        this.stepid = stepId;
        getData();
        stepContent.setText(recipeStep.de);
    }

    public void refreshView() {
        getData();
        stepPosition.setText("" + recipeStep.po);
        // A local file path takes priority over the iu URL; with neither, the picture is cleared.
        if (!TextUtils.isEmpty(recipeStep.local_path)) {
            GlideUtil.loadImageView(App.app, recipeStep.local_path, stepImageView);
        } else if (!TextUtils.isEmpty(recipeStep.iu)) {
            GlideUtil.loadImageView(App.app, recipeStep.iu, stepImageView);
        } else {
            stepImageView.setImageDrawable(null);
        }
        // States 3 and 1 change the overlays only when a local path exists, and any value other
        // than 0 to 3 leaves them as they were; 0 and 2 both hide the progress bar and the failed
        // container.
        if (recipeStep.upload_state == 3) {
            if (!TextUtils.isEmpty(recipeStep.local_path)) {
                showFailed();
            }
        } else if (recipeStep.upload_state == 1) {
            if (!TextUtils.isEmpty(recipeStep.local_path)) {
                showUpload();
            }
        } else if (recipeStep.upload_state == 0) {
            showNormalView();
        } else if (recipeStep.upload_state == 2) {
            showSuccessView();
        }

    }

    /**
     * Always reads from the repository instead of reusing recipeStep, so the view reflects the
     * latest stored draft.
     */
    private void getData() {
        RecipeBean recipe = DraftRepository.getInstance(getContext()).getRecipe(recipe_local_id);
        this.recipeStep = recipe.getStepByLocalId(stepid);
    }

    private void showSuccessView() {
        progressBar.setVisibility(GONE);
        failedView.setVisibility(GONE);
    }

    private void showNormalView() {
        progressBar.setVisibility(GONE);
        failedView.setVisibility(GONE);
    }

    public void showFailed() {
        progressBar.setVisibility(GONE);
        failedView.setVisibility(VISIBLE);

    }

    public void showUpload() {
        progressBar.setVisibility(VISIBLE);
        failedView.setVisibility(GONE);
    }

    /**
     * Returns the trimmed text in the box without writing it to the draft, unlike getRecipeStep.
     */
    public String getDescripe() {
        return stepContent.getText().toString().trim();
    }

}

/*
 * Shows a draft recipe's cover image with its upload state. setCover stores the ids. Each
 * refreshView then reloads the recipe from DraftRepository, takes its first cover, and loads the
 * image through GlideUtil, preferring the local path over the remote URL. It then switches the
 * progress and failure overlays according to upload_state. Delete and retry handlers come from the
 * caller through the setters, which need the views found in onFinishInflate.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Device;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;

public class CreateRecipeCoverWidget extends LinearLayout {
    private final String TAG = CreateRecipeCoverWidget.class.getSimpleName();
    private RecipeBean.CoverBean coverBean;
    private long recipe_local_id;
    private long localId;

    private ImageView coverImageView;
    private View deleteView;
    private View progressBar;
    private View failedView;

    public CreateRecipeCoverWidget(Context context) {
        super(context);
    }

    public CreateRecipeCoverWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateRecipeCoverWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverImageView = (ImageView)findViewById(R.id.step_image);
        deleteView = findViewById(R.id.delete);
        progressBar = findViewById(R.id.progress_bar);
        failedView = findViewById(R.id.failed_container);
        // The container fills the width and is made as tall as the screen width minus 30dp. For
        // example, a 1080 px screen at density 3 gives 1080 − 90 = 990 px.
        int width = Device.getInstance(App.app).getDeviceWidth()
                - Device.dip2px(App.app,30);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, width);
        findViewById(R.id.view_container).setLayoutParams(lp);
    }

    public void setDeleteViewClickListener(OnClickListener listener){
        deleteView.setOnClickListener(listener);
    }
    public void setFailedViewClickListener(OnClickListener listener){
        failedView.setOnClickListener(listener);
    }
    /**
     * Only the recipe id is read by getData; refreshView must follow for the change to show.
     */
    public void setCover(long reicpe_local_id, long local_id) {
        this.recipe_local_id = reicpe_local_id;
        this.localId = local_id;
    }

    public void refreshView() {
        getData();
        // A local file wins over the uploaded URL. With neither, the image is cleared. The delete
        // view is hidden in all three branches.
        if (!StringUtils.isEmpty(coverBean.local_path)) {
            deleteView.setVisibility(View.GONE);
            GlideUtil.loadImageView(App.app,coverBean.local_path,coverImageView);
        } else if (!StringUtils.isEmpty(coverBean.iu)) {
            deleteView.setVisibility(View.GONE);
            GlideUtil.loadImageView(App.app,coverBean.iu,coverImageView);
        } else {
            deleteView.setVisibility(View.GONE);
            coverImageView.setImageDrawable(null);
        }
        // State 3 shows the failure overlay and 1 shows progress, both only when a local file
        // exists. States 0 and 2 hide both overlays. Any other value leaves the overlays as they
        // were.
        if (coverBean.upload_state==3) {
            if (!StringUtils.isEmpty(coverBean.local_path)) {//上传失败只有本地才显示
                showFailed();
            }

        } else if (coverBean.upload_state==1) {
            if (!StringUtils.isEmpty(coverBean.local_path)) {
                showUpload();
            }

        } else if (coverBean.upload_state== 0) {
            showNormalView();
        } else if (coverBean.upload_state==2) {
            showSuccessView();
        }
    }

    /**
     * Requires the draft to exist with at least one cover. An empty cs list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    private void getData() {
        RecipeBean recipe = DraftRepository.getInstance(getContext()).getRecipe(recipe_local_id);
        coverBean = recipe.cs.get(0);
    }

    private void showSuccessView() {
        progressBar.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }

    private void showNormalView() {
        progressBar.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }
    public void showFailed() {
        progressBar.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }
    public void showUpload() {
        progressBar.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
    }
}

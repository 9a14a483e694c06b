/*
 * Shows one image tile in an upload list inside a RelativeLayout. Two refreshView overloads accept
 * either bean type. Each applies the bean's uploadState to the progress and failed overlays, then
 * loads the first non-empty image source into the image view. Click handlers are attached directly
 * to the failed and delete child views. Every view field is set in onFinishInflate, so all the
 * public methods need an inflated layout.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.UploadDishImageBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.util.glide.GlideUtil;

public class UploadImageWidget extends RelativeLayout {

    private int state;
    private View progress;
    private View failed;
    private ImageView selectedImageView;
    private String path;
    private View deleteButton;
    private OnUploadImageWidgetClickListener clickListener;

    public static interface OnUploadImageWidgetClickListener {
        void onRetry(String path);

        void onDeleteImage(String path);
    }

    public void refreshView(final UploadDishImageBean bean) {
        // The state is applied first, then the image. imagePath wins over file. When both are
        // empty, the drawable is cleared so the tile does not keep an earlier picture.
        setState(bean.uploadState);
        if (!TextUtils.isEmpty(bean.imagePath)) {
            GlideUtil.loadImageView(getContext(),bean.imagePath,selectedImageView);
        }else if(!TextUtils.isEmpty(bean.file)){
            GlideUtil.loadImageView(getContext(),bean.file,selectedImageView);
        }else{
            selectedImageView.setImageDrawable(null);
        }
    }

    public void refreshView(final UploadImageBean bean) {
        setState(bean.uploadState);
        // This overload works the same way, but checks iu before file.
        if(!TextUtils.isEmpty(bean.iu)){
            GlideUtil.loadImageView(getContext(),bean.iu,selectedImageView);
        }else if(!TextUtils.isEmpty(bean.file)){
            GlideUtil.loadImageView(getContext(),bean.file,selectedImageView);
        }else{
            selectedImageView.setImageDrawable(null);
        }
    }

    public UploadImageWidget(Context context) {
        super(context);
    }

    public UploadImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadImageWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // 1: uploading, 3: failed
    public void setState(int state) {
        // Only the two listed values show an overlay. Any other value, such as 0 or 2, hides both.
        // For example, setState(3) shows failed and hides progress.
        if (state == 1) {
            progress.setVisibility(VISIBLE);
            failed.setVisibility(GONE);
        } else if (state == 3) {
            progress.setVisibility(GONE);
            failed.setVisibility(VISIBLE);
        } else {
            progress.setVisibility(GONE);
            failed.setVisibility(GONE);
        }
    }

    /**
     * The listener is attached to the failed overlay, so it can only be tapped while state 3 keeps
     * that overlay visible.
     */
    public void setOnFailedClickListener(OnClickListener listener) {
        failed.setOnClickListener(listener);
    }
    /**
     * The delete view's visibility is never changed here, so it stays as the layout defines it.
     */
    public void setOnDeleteClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progress = findViewById(R.id.progress);
        failed = findViewById(R.id.failed);
        selectedImageView = (ImageView) findViewById(R.id.image);
        deleteButton = findViewById(R.id.delete);
    }

    /**
     * setImage records path and loads the file, but leaves the upload state overlays untouched.
     */
    public void setImage(String file) {
        this.path = file;
        GlideUtil.loadImageView(getContext(), file, selectedImageView);
    }

    public void setOnUploadWidgetClickListenern(OnUploadImageWidgetClickListener listener) {
        this.clickListener = listener;
    }
}

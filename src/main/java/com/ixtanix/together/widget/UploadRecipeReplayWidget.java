/*
 * Runs the comment bar for a recipe. The upload target is stored by setRcipeBean, while
 * refreshView only changes the hint or clears the text. When tapped, upload hands the stored
 * RecipeReplayBean, which is null for a top-level comment, and the trimmed text to the listener.
 * No draft object is built, and getReplay returns plain text.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeReplayBean;

public class UploadRecipeReplayWidget extends LinearLayout {

    private EditText content;
    private onUploadListener listener;
    private RecipeReplayBean recipeReplayBean;
    private View upload;

    public UploadRecipeReplayWidget(Context context) {
        super(context);
    }

    public UploadRecipeReplayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadRecipeReplayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (EditText) findViewById(R.id.content);
        upload = findViewById(R.id.upload);
        upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input is ignored. The listener gets whatever bean setRcipeBean
                // last stored, which may be null.
                String replay = content.getText().toString().trim();
                if (TextUtils.isEmpty(replay)) {
                    return;
                }
                if (listener != null) {
                    listener.upload(recipeReplayBean, replay);
                }
            }
        });
    }

    /**
     * After the target is cleared, refreshView(null) restores the default hint so the bar reads as
     * a new comment again.
     */
    public void replaySuccess() {
        content.setText("");
        recipeReplayBean = null;
        refreshView(null);
    }

    public void setOnUploadListener(onUploadListener listener) {
        this.listener = listener;
    }

    /**
     * The target passed to the listener comes only from this field, while the hint comes from
     * refreshView's argument. Both must be given the same bean for the hint to match the target.
     */
    public void setRcipeBean(RecipeReplayBean recipeReplayBean) {
        this.recipeReplayBean = recipeReplayBean;
    }

    public void refreshView(final RecipeReplayBean bean) {
        try {

            if (bean == null) {
                content.setText("");
                content.setHint("评论");
            } else {
                // A non-null bean leaves any typed text in place and only changes the hint to the
                // name in bean.p.n.
                content.setHint("回复" + bean.p.n + ":");
            }
        } catch (Exception e) {
            // Exceptions, for example one thrown while building the hint, are logged and leave the
            // widget as it was.
            Logger.w(e);
        }
    }

    /**
     * getReplay returns the untrimmed text, or "" if reading it fails.
     */
    public String getReplay() {
        String c = "";
        try {
            c =  content.getText().toString();
        } catch (Exception e) {
            Logger.w(e);
        }
        return c;
    }

    public static interface onUploadListener {
        void upload(RecipeReplayBean recipeReplay, String replay);

    }

}

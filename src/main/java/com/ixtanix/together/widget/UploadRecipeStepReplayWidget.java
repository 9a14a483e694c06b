/*
 * Runs the reply bar for a recipe step detail. The caller stores the step with setFeedDetail and
 * calls refreshView with null for a new comment or with the reply being answered. refreshView
 * builds a fresh draft whose p is a full copy of the current user and whose r is the target's
 * author. Upload hands the step, the draft's r and the trimmed text to the listener. There is no
 * text watcher, so typed text reaches the draft only through getReplay.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeStepDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.user.UserInfoInstance;

public class UploadRecipeStepReplayWidget extends LinearLayout {

    private EditText content;
    private onUploadListener listener;
    private RecipeStepDetailBean recipeStepDetailBean;
    private View upload;
    private RecipeStepDetailBean.ReplayBean replayBean;

    public UploadRecipeStepReplayWidget(Context context) {
        super(context);
    }

    public UploadRecipeStepReplayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadRecipeStepReplayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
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
                // Whitespace-only input is ignored. The draft's r is null when the draft was
                // started for a new comment.
                String replay = content.getText().toString().trim();
                if (TextUtils.isEmpty(replay)) {
                    return;
                }
                if (listener != null) {
                    listener.upload(recipeStepDetailBean, replayBean.r, replay);
                }
            }
        });
    }

    /**
     * Dropping the step and the draft means setFeedDetail and refreshView must both run again
     * before the next upload.
     */
    public void replaySuccess() {
        content.setText("");
        replayBean = null;
        recipeStepDetailBean = null;
    }

    public void setOnUploadListener(onUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Despite its name, this method stores the RecipeStepDetailBean sent with each upload.
     */
    public void setFeedDetail(RecipeStepDetailBean recipeStepDetailBean) {
        this.recipeStepDetailBean = recipeStepDetailBean;
    }

    public void refreshView(final RecipeStepDetailBean.ReplayBean bean) {
        try {
            // Each call replaces the previous draft. A non-null bean only changes the hint and,
            // unlike the feed bars, never restores earlier text.
            this.replayBean = new RecipeStepDetailBean.ReplayBean();
            if (bean == null) {
                content.setText("");
                content.setHint("评论");
            } else {
                this.replayBean.r = bean.p;
                content.setHint("回复" + bean.p.n + ":");
            }
            // The draft's author gets id, n, l, p, lev, level icon, VIP flag and store from
            // UserInfoInstance.
            UserSimpleBean user = new UserSimpleBean();
            user.id = UserInfoInstance.getInstance(App.app).getId();
            user.n = UserInfoInstance.getInstance(App.app).getN();
            user.l = UserInfoInstance.getInstance(App.app).getL();
            user.p = UserInfoInstance.getInstance(App.app).getP();
            user.lev = UserInfoInstance.getInstance(App.app).getLev();
            user.lv = UserInfoInstance.getInstance(App.app).getLevelIcon();
            user.iv = UserInfoInstance.getInstance(App.app).getUserVip();
            // String concatenation turns whatever getStore returns into text, so 3 becomes "3".
            user.store = "" + UserInfoInstance.getInstance(App.app).getStore();
            this.replayBean.p = user;
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * getReplay stores the untrimmed text in c and returns the live draft. With no draft, the
     * error is logged and null is returned.
     */
    public RecipeStepDetailBean.ReplayBean getReplay() {
        try {
            replayBean.c = content.getText().toString();

        } catch (Exception e) {
            Logger.w(e);
        }
        return replayBean;
    }

    public static interface onUploadListener {
        void upload(RecipeStepDetailBean recipeStepDetailBean, UserSimpleBean simpleBean, String content);

    }

}

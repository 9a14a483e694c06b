/*
 * Runs the comment bar for a feed detail. The caller sets a listener and a FeedDetailBean, then
 * calls refreshView with null for a new comment or with the reply being answered. refreshView
 * builds a fresh draft ReplayBean whose author p is a copy of the current user and whose r is the
 * target's author. A text watcher keeps the draft's rc equal to the typed text. Upload passes the
 * feed, the draft's r and the trimmed text to the listener. replaySuccess clears the text, the
 * draft and the feed, so refreshView and setFeedDetail must be called again before the next
 * upload.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.user.UserInfoInstance;

public class UploadReplayWidget extends LinearLayout {

    private EditText content;
    private onUploadListener listener;
    private FeedDetailBean feedDetailBean;
    private View upload;
    private FeedDetailBean.ReplayBean replayBean;

    public UploadReplayWidget(Context context) {
        super(context);
    }

    public UploadReplayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadReplayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (EditText) findViewById(R.id.content);
        // Edits are recorded only while a draft exists. refreshView assigns the draft before
        // calling setText, so the restored text is copied into rc immediately.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (replayBean != null) {
                    replayBean.rc = editable.toString();
                }
            }
        });
        upload = findViewById(R.id.upload);
        upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming never reaches the listener. replayBean.r is
                // null for a top-level comment.
                String replay = content.getText().toString().trim();
                if (TextUtils.isEmpty(replay)) {
                    return;
                }
                if (listener != null) {
                    listener.upload(feedDetailBean, replayBean.r, replay);
                }
            }
        });
    }

    /**
     * Clearing the text first fires the watcher, so the old draft's rc becomes "" before the draft
     * is dropped.
     */
    public void replaySuccess() {
        content.setText("");
        replayBean = null;
        feedDetailBean = null;
    }

    public void setOnUploadListener(onUploadListener listener) {
        this.listener = listener;
    }

    public void setFeedDetail(FeedDetailBean feedDetail) {
        this.feedDetailBean = feedDetail;
    }

    /**
     * Any exception is logged and the rest of the method is skipped, so the draft may lack its
     * author.
     */
    public void refreshView(final FeedDetailBean.ReplayBean bean) {
        try {
            this.replayBean = new FeedDetailBean.ReplayBean();
            if (bean == null) {
                content.setText("");
                content.setHint("评论");
            } else {
                // The target's own rc is put back into the box, so a half-written reply to the
                // same person reappears.
                this.replayBean.r = bean.p;
                content.setText(bean.rc);
                content.setHint("回复" + bean.p.n + ":");
            }
            // The author copy holds id, n, l, p, store, lev, level icon and VIP flag. The store
            // value is stringified by concatenation, so 3 becomes "3".
            UserSimpleBean user = new UserSimpleBean();
            user.id = UserInfoInstance.getInstance(App.app).getId();
            user.n = UserInfoInstance.getInstance(App.app).getN();
            user.l = UserInfoInstance.getInstance(App.app).getL();
            user.p = UserInfoInstance.getInstance(App.app).getP();
            user.store = "" + UserInfoInstance.getInstance(App.app).getStore();
            user.lev = UserInfoInstance.getInstance(App.app).getLev();
            user.lv = UserInfoInstance.getInstance(App.app).getLevelIcon();
            user.iv = UserInfoInstance.getInstance(App.app).getUserVip();
            this.replayBean.p = user;
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * getReplay copies the untrimmed text into c and returns the live draft, not a copy. Before
     * any refreshView, or after replaySuccess, the failure is logged and null is returned.
     */
    public FeedDetailBean.ReplayBean getReplay() {
        try {
            replayBean.c = content.getText().toString();

        } catch (Exception e) {
            Logger.w(e);
        }
        return replayBean;
    }

    public static interface onUploadListener {
        /**
         * replayTo is the author being answered, or null for a top-level comment.
         */
        void upload(FeedDetailBean feedDetail, UserSimpleBean replayTo, String replay);

    }

}

/*
 * Runs the reply bar for a feed detail. A caller sets a listener and a FeedDetailBean, then calls
 * refreshView with null for a new answer or with the reply being answered. refreshView builds a
 * fresh draft ReplayBean whose p is the current user and whose r is the target's p. The text
 * watcher mirrors every edit into the draft's rc. The upload button passes the feed, the draft's r
 * and the trimmed text to the listener. replaySuccess drops both the draft and the feed, so
 * refreshView and setFeedDetail must be called again before the next upload.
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

public class UploadHelpReplayWidget extends LinearLayout {

    private EditText content;
    private onUploadListener listener;
    private FeedDetailBean feedDetailBean;
    private View upload;
    private FeedDetailBean.ReplayBean replayBean;

    public UploadHelpReplayWidget(Context context) {
        super(context);
    }

    public UploadHelpReplayWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadHelpReplayWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = (EditText) findViewById(R.id.content);
        // Edits are recorded only while a draft exists. Because refreshView assigns the new draft
        // before calling setText, the target's restored rc is copied into the new draft as well.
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
                // Text that is empty after trimming is ignored. The listener gets the trimmed
                // text, and replayBean.r is null when the draft was started for a new answer.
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
     * setText fires afterTextChanged while the old draft is still referenced, so that draft's rc
     * becomes "" before it is dropped.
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
     * Any exception is logged and the remaining steps are skipped, so the draft may end up without
     * its p.
     */
    public void refreshView(final FeedDetailBean.ReplayBean bean) {
        try {
            this.replayBean = new FeedDetailBean.ReplayBean();
            if (bean == null) {
                content.setText("");
                content.setHint("回答");
            } else {
                // r holds the author of the reply being answered. The hint shows that author's n,
                // and any half-typed rc saved on that reply is restored.
                this.replayBean.r = bean.p;
                content.setText(bean.rc);
                content.setHint("回复" + bean.p.n + ":");
            }
            // Only id, n and p of the current user are copied into the draft's author.
            UserSimpleBean user = new UserSimpleBean();
            user.id = UserInfoInstance.getInstance(App.app).getId();
            user.n = UserInfoInstance.getInstance(App.app).getN();
            user.p = UserInfoInstance.getInstance(App.app).getP();
            this.replayBean.p = user;
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * getReplay stores the untrimmed text in c and returns the live draft, not a copy. With no
     * draft, the failed assignment is logged and null is returned.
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
         * replyTo is the author being answered, or null for a top-level answer.
         */
        void upload(FeedDetailBean feedDetail, UserSimpleBean replyTo, String replay);

    }

}

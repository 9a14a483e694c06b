package com.ixtanix.together.ui;

import android.view.View;

import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.widget.FeedDetailWidget;

/**
 * Detail of a feed, help, topic or club post. The twin of FeedHelpDetailActivity: the same extras
 * (feed_id, feed_type, tid), requests and results (1 with "detailBean", 2 after a delete); only
 * the post is shown by FeedDetailWidget, whose heart likes and whose comment icon replies.
 */
public class FeedDetailActivity extends FeedHelpDetailActivity {
    private FeedDetailWidget feedWidget;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.a_feed_detail);
    }

    @Override
    protected void refreshWidget() {
        feedWidget.refreshView(bean, feedType, activityContext);
    }

    @Override
    protected void initWidget() {
        feedWidget = (FeedDetailWidget) findViewById(R.id.feed);
        feedWidget.setOnReplayListener(new FeedDetailWidget.onReplayListener() {
            @Override
            public void replay(FeedDetailBean.ReplayBean replay) {
                refreshKeyboard();
                represhReplay(replay);
            }
        });
        feedWidget.setOnJumpListener(new FeedDetailWidget.onJumpListener() {
            @Override
            public void jusp(View view, String action) {
                URLJumpHelper.jump(FeedDetailActivity.this, action, "");
            }
        });
        feedWidget.setOnDeleteListener(new FeedDetailWidget.onDeleteListener() {
            @Override
            public void Delete(View view, UserSimpleBean u, FeedDetailBean.ReplayBean replayBean) {
                popUpDeletReplay(u, replayBean);
            }
        });
        feedWidget.setOnChoiceListener(new FeedDetailWidget.onChoiceListener() {
            @Override
            public void choice(View view, UserSimpleBean u, int mode) {
                // mode 1 is the heart, mode 0 the comment icon.
                if (mode == 1) {
                    if (bean.is_zan == 1) {
                        unPraiseFeed();
                    } else {
                        praiseFeed();
                    }
                } else {
                    refreshKeyboard();
                    represhReplay(null);
                }
            }
        });
    }
}

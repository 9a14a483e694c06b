/*
 * Shows a mail hub of five tappable rows, each opening its own message screen, and four of them
 * display a count taken from the TogetherEXBean that TogetherEXRepository returns. The counts are
 * read once in initView, so they reflect the repository's value when the screen is created and are
 * not refreshed while it stays open. onClick dispatches on the tapped view's id to pick the screen
 * to start.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class MailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only zan_comment and the count labels are bound by annotation; the other four rows are
     * looked up with findViewById in initView, so both binding styles must match the layout ids.
     */
    @ViewInject(id = R.id.zan_comment)
    private RelativeLayout zan_comment;
    private RelativeLayout collect;
    private RelativeLayout follow;
    private RelativeLayout sekk_dish;
    private RelativeLayout notification;

    @ViewInject(id = R.id.tv_zan_count)
    private TextView tv_zan_count;

    @ViewInject(id = R.id.tv_collect_count)
    private TextView tv_collect_count;

    @ViewInject(id = R.id.tv_follow_count)
    private TextView tv_follow_count;

    @ViewInject(id = R.id.tv_notification_count)
    private TextView tv_notification_count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mail_activity);

        initView();

    }

    private void initView() {
        collect = (RelativeLayout) findViewById(R.id.collect);
        collect.setOnClickListener(this);

        follow = (RelativeLayout) findViewById(R.id.follow);
        follow.setOnClickListener(this);

        sekk_dish = (RelativeLayout) findViewById(R.id.seek_dish);
        sekk_dish.setOnClickListener(this);

        notification = (RelativeLayout) findViewById(R.id.notification);
        notification.setOnClickListener(this);

        zan_comment.setOnClickListener(this);


        // A null bean blanks all four counts below.
        TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();

        // A count appears only when it is non-zero, so 0 shows an empty label rather than "0". The
        // "" + value string is never empty for a number, so the non-zero test is what decides.
        if (exBean != null && !TextUtils.isEmpty("" + exBean.frlc) && exBean.frlc != 0) {
            tv_zan_count.setText("" + exBean.frlc);
        } else {
            tv_zan_count.setText("");
        }

        if (exBean != null && !TextUtils.isEmpty("" + exBean.cc) && exBean.cc != 0) {
            tv_collect_count.setText("" + exBean.cc);
        } else {
            tv_collect_count.setText("");
        }

        if (exBean != null && !TextUtils.isEmpty("" + exBean.fc) && exBean.fc != 0) {
            tv_follow_count.setText("" + exBean.fc);
        } else {
            tv_follow_count.setText("");
        }

        if (exBean != null && !TextUtils.isEmpty("" + exBean.oc) && exBean.oc != 0) {
            tv_notification_count.setText("" + exBean.oc);
        } else {
            tv_notification_count.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every case starts its screen without extras and keeps this hub on the back stack, so
            // Back returns here; the counts are not re-read on return.
            case R.id.zan_comment: {
                this.startActivity(new Intent(this.activityContext, MesssagesListActivity.class));


            }
            break;

            case R.id.collect:
                this.startActivity(new Intent(this.activityContext, MailCollectActivity.class));
                break;

            case R.id.follow:
                this.startActivity(new Intent(this.activityContext, MailFollowActivity.class));
                break;

            case R.id.seek_dish:
                this.startActivity(new Intent(this.activityContext, MailSeekRecipectActivity.class));
                break;

            case R.id.notification:
                this.startActivity(new Intent(this.activityContext, MailOfficialActivity.class));
                break;

            // Only the five rows register this listener, so any other id does nothing.
            default:
                break;
        }
    }
}

/*
 * Shows a mailbox menu of five rows: likes and comments, collections, follows, recipe requests and
 * notifications. Each row opens its own activity through the shared onClick. Four of the rows show
 * a count from the TogetherEXBean held by TogetherEXRepository, and seek_dish shows none. Counts
 * are read once in initView, so they reflect the repository as of view creation. newInstance
 * returns one cached instance until onDestroy clears it.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.ui.MailCollectActivity;
import com.ixtanix.together.ui.MailFollowActivity;
import com.ixtanix.together.ui.MailOfficialActivity;
import com.ixtanix.together.ui.MailSeekRecipectActivity;
import com.ixtanix.together.ui.MesssagesListActivity;

public class MailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Public static cache used by newInstance; onDestroy nulls it only when this instance is the
     * cached one.
     */
    public static MailFragment mailFragment;

    public MailFragment() {

    }

    public static MailFragment newInstance() {
        if (mailFragment == null) {
            mailFragment = new MailFragment();
        }
        return mailFragment;
    }

    @Override
    public void showFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mailFragment == this) {
            mailFragment = null;
        }
    }

    private View rootView;
    private RelativeLayout zan_comment, follow, collect, sekk_dish, notification;
    private TextView tv_zan_count, tv_follow_count, tv_collect_count, tv_notification_count;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_mail_activity, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        collect = (RelativeLayout) rootView.findViewById(R.id.collect);
        collect.setOnClickListener(this);
        follow = (RelativeLayout) rootView.findViewById(R.id.follow);
        follow.setOnClickListener(this);
        sekk_dish = (RelativeLayout) rootView.findViewById(R.id.seek_dish);
        sekk_dish.setOnClickListener(this);
        notification = (RelativeLayout) rootView.findViewById(R.id.notification);
        notification.setOnClickListener(this);
        zan_comment = (RelativeLayout) rootView.findViewById(R.id.zan_comment);
        zan_comment.setOnClickListener(this);
        tv_zan_count = (TextView) rootView.findViewById(R.id.tv_zan_count);
        tv_collect_count = (TextView) rootView.findViewById(R.id.tv_collect_count);
        tv_follow_count = (TextView) rootView.findViewById(R.id.tv_follow_count);
        tv_notification_count = (TextView) rootView.findViewById(R.id.tv_notification_count);
        TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        // frlc feeds the likes-and-comments row, cc collections, fc follows and oc notifications.
        // A count shows only when the bean exists and the value is nonzero: frlc 5 shows "5",
        // while 0 or a missing bean leaves the label blank rather than showing zero.
        if (exBean != null && !TextUtils.isEmpty(exBean.frlc + "") && exBean.frlc != 0) {
            tv_zan_count.setText(exBean.frlc + "");
        } else {
            tv_zan_count.setText("");
        }
        if (exBean != null && !TextUtils.isEmpty(exBean.cc + "") && exBean.cc != 0) {
            tv_collect_count.setText(exBean.cc + "");
        } else {
            tv_collect_count.setText("");
        }
        if (exBean != null && !TextUtils.isEmpty(exBean.fc + "") && exBean.fc != 0) {
            tv_follow_count.setText(exBean.fc + "");
        } else {
            tv_follow_count.setText("");
        }
        if (exBean != null && !TextUtils.isEmpty(exBean.oc + "") && exBean.oc != 0) {
            tv_notification_count.setText(exBean.oc + "");
        } else {
            tv_notification_count.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        // All five rows share this listener and are told apart by view id; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.zan_comment://点赞和评论
                startActivity(new Intent(getActivity(), MesssagesListActivity.class));
                break;
            case R.id.collect://我的收藏
                startActivity(new Intent(getActivity(), MailCollectActivity.class));
                break;
            case R.id.follow://关注
                startActivity(new Intent(getActivity(), MailFollowActivity.class));
                break;
            case R.id.seek_dish://求菜谱
                startActivity(new Intent(getActivity(), MailSeekRecipectActivity.class));
                break;
            case R.id.notification://通知
                startActivity(new Intent(getActivity(), MailOfficialActivity.class));
                break;
            default:
                break;
        }
    }
}

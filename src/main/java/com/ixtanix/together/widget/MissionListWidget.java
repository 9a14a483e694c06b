/*
 * Shows two missions side by side, each with an icon, title, condition, a current/count tally and
 * a status. Each mission's status comes from comparing its timestamp with its start and end dates:
 * ended, not started, or in progress with a progress bar. Clicking a half opens
 * MissionDetailActivity with that mission under the extra "mission". A null right mission hides
 * the right half; the left mission has no null check.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MissionBean;
import com.ixtanix.together.new_ui.MissionDetailActivity;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

/**
 * 任务列表
 */
public class MissionListWidget extends LinearLayout {
    private LinearLayout lay_left;
    private LinearLayout lay_right;
    private RoundedImageView img_photo1;
    private RoundedImageView img_photo2;
    private TextView tv_title1;
    private TextView tv_title2;
    private TextView tv_content1;
    private TextView tv_content2;
    private TextView tv_isEnd1;
    private TextView tv_unStart1;
    private TextView tv_unStart2;
    private TextView tv_isEnd2;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;
    private TextView tv_times1;
    private TextView tv_times2;

    public MissionListWidget(Context context) {
        super(context);
    }

    public MissionListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MissionListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        lay_left = (LinearLayout) findViewById(R.id.lay_left);
        lay_right = (LinearLayout) findViewById(R.id.lay_right);

        img_photo1 = (RoundedImageView) findViewById(R.id.img_mission_photo1);
        img_photo2 = (RoundedImageView) findViewById(R.id.img_mission_photo2);
        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_content1 = (TextView) findViewById(R.id.tv_content1);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);
        tv_isEnd1 = (TextView) findViewById(R.id.tv_isEnd1);
        tv_isEnd2 = (TextView) findViewById(R.id.tv_isEnd2);
        tv_unStart1 = (TextView) findViewById(R.id.tv_unStart1);
        tv_unStart2 = (TextView) findViewById(R.id.tv_unStart2);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        tv_times1 = (TextView) findViewById(R.id.tv_times1);
        tv_times2 = (TextView) findViewById(R.id.tv_times2);
    }

    /**
     * mission1 is read without a null check, so callers must pass a non-null left mission;
     * mission2 may be null.
     */
    public void refreshView(final Activity activity, final MissionBean mission1, final MissionBean mission2) {
        // 右边的任务
        if (mission2 == null) {
            // INVISIBLE keeps the right half's space, so the left half keeps its width when the
            // row holds only one mission.
            lay_right.setVisibility(View.INVISIBLE);
        } else {
            lay_right.setVisibility(View.VISIBLE);
            // The image is loaded only when an icon is set; otherwise img_photo2 keeps whatever it
            // showed before.
            if (!StringUtils.isEmpty(mission2.icon))
                GlideUtil.loadImageView(App.app, mission2.icon, img_photo2);
            tv_title2.setText(mission2.title);
            tv_content2.setText(mission2.condition);
            // The tally reads as current/count followed by 次, for example 3/10次.
            tv_times2.setText(mission2.current + "/" + mission2.count + "次");
            // Max is set before progress because ProgressBar clamps progress to its max. With the
            // default max of 100, setting progress 150 first would leave it at 100 even after max
            // becomes 200.
            progressBar2.setMax(mission2.count);
            progressBar2.setProgress(mission2.current);
            Logger.d("timestamp", StringUtils.toInt(FormatNum.getDateTomillisecond(mission2.timestamp),0)+"");
            // Each date goes through FormatNum.getDateTomillisecond and StringUtils.toLong before
            // the comparison. The ended check wins first, then not started. With timestamp 2000,
            // start 1000 and end 3000, neither holds, so the bar shows.
            if (StringUtils.toLong(FormatNum.getDateTomillisecond(mission2.timestamp)) > StringUtils.toLong(FormatNum.getDateTomillisecond(mission2.end_date))) {
                tv_isEnd2.setVisibility(View.VISIBLE);
                tv_unStart2.setVisibility(View.GONE);
                progressBar2.setVisibility(View.GONE);
            } else if (StringUtils.toLong(FormatNum.getDateTomillisecond(mission2.start_date)) > StringUtils.toLong(FormatNum.getDateTomillisecond(mission2.timestamp))) {
                tv_isEnd2.setVisibility(View.GONE);
                tv_unStart2.setVisibility(View.VISIBLE);
                progressBar2.setVisibility(View.GONE);
            } else {
                tv_isEnd2.setVisibility(View.GONE);
                tv_unStart2.setVisibility(View.GONE);
                progressBar2.setVisibility(View.VISIBLE);
            }

            // The listener is set on each refresh with the current mission, replacing any earlier
            // one.
            lay_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, MissionDetailActivity.class).putExtra("mission", mission2));
                }
            });
        }
        // 左边的任务
        if (!StringUtils.isEmpty(mission1.icon))
            GlideUtil.loadImageView(App.app, mission1.icon, img_photo1);
        tv_title1.setText(mission1.title);
        tv_content1.setText(mission1.condition);
        tv_times1.setText(mission1.current + "/" + mission1.count + "次");
        progressBar1.setMax(mission1.count);
        progressBar1.setProgress(mission1.current);
        // Same three-way status choice as the right half, applied to mission1, with the same
        // max-before-progress order above.
        if (StringUtils.toLong(FormatNum.getDateTomillisecond(mission1.timestamp)) > StringUtils.toLong(FormatNum.getDateTomillisecond(mission1.end_date))) {
            tv_isEnd1.setVisibility(View.VISIBLE);
            tv_unStart1.setVisibility(View.GONE);
            progressBar1.setVisibility(View.GONE);
        } else if (StringUtils.toLong(FormatNum.getDateTomillisecond(mission1.start_date)) > StringUtils.toLong(FormatNum.getDateTomillisecond(mission1.timestamp))) {
            tv_isEnd1.setVisibility(View.GONE);
            tv_unStart1.setVisibility(View.VISIBLE);
            progressBar1.setVisibility(View.GONE);
        } else {
            tv_isEnd1.setVisibility(View.GONE);
            tv_unStart1.setVisibility(View.GONE);
            progressBar1.setVisibility(View.VISIBLE);
        }

        // The left half's listener is reset on every refresh, so it always opens the mission most
        // recently bound.
        lay_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, MissionDetailActivity.class).putExtra("mission", mission1));
            }
        });
    }

}

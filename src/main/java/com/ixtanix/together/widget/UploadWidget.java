/*
 * A full-screen RelativeLayout overlay that offers five upload buttons and forwards each tap to
 * one OnUploadClickListener, while showView and hideView slide an inner animation root in and out.
 * onFinishInflate finds the child views by id and wires their click handlers, so the layout must
 * hold every id it asks for. Tapping the overlay itself or the cancel row calls hideView. The
 * animationing flag is set when an animation starts and cleared when it ends, and show or hide
 * requests made while it is set are dropped. hideView makes the widget GONE only after its out
 * animation ends.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.together.R;
import com.ixtanix.together.util.FormatNum;

public class UploadWidget extends RelativeLayout {

    public UploadWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UploadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadWidget(Context context) {
        super(context);
    }

    /**
     * Child views found in onFinishInflate; they stay null until inflation finishes, so showView,
     * hideView and the buttons can't be used before then.
     */
    private View vUploadRecipe;
    private View vUploadDish;
    private View vUploadFeed;
    private View vUploadHelp;
    private View vUploadGang;
    private LinearLayout upload_cancel;
    /**
     * Only this inner view is animated; the widget itself just switches visibility around the
     * animations.
     */
    private View animationRoot;
    private TextView tv_date,tv_day,tv_week;

    /**
     * 上传菜品、菜谱、求助事件的接口
     */
    public interface OnUploadClickListener {

        void uploadRecipe();

        void uploadDish();

        void uploadFeed();

        void uploadHelp();

        void uploadGang();
    }

    /**
     * One listener at a time; taps made while it is null are ignored by the null checks below.
     */
    private OnUploadClickListener listener;

    /**
     * True from an animation's start to its end, so a second show or hide can't start on top of a
     * running one.
     */
    private boolean animationing = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taps that miss every button reach this handler, so tapping the backdrop closes the
        // overlay.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UploadWidget.this.hideView();
            }
        });
        vUploadRecipe = findViewById(R.id.upload_recipe);
        vUploadDish = findViewById(R.id.upload_dish);
        vUploadFeed = findViewById(R.id.upload_trends);
        vUploadHelp = findViewById(R.id.upload_help);
        vUploadGang = findViewById(R.id.upload_clubs);
        upload_cancel = (LinearLayout) findViewById(R.id.upload_cancel);


        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_week = (TextView) findViewById(R.id.tv_week);

        // The labels are filled from FormatNum.StringData: tv_day from index 2, tv_week from index
        // 3, and tv_date joins index 1 and index 0 with a slash.
        tv_day.setText(FormatNum.StringData(2));
        tv_date.setText(FormatNum.StringData(1)+"/"+FormatNum.StringData(0));
        tv_week.setText(FormatNum.StringData(3));

        vUploadRecipe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.uploadRecipe();
                }
            }
        });

        vUploadDish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.uploadDish();
                }
            }
        });


        vUploadFeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.uploadFeed();
                }
            }
        });


        vUploadHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.uploadHelp();
                }
            }
        });

        vUploadGang.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.uploadGang();
                }
            }
        });

        upload_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadWidget.this.hideView();
            }
        });
        // showView and hideView animate this view, so they need onFinishInflate to have run first.
        animationRoot = findViewById(R.id.animation_root);
    }

    /**
     * 隐藏
     */
    public void hideView() {
        if (!animationing) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.upload_out);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    animationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    animationing = false;
                    // GONE is set only after the out animation ends, so the animation stays
                    // visible while it plays.
                    UploadWidget.this.setVisibility(GONE);
                }
            });
            animationRoot.startAnimation(animation);
        }
    }

    public void showView() {
        if (!animationing) {
            // The widget is made visible before the animation starts, because a GONE view would
            // not draw the animation.
            UploadWidget.this.setVisibility(VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.upload_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    animationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    animationing = false;
                }
            });
            animationRoot.startAnimation(animation);
        }
    }

    /**
     * 设置上传按钮的点击事件
     *
     * @param listener
     */
    public void setOnUploadClickListener(OnUploadClickListener listener) {
        // Replaces any earlier listener; passing null makes the buttons do nothing.
        this.listener = listener;
    }
}

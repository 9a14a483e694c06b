/*
 * Runs a bottom panel with a wheel for picking a category and reports the chosen wheel index
 * through OnClickInterface.result when OK is tapped. refreshView fills the wheel with a fixed
 * first label followed by each category's n value, so index 0 is that label and index i is
 * categories[i-1]. A wheel change listener keeps position in step with the wheel. show and hide
 * play slide-in and slide-out animations on the inner root. An animationing flag keeps a new
 * animation from starting while one is running. Cancel, OK and taps on the widget's own area all
 * end in hide.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.listener.OnClickInterface;

import java.util.ArrayList;

public class SelectTypeWidget extends LinearLayout {
    private View animationRoot;
    private Button btn_cancel;
    private Button btn_ok;
    private AbstractWheel wheel_type;
    /**
     * Last index reported by the wheel's change listener; 0 means the fixed first label.
     */
    private int position = 0;
    private OnClickInterface onClickInterface;
    /**
     * Set true when a show or hide animation starts and false when it ends; show and hide do
     * nothing while it is true.
     */
    private boolean animationing;
    private ArrayList<CategoryBean> categories;

    public SelectTypeWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectTypeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectTypeWidget(Context context) {
        super(context);
    }

    public void setListener(OnClickInterface listener) {
        this.onClickInterface = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationRoot = findViewById(R.id.animation_root);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        wheel_type = (AbstractWheel) findViewById(R.id.wheel_types);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs setListener to have been called first. The value is the wheel index, so a
                // category is categories.get(position - 1) when position is 1 or more.
                onClickInterface.result(position);
                hide();
            }
        });
        // A tap on the widget itself, outside the panel's own clickable children, dismisses it
        // like Cancel.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The wheel shows 4 rows at once.
        wheel_type.setVisibleItems(4);
        wheel_type.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                position = newValue;
            }
        });
    }

    public void refreshView(ArrayList<CategoryBean> categories) {
        this.categories = categories;
        // One more slot than there are categories holds the fixed label at index 0. Example:
        // categories [A, B] give [label, A, B], and picking B reports position 2, which is
        // categories.get(1).
        String[] types = new String[categories.size() + 1];
        for (int i = 0; i < categories.size() + 1; i++) {
            if (i == 0) {
            	types[0] = "全部";
            } else {
                types[i] = categories.get(i - 1).n;
            }
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(),
                R.layout.wheel_text_item, R.id.text, types);
        adapter.setTextSize(18);
        adapter.setEmptyItemResource(R.layout.wheel_text_item);
        wheel_type.setViewAdapter(adapter);
        // The wheel starts on the fixed first label each time the list is refilled.
        wheel_type.setCurrentItem(0);
    }
    
    public void refreshView2(ArrayList<CategoryBean> categories) {
        this.categories = categories;
        // Builds the same label list as refreshView, with the fixed label first and then each
        // category's n value, and resets the wheel to index 0.
        String[] types = new String[categories.size() + 1];
        for (int i = 0; i < categories.size() + 1; i++) {
            if (i == 0) {
            	types[0] = "全部";
            } else {
                types[i] = categories.get(i - 1).n;
            }
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(),
                R.layout.wheel_text_item, R.id.text, types);
        adapter.setTextSize(18);
        adapter.setEmptyItemResource(R.layout.wheel_text_item);
        wheel_type.setViewAdapter(adapter);
        wheel_type.setCurrentItem(0);
    }

    public void show() {
        if (!animationing) {
            // The widget becomes visible before the animation starts, so the panel slides in from
            // the bottom with an overshoot.
            setVisibility(View.VISIBLE);
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                    android.R.anim.overshoot_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animationing = false;
                    Logger.e("onAnimationEnd : ");
                }
            });
            Logger.e("startAnimation : ");
            animationRoot.startAnimation(ani);
        }
    }

    public void hide() {
        if (!animationing) {
            // The panel slides out with an anticipate curve, and the widget becomes GONE only when
            // the animation ends, so the slide stays visible until then.
            Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
            ani.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                    android.R.anim.anticipate_interpolator));
            ani.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animationing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                    animationing = false;
                }
            });
            animationRoot.startAnimation(ani);
        }
    }

}

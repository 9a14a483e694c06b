/*
 * Shows a paged set of recipes for one cid in a ClipViewPager, with a "current/total" counter. The
 * cid and title come either from a VIEW Intent's URI query parameters "id" and "title" or from the
 * "cid" and "title" extras. onCreate finishes with an error toast when no cid is found. Otherwise
 * getData calls getTotalItems once, appends the result to recipeBeans, and initView wires the
 * pager, adapter and counter.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.RecipeTotalItemAdapter;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.bean.RecipeTotalBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.ScalePageTransformer;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.ClipViewPager;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class RecipeTotalActivity extends BaseActivity {

    /**
     * Filled once by getData and then handed to the adapter, which reads from this same list.
     */
    private ArrayList<RecipeSimpleBean> recipeBeans = new ArrayList<RecipeSimpleBean>();
    private Protocol protocol;
    private Handler handler = new Handler();
    private String title;
    private String cid;
    @ViewInject(id = R.id.viewpager)
    private ClipViewPager mViewPager;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_count)
    private TextView tv_count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_total);
        // Views and the request are only set up when initIntentData found a cid; otherwise the
        // activity closes straight away.
        if (!initIntentData()) {
            TogetherCommon.showToast(activityContext, R.string.error, 0);
            finish();
        } else {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            tv_title.setText(title);

            getData();
        }


    }

    /**
     * Returns true only when a non-empty cid was found; title may still be null. For a VIEW action
     * the URI is read, and getQueryParameter throws on an opaque URI, so the exception is logged
     * and treated as a failure.
     */
    private boolean initIntentData() {
        Intent intent = getIntent();

        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri == null) return false;

                try {
                    this.cid = uri.getQueryParameter("id");
                    this.title = uri.getQueryParameter("title");
                    if (TextUtils.isEmpty(cid)) return false;
                } catch (Exception e) {
                    Logger.w(e);
                    return false;
                }

            } else {
                this.cid = intent.getStringExtra("cid");
                this.title = intent.getStringExtra("title");

                if (TextUtils.isEmpty(cid)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public void getData() {
        TogetherCommon.showProgress(activityContext);
        // The progress dialog shown just before is dismissed in both callbacks, but only while the
        // activity is alive.
        protocol = TogetherWebAPI.getTotalItems(App.app, 0, 100, cid);
        protocol.startTrans(new OnJsonProtocolResult(RecipeTotalBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            RecipeTotalBean feedsBean = (RecipeTotalBean) o;
                            // addAll appends, so the list holds exactly one response because
                            // getData runs only once from onCreate.
                            recipeBeans.addAll(feedsBean.is);
                            initView();
                        }
                    }

                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isDestroy) {
                        } else {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });
    }

    private void initView() {

        // The counter starts at the first page; with 4 items it shows "1/4".
        tv_count.setText("1/" + recipeBeans.size());

        mViewPager.setSpeedScroller(300);
        // The offscreen limit equals the item count, so every page is kept built once created.
        mViewPager.setOffscreenPageLimit(recipeBeans.size());
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        // Touches on the surrounding page_container are forwarded to the pager, so swipes outside
        // the pager's own bounds still turn pages.
        findViewById(R.id.page_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        RecipeTotalItemAdapter adapter = new RecipeTotalItemAdapter(activityContext, recipeBeans);
        mViewPager.setAdapter(adapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting index 2 of 4 shows "3/4".
                tv_count.setText((position + 1) + "/" + recipeBeans.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }
}

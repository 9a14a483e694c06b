/*
 * Hosts a club screen: a one-page ViewPager whose only page is a BangHomeActivity fragment, a
 * two-slot indicator strip, and a popup menu for writing a post or sharing the club. onCreate
 * takes the gang from the "bang" extra or, failing that, an id from "bangId", and then init wires
 * up the share widget, the indicator views and the pager. The share widget and the QQ share both
 * read the static gangBean on BangHomeActivity, not this activity's own field. The static
 * shareWidget is set in init and cleared in onDestroy only while it still refers to this
 * activity's view.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.ui.UploadFeedActivity;
import com.ixtanix.together.widget.ClubShareWidget;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

public class BangMainActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Read from the intent only when no GangBean was passed; it is handed to the fragment as its
     * "bangId" argument, so that argument is null whenever a bean was given.
     */
    private String gId;
    /**
     * Static so other code can reach the widget; it points at this activity's view until another
     * instance calls init or this activity is destroyed.
     */
    public static ClubShareWidget shareWidget;
    private GangBean gangBean;

    /**
     * Tencent SDK entry point created in onCreate and used by shareToQQ.
     */
    private Tencent mTencent;

    @ViewInject(id = R.id.img_show_pop)
    private ImageButton img_show_pop;

    private LinearLayout containerView;

    private TextView tv_title;

    private ViewPager viewPager;

    /**
     * Index of the selected page; onPageSelected updates it and the pager adapter's getItem reads
     * it to decide whether to highlight the first indicator.
     */
    int currentPosition = 0;//当前位置

    /**
     * One title per pager page, and its length is the page count, so the pager has a single page
     * and only index 0 is ever selected.
     */
    private final String[] TITLES = {"\u4ff1\u4e50\u90e8"};

    public static BangMainActivity newInstance(Context context) {
        BangMainActivity homeActivity = new BangMainActivity();
        return homeActivity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bang_main);
        gangBean = (GangBean) getIntent().getSerializableExtra("bang");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        if (gangBean == null) {
            gId = getIntent().getStringExtra("bangId");
            Logger.d("gId", "gid:" + gId);
        }
        init();
    }

    private void init() {
        // Reassigns the static reference to this activity's widget; the callback passed to
        // setActivity runs the QQ share, and the widget stays hidden until the popup's share entry
        // calls show.
        shareWidget = (ClubShareWidget) findViewById(R.id.share_widget);
        shareWidget.setDataBean(BangHomeActivity.gangBean);
        shareWidget.setActivity(this, 1, new OnClickInterface() {
            @Override
            public void result(Object object) {
                shareToQQ();
            }
        });
        shareWidget.setVisibility(View.GONE);
        img_show_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUpShowClub();
            }
        });

        tv_title = (TextView) findViewById(R.id.home2_tv_title);
        containerView = (LinearLayout) findViewById(R.id.navigation_container);
        // Makes sure the container has exactly two visible indicator items. Existing children are
        // reused and shown, missing ones are inflated (item1 for slot 0, item2 for the rest), and
        // extras are hidden. With three children the third becomes GONE; with none, two are
        // inflated.
        int childCount = 2;
        for (int i = 0; i < childCount; i++) {
            if (i < containerView.getChildCount()) {
                containerView.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                View indicatoreView;
                if (i == 0) {
                    indicatoreView = View.inflate(App.app, R.layout.v_navigation_item1, null);
                } else {
                    indicatoreView = View.inflate(App.app, R.layout.v_navigation_item2, null);
                }
                containerView.addView(indicatoreView);
            }
        }
        for (int i = containerView.getChildCount(); i > childCount; i--) {
            containerView.getChildAt(i - 1).setVisibility(View.GONE);
        }
        viewPager = (ViewPager) findViewById(R.id.home2_viewPager);
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(myPagerAdapter);
        // Converts 4 dp to pixels for the current screen, e.g. 12 pixels at a density of 3.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, this.getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Indexing TITLES relies on the pager holding one page, so position is always 0
                // here.
                tv_title.setText(TITLES[position]);
                currentPosition = position;
                // The selected slot gets its highlighted icon (qhd_h for slot 0, ss_h otherwise)
                // and every other slot gets its plain one.
                for (int i = 0; i < containerView.getChildCount(); i++) {
                    if (i == position) {
                        if (i == 0) {
                            ImageView imageView = ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image));
                            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.qhd_h));
                        } else {
                            ImageView imageView = ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image));
                            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ss_h));
                        }
                    } else {
                        if (i == 0) {
                            ImageView imageView = ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image));
                            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.qhd));
                        } else {
                            ImageView imageView = ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image));
                            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ss));
                        }

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the QQ share request from BangHomeActivity's static gangBean, so that bean must be
     * set before a share is triggered; the target URL ends in the gang id.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", BangHomeActivity.gangBean.name);
        params.putString("summary", BangHomeActivity.gangBean.desc);
        params.putString("targetUrl", "http://m.sample-app.example/group/view?id=" + BangHomeActivity.gangBean.id);
        params.putString("imageUrl", BangHomeActivity.gangBean.logo);
        params.putString("appName", "示例应用");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * Receives the QQ share outcome; all three callbacks are empty, so success, error and cancel
     * are treated alike.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    private void popUpShowClub() {
        View contentView = LayoutInflater.from(activityContext).inflate(R.layout.pop_drop_down, null);
        // The final true makes the popup focusable, which, together with the transparent
        // background set below, lets a tap outside dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        TextView tv_writeSomething = (TextView) contentView.findViewById(R.id.pop_write_something);
        tv_writeSomething.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Writing a post requires a logged-in user; otherwise the base activity's login
                // prompt is shown with the need_login message.
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    jumpToUploadFeed(3);
                } else {
                    BangMainActivity.this.onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        TextView tv_share_club = (TextView) contentView.findViewById(R.id.pop_share_club);
        tv_share_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Records a share analytics event and refreshes the widget's bean from
                // BangHomeActivity before showing it.
                MobclickAgent.onEvent(activityContext, "shareContent", "group");
                shareWidget.setDataBean(BangHomeActivity.gangBean);
                shareWidget.show();
            }
        });
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PopupTouch", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.bg_transparent));
        // Places the popup below the menu button, shifted up by 40 pixels so that it overlaps the
        // button.
        popupWindow.showAsDropDown(img_show_pop, 0, -40);
    }

    /**
     * Opens the post editor with the given feed_type; the popup passes 3.
     */
    public void jumpToUploadFeed(int type) {
        Intent it = new Intent(App.app, UploadFeedActivity.class);
        it.putExtra("feed_type", type);
        startActivity(it);
    }

    /**
     * Every view routed here finishes the activity; the view id is not checked.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this activity's widget, so a
        // newer instance that has already reassigned it keeps its own.
        if (shareWidget == findViewById(R.id.share_widget)) {
            shareWidget = null;
        }
        super.onDestroy();
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Also sets the header title whenever the pager asks for a page title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            tv_title.setText(TITLES[position]);
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Highlights the first indicator when the pager builds a page while slot 0 is current,
            // since onPageSelected is not called for the initial page.
            if (currentPosition == 0) {
                ImageView imageView = ((ImageView) containerView.getChildAt(0).findViewById(R.id.navigation_item_image));
                imageView.setImageDrawable(getResources().getDrawable(R.mipmap.qhd_h));
            }
            // Only position 0 gets a fragment, carrying gId as "bangId"; getCount returns 1, so no
            // other position is requested.
            BangHomeActivity fragment = null;
            if (position == 0) {
                fragment = new BangHomeActivity();
                Bundle bundle = new Bundle();
                bundle.putString("bangId", gId);
                fragment.setArguments(bundle);
            }
            return fragment;
        }


    }

}

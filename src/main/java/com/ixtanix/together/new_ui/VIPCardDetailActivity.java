/*
 * Shows two tabbed pages of VIPCardListFragment in a ViewPager, with a PagerSlidingTabStrip to
 * switch between them. Page 0 is built with the argument "2" and page 1 with "1". The pager asks
 * its parent not to intercept touches, so a swipe stays with the pager when it sits inside another
 * view that scrolls.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.widget.PagerSlidingTabStrip;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class VIPCardDetailActivity extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private ViewPager viewPager;
    /**
     * Tab titles. Their count sets the adapter's page count, so a new title needs a matching
     * branch in getItem.
     */
    private final String[] TITLES = {"金额", "积分"};

    @ViewInject(id = R.id.btn_search)
    private ImageButton btn_search;

    /**
     * Holds the fragments that getItem last created, one slot for each page.
     */
    private Fragment[] fragment = new Fragment[2];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vipcardlist);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.feed_tabWidget);
        viewPager = (ViewPager) findViewById(R.id.home2_viewPager);
        initView();
    }

    private void initView() {
        // The button held in btn_search closes this screen.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
                getSupportFragmentManager());
        // The limit of 3 is above the two pages, so both fragments stay alive once they have been
        // created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(myPagerAdapter);
        // 4 dp converted to pixels and truncated by the cast; at a density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the pager still handle the event after it has told its
                // parent not to intercept it.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Repeats the request on every scroll step, so the parent keeps out for the whole
                // swipe.
                viewPager.getParent()
                        .requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabs.setViewPager(viewPager);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * FragmentPagerAdapter calls getItem only when the fragment for a position is not yet in
         * the fragment manager. getCount is 2, so the null branch is never requested.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // Page 0 passes "2", the same string that VIPCardActivity's record request sends.
                fragment[0] = VIPCardListFragment.newInstance(
                        activityContext, "2");
                return fragment[0];
            } else if (position == 1) {
                fragment[1] = VIPCardListFragment.newInstance(
                        activityContext, "1");
                return fragment[1];
            }
            return null;
        }
    }
}

/*
 * Runs a five-page swipeable intro. A ViewPager shows one LinkFragment per page, a row of dot
 * indicators mirrors the selected page, and a button appears on the last page to leave for
 * HomeActivity. The adapter's count of 5, the indicator loop bound of 5 and the last-page check of
 * 4 must change together. currentPosition is written by the page listener and read once in
 * initView to pick the first focused dot.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.LinkFragment;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class LinkPageActivity extends BaseActivity {
    @ViewInject(id = R.id.link_viewPager)
    ViewPager viewPager;

    @ViewInject(id = R.id.navigation_container)
    LinearLayout containerView;

    @ViewInject(id = R.id.link_btn)
    Button btn;

    /**
     * Index of the selected page; it starts at 0, matching the page a new ViewPager shows first.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_link_page);

        initView();
    }

    private void initView(){
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        // Make sure there are exactly five visible page indicators
        for (int i = 0; i < 5; i++) {
            // Children already in the layout are reused and made visible, and only the shortfall
            // is inflated, so a layout holding 2 dots gets 3 more.
            if (i < containerView.getChildCount()) {
                View indicatoreView = containerView.getChildAt(i);
                indicatoreView.setVisibility(View.VISIBLE);
            } else {
                View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
                containerView.addView(indicatoreView);
            }
        }

        // Walks from the last child down to index 5, hiding every dot past the fifth; with 7
        // children it hides indices 6 and 5, and with 5 or fewer it does nothing.
        for (int i = containerView.getChildCount(); i > 5; i--) {
            containerView.getChildAt(i - 1).setVisibility(View.GONE);
        }

        // No page-selected event fires for the initial page, so the first dot is focused here by
        // hand.
        if (currentPosition == 0) {
            ((ImageView) containerView.getChildAt(0).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes the intro from the back stack, so Back from HomeActivity does not
                // return here.
                Intent intent = new Intent(activityContext, HomeActivity.class);
                startActivity(intent);
                finish();

            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Resets every child, hidden extras included, so exactly one dot holds the focus
                // image; position 2 focuses child 2 and clears the rest.
                for (int i = 0; i < containerView.getChildCount(); i++) {
                    if (i == position) {
                        ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                    } else {
                        ((ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_normal));

                    }
                }

                // Index 4 is the last of the five pages, so the button shows only there and hides
                // again when the user swipes back.
                if (position == 4) {
                    btn.setVisibility(View.VISIBLE);
                }else {
                    btn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Pages carry no title; the dot row is their only label.
            return "";
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its index in the "position" argument; passing it through setArguments
            // rather than a constructor lets the framework recreate the fragment with the same
            // value.
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            LinkFragment fragment = new LinkFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}

package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.widget.PagerSlidingTabStrip;

/**
 * The community tab of HomeActivity (slot 2), a fragment despite its name: the social feed
 * (Home_DT) and the articles (InformationFragment) on two pages.
 */
public class NewHomeActivity extends BaseFragment {
    private final String[] TITLES = {"八卦圈", "资讯"};
    private ViewPager viewPager;
    /**
     * showInformation may come before the view exists; the page is then chosen once it does.
     */
    private boolean isShowInformation = false;

    @Override
    public void showFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_new_home, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? Home_DT.newInstance(getActivity(), 0) : InformationFragment.newInstance(getActivity());
            }
        });
        ((PagerSlidingTabStrip) rootView.findViewById(R.id.tabs)).setViewPager(viewPager);
        if (isShowInformation) {
            isShowInformation = false;
            viewPager.setCurrentItem(1);
        }
        return rootView;
    }

    /**
     * Turns to the articles page.
     */
    public void showInformation() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        } else {
            isShowInformation = true;
        }
    }
}

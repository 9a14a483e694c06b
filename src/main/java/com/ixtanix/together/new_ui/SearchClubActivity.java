/*
 * Hosts a one-page ViewPager showing a SearchBangFragment that runs a keyword search. The keyword
 * comes from the launching intent's "search_key" extra, is shown as the action bar title, and is
 * passed to the fragment together with typeId "0", which selects keyword mode.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class SearchClubActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The length of this array sets the page count, so there is one page.
     */
    private final String[] TITLES = {"搜索"};
    private String keyWords;
    private SearchBangFragment fragment;

    @ViewInject(id = R.id.search_viewPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_club);
        keyWords = getIntent().getStringExtra("search_key");
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle(keyWords);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        finish();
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

        @Override
        public Fragment getItem(int position) {
            fragment = new SearchBangFragment();
            Bundle bundle = new Bundle();
            bundle.putString("typeId", "0");
            bundle.putString("keyWords", keyWords);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}

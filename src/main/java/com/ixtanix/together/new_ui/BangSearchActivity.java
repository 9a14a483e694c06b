/*
 * Hosts a ViewPager whose only page is a Bang_search fragment. The TITLES array sets both the
 * number of pages and their titles.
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

public class BangSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Its length is the page count and its entries are the page titles, so one entry gives one
	 * page.
	 */
	private final String[] TITLES = { "搜索"};
	private ViewPager viewPager;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search_bang);
		initFragment();
	}
	private void initFragment() {
		viewPager = (ViewPager) findViewById(R.id.home2_viewPager);
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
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
				// Builds a new Bang_search for any position; FragmentPagerAdapter only asks when
				// it holds no fragment for that position.
				return Bang_search.newInstance(BangSearchActivity.this);

		}
	}

	@Override
	public void onClick(View v) {
		// Any view that sends its clicks here closes the screen.
		finish();
	}
}

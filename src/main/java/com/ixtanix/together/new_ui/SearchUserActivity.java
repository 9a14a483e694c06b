/*
 * Shows search results for the term passed in the "search_key" extra, using it as the action bar
 * title and handing it to a single SearchAllFragment page inside the view pager.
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

public class SearchUserActivity extends
		BaseActivity implements View.OnClickListener {

	private SearchAllFragment fragment;

	private String keyWords;

	@ViewInject(id = R.id.search_viewPager)
	private ViewPager viewPager;

	private final String[] TITLES = { "搜索" };

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search_club);
		keyWords = getIntent().getStringExtra("search_key");
		if(getSupportActionBar()!=null){
			getSupportActionBar().setTitle(keyWords);
		}
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
	}

	/**
	 * Any click routed to this listener closes the activity.
	 */
	@Override
	public void onClick(View v) {
		this.finish();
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
		 * Builds the page's fragment with typeId "0" and the search term as arguments; there is
		 * one page because TITLES has one entry.
		 */
		@Override
		public Fragment getItem(int position) {
			fragment = new SearchAllFragment();
			Bundle b = new Bundle();
			b.putString("typeId", "0");
			b.putString("keyWords", keyWords);

			fragment.setArguments(b);
			return fragment;
		}
	}
}

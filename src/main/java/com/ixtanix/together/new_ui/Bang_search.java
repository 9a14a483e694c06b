/*
 * Builds a home search screen of swipeable tabs: a leading "全部" tab plus one tab per tag. initView
 * picks the tag list, either the user's stored tags or, for a logged-out user with none, the
 * recommend string array, and fills TITLES from it. The inner adapter reads TITLES for the page
 * count and titles. It reads tags again to give each page's SearchBangFragment its typeId, so both
 * fields must be set before the adapter is attached.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanix.bean.Tag;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.widget.PagerSlidingTabStrip;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * 
 * 首页搜索
 *
 */
public class Bang_search extends BaseFragment {
	private View view;
	private ArrayList<Tag> tags;
	private PagerSlidingTabStrip tabStrip;
	private MyPagerAdapter myPagerAdapter;
	private ViewPager viewPager;
	/**
	 * Holds only the page fragment most recently built by getItem.
	 */
	private SearchBangFragment fragment;
	private String[] TITLES;
	
	@Override
	public void showFragment() {}
	
	public static Bang_search newInstance(Context context){
		Bang_search home_search = new Bang_search();
		return home_search;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.f_home_search, null);
		initView();
		return view;
	}
	
	private void initView(){
		tags = UserInfoInstance.getInstance(getActivity()).getTags();
		
		// Recommended tags get ids "1" to "n" by position, so a three-item array gives ids "1",
		// "2" and "3". A logged-in user with no stored tags skips this and ends up with just the
		// "全部" tab.
		if(tags == null && !UserInfoInstance.getInstance(getActivity()).hasLogin()){
			tags = new ArrayList<Tag>();
			String[] arr = getResources().getStringArray(R.array.recommend);
			TITLES = new String[arr.length];
			for(int i = 0; i < arr.length; i++){
				Tag tag = new Tag();
				tag.id = ""+(i+1);
				tag.tn = arr[i];
				tags.add(tag);
			}
		}
		if(tags != null){
			// Slot 0 is the all tab, so title i comes from tag i-1, and three tags give four
			// titles.
			TITLES = new String[tags.size() + 1];
			for(int i = 0; i < (tags.size() + 1); i++){
				if(i == 0){
					TITLES[0] = "全部";
				}else{
					TITLES[i] = tags.get(i - 1).tn;
				}
			}
		}else{
			TITLES = new String[]{"全部"};
		}
		
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.search_tabWidget);
		viewPager = (ViewPager) view.findViewById(R.id.search_viewPager);
		myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
		// Converts 4 dp to pixels for the current screen, for example 8 px at a density of 2.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		tabStrip.setViewPager(viewPager);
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
			// FragmentPagerAdapter calls this only when no fragment exists yet for a position.
			// Position 0 gets typeId "0" for all tags, and position p > 0 gets the id of
			// tags[p-1].
			fragment = new SearchBangFragment();
			Bundle bundle = new Bundle();
			if(tags != null){
				if(position == 0){
					bundle.putString("typeId", "0");
				}else
					bundle.putString("typeId", tags.get(position-1).id);
			}else{
				bundle.putString("typeId", "0");
			}
			fragment.setArguments(bundle);
			return fragment;
		}
	}
}

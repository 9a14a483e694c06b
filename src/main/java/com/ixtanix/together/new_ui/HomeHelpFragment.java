/*
 * Shows a two-tab pager of HomeGroupFragment pages under a category filter button, and passes each
 * choice made in the shared HomeActivity.typeWidget to a page as an index. init wires the views.
 * The adapter records every instantiated page in the fragment array, and the filter button,
 * page-change listener and activity-result forwarding read pages back from that array by index.
 * The category list comes from HomeGroupFragment.bean when it has entries, otherwise from
 * CategorysRepository. When the fragment is hidden or not visible to the user, it pauses the web
 * view held by NearTeachingFragment's static holder.
 */
package com.ixtanix.together.new_ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.respository.CategorysRepository;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.HomeGroupFragment;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.ui.UploadFeedActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.PagerSlidingTabStrip;

import org.greenrobot.eventbus.EventBus;

public class HomeHelpFragment extends BaseFragment {


	private View rootView;
	private Context context;


	private ViewPager viewPager;
	private PagerSlidingTabStrip tabs;

	private ImageButton btn_search;
	private TextView btn_showPop;


	private MyPagerAdapter adapter;


	/**
	 * Tab titles; their count sets both getCount and the size of the fragment array.
	 */
	private final String[] TITLES = { "在线求助", "我的求助" };

	/**
	 * Index of the last selected page, set in onPageSelected and 0 until the user changes page; it
	 * picks the fragment slot in the filter callback and in onActivityResult.
	 */
	int currentPosition = 0;

	/**
	 * One slot per tab title, so two entries; a slot stays null until the adapter instantiates
	 * its page.
	 */
	private Fragment[] fragment = new Fragment[TITLES.length];
	/**
	 * Mirrors the last value given to setUserVisibleHint.
	 */
	boolean isShow = false;

	@Override
	public void showFragment(){

	}

	public static HomeHelpFragment newInstance(Context context)
	{
		HomeHelpFragment homeHelpFragment = new HomeHelpFragment();

		return homeHelpFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化view
		rootView = inflater.inflate(R.layout.f_home_help,null);

		init(rootView);


		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The extra defaults to -1 when absent, so only a value of 1 moves the pager to the first
		// tab. The same activity intent is read on every resume, so the jump repeats while the
		// extra stays 1.
		int requestCode = getActivity().getIntent().getIntExtra("intent", -1);
		if(requestCode == 1){
			viewPager.setCurrentItem(0);
		}
		
	}

	/**
	 * 跳转到发布动态界面
	 */
	public void jumpToUploadFeed(int feed_type) {
		Intent intent = new Intent(App.app, UploadFeedActivity.class);
		intent.putExtra("feed_type", feed_type);
		this.startActivity( intent);
	}

	private void init(View rootView){

		btn_search = (ImageButton)rootView.findViewById(R.id.btn_search);

		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(App.app, SearchNewActivity.class));

			}
		});

		btn_showPop = (TextView)rootView.findViewById(R.id.img_show_pop);

		btn_showPop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The widget is shown and then refilled on every click, so it always lists the
				// current categories.
				HomeActivity.typeWidget.show();
				// Uses the repository's categories when HomeGroupFragment.bean is missing or its
				// shared list is empty.
				if (HomeGroupFragment.bean == null || HomeGroupFragment.bean.cs.size() < 1){
					HomeActivity.typeWidget.refreshView(CategorysRepository.getInstance(App.app).getCategorys().cs);
				}else {
					HomeActivity.typeWidget.refreshView(HomeGroupFragment.bean.cs);
				}

				// The listener is replaced on every click. The Integer result is a filter index: 0
				// resets the label, and n of 1 or more names entry n-1, so choosing 3 shows
				// cs.get(2).n.
				HomeActivity.typeWidget.setListener(new OnClickInterface() {
					@Override
					public void result(Object object) {
						// This first listener always targets page 0, while the one installed in
						// onPageSelected uses currentPosition.
						HomeGroupFragment homeGroupFragment = (HomeGroupFragment)fragment[0];
						homeGroupFragment.refreshView((Integer)object);

						if (((Integer)object) == 0){
							btn_showPop.setText("全部");
						}else{
							// The same bean test picks the list again, so the label comes from the
							// list the widget was filled with unless bean changed in between.
							btn_showPop.setText((HomeGroupFragment.bean == null || HomeGroupFragment.bean.cs.size() < 1 ? CategorysRepository.getInstance(App.app).getCategorys().cs : HomeGroupFragment.bean.cs).get((Integer)object-1).n);
						}
					}
				});
			}
		});

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.help_tabWidget);

		viewPager = (ViewPager) rootView.findViewById(R.id.home_help_viewPager);
		adapter = new MyPagerAdapter(getActivity().getSupportFragmentManager());

		// A limit of 3 is above the two pages, so both pages stay attached once created and their
		// fragment slots stay filled.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setAdapter(adapter);

		// Converts 4 dp to pixels for the screen density, for example 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);


		// 防止横滑冲突
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Stops the parent from taking the gesture so horizontal swipes reach the pager;
				// returning false lets the pager still handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
// 防止横滑冲突
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageSelected(int position) {
				// Stored first so the filter callback installed below targets this page.
				currentPosition = position;
				if (fragment != null && fragment.length > 0){
					HomeGroupFragment homeGroupFragment = (HomeGroupFragment)fragment[position];
					// Resets the newly selected page to filter index 0, matching the label reset
					// below.
					homeGroupFragment.refreshView(0);
				}


				btn_showPop.setText("全部");
				Drawable drawable = getResources().getDrawable(R.mipmap.icon_shaixuan);
				/// 这一步必须要做,否则不会显示.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				btn_showPop.setCompoundDrawables(null, null, drawable, null);

				// Replaces the click listener set in init with one whose callback refreshes
				// fragment[currentPosition] instead of page 0.
				btn_showPop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HomeActivity.typeWidget.show();
						if (HomeGroupFragment.bean == null || HomeGroupFragment.bean.cs.size() < 1){
							HomeActivity.typeWidget.refreshView(CategorysRepository.getInstance(App.app).getCategorys().cs);
						}else {
							HomeActivity.typeWidget.refreshView(HomeGroupFragment.bean.cs);
						}

						HomeActivity.typeWidget.setListener(new OnClickInterface() {
							@Override
							public void result(Object object) {
								HomeGroupFragment homeGroupFragment = (HomeGroupFragment)fragment[currentPosition];
								homeGroupFragment.refreshView((Integer)object);

								if (((Integer)object) == 0){
									btn_showPop.setText("全部");
								}else{
									btn_showPop.setText((HomeGroupFragment.bean == null || HomeGroupFragment.bean.cs.size() < 1 ? CategorysRepository.getInstance(App.app).getCategorys().cs : HomeGroupFragment.bean.cs).get((Integer)object-1).n);
								}
							}
						});
					}
				});




			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tabs.setViewPager(viewPager);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles a city pick: the CityBean under "user_city" is saved locally, posted on
		// EventBus, and its name is shown on the filter button.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 10005) {
			CityBean cityBean = (CityBean) data
					.getSerializableExtra("user_city");
			if (cityBean != null) {
				LocalCityHelper.saveLocalCity(App.app, cityBean);
				// 发出事件通知：城市变化
				EventBus.getDefault().post(cityBean);

				btn_showPop.setText(cityBean.n);



			}
		}
		// Every result, whatever its request code, is also forwarded to the current page when its
		// slot is filled.
		if (fragment[currentPosition] != null) {
			fragment[currentPosition].onActivityResult(requestCode, resultCode, data);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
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
		public Object instantiateItem(ViewGroup container, int position) {
			// super.instantiateItem returns the fragment the manager already holds or else calls
			// getItem. Storing it here keeps the array pointing at the live instance even after a
			// restore, when getItem is not called.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragment[position] = f;
			return f;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Pages 0 and 1 are HomeGroupFragment instances built with true and false, and each is
			// also written into its array slot.
			if (position == 0) {

				fragment[0] = HomeGroupFragment.newInstance(true);

				f =  fragment[0];
			} else if (position == 1) {

				fragment[1] = HomeGroupFragment.newInstance(false);

				f =  fragment[1];
			} else if (position == 2) {

				fragment[2] = NearTeachingFragment.newInstance();

				f =  fragment[2];
			}

			return f;
		}

	}


	/**
	 * 登录Auth
	 */
	public void onLoginClick(String str) {
		// Shows the message as a long toast before opening the login screen.
		TogetherCommon.showToast(getActivity(), str, Toast.LENGTH_LONG);
		Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
		startActivity(intentLogin);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// On hiding, if NearTeachingFragment has views, the first is converted, and the web view
		// is paused when both the holder and the widget exist.
		if (hidden){
			if (NearTeachingFragment.views != null &&  NearTeachingFragment.views.size()>0){
				((NearTeachingFragment.StoreView) NearTeachingFragment.views.get(0)).convertData();
				if (NearTeachingFragment.holder1 != null && NearTeachingFragment.ViewHolder1.widget != null){
					NearTeachingFragment.ViewHolder1.widget.onPauseWebView();
				}
			}

		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isShow = isVisibleToUser;
		// Losing visibility pauses the same NearTeachingFragment web view, checked the same way as
		// in onHiddenChanged.
		if (!isVisibleToUser){
			if (NearTeachingFragment.holder1 != null && NearTeachingFragment.ViewHolder1.widget != null) {
				NearTeachingFragment.ViewHolder1.widget.onPauseWebView();
			}
		}
	}

	class GameThread implements Runnable
	{
		@Override
		public void run() {
			try
			{
				// postInvalidate can be called from any thread; any exception is ignored.
				viewPager.postInvalidate();
			}catch(Exception e)
			{

			}
		}
	}
}

/*
 * Builds a home feed as one ListView of mixed rows: a rotating banner pager, a horizontal history
 * strip, a tools grid, user rows, date headers and content groups shown either as one card or as a
 * horizontal strip. getData asks the web API for a page and appends its groups to cs. convertData
 * then rebuilds the parallel itemType and itemData lists, which the BaseAdapter reads by position,
 * and getView picks one row builder per type. Pull-to-refresh and auto-load are switched off while
 * a request runs and switched back on from the result callbacks, which are posted to handler.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.bean.HomeChosenBean;
import com.ixtanix.together.bean.RecipeHomeBean;
import com.ixtanix.together.bean.SmallToolsBean;
import com.ixtanix.together.bean.TotalBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.SearchActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.AutoWrapWidget;
import com.ixtanix.together.widget.UserListHomeWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HomeChoseFragment extends BaseFragment {

	/**
	 * Pull-to-refresh list that holds every row; the loading/ending footer is added below it.
	 */
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private View rootView;
	private NetWorkView footer;
	private Protocol protocol;
	/**
	 * Drives the banner auto-rotation; it is assigned each time a banner row view is first built.
	 */
	private Handler handler1;
	/**
	 * Groups gathered from every page loaded since the last offset-0 response, which clears it.
	 * Each inner list is one group, and its first element supplies the type tp, title t and date
	 * ts.
	 */
	private ArrayList<ArrayList<TotalBean>> cs = new ArrayList<>();
	/**
	 * Date of the last group placed by convertData; a new date header row is added when a later
	 * group's ts differs.
	 */
	private String time;
	/**
	 * Offset sent with the next request. After a first page of n groups it becomes n+1, and after
	 * each later page it grows by PAGE_SIZE.
	 */
	private int startPosition=0;
	/**
	 * Set by getData: 8 for a reset load, 10 for a scroll-triggered load.
	 */
	private int PAGE_SIZE=10;
	private AutoLoadListScrollListener scrollListener;
	/**
	 * Response of the latest offset-0 load. It supplies the banner, history, tools and user
	 * sections, while later pages only add to cs.
	 */
	private HomeChosenBean chosenBean;
	/**
	 * itemType and itemData are parallel: index i of each describes row i. getCount reads itemType
	 * and getItem reads itemData, so both must grow together.
	 */
	private ArrayList<Integer> itemType=new ArrayList<>();
	private ArrayList<Object> itemData=new ArrayList<>();
	/**
	 * Row type codes. ListView uses them as indexes into its recycled views, so each must lie
	 * below the 11 returned by getViewTypeCount.
	 */
	private final int TYPE_BANNER=0;
	private final int TYPE_HISTORY=1;
	private final int TYPE_NEARTEATHING=2;
	private final int TYPE_USER_TITLE=3;
	private final int TYPE_USER=4;
	private final int TYPE_TOTAL_FEED=5;
	private final int TYPE_TOTAL_HELP=6;
	private final int TYPE_TOTAL_NEWS=7;
	private final int TYPE_TOTAL_RECIPE=8;
	private final int TYPE_INFOTITEL=9;
	private final int TYPE_INFO=10;
	/**
	 * Bound to the looper of the thread that creates the fragment; network results are posted here
	 * so the list is changed on that thread.
	 */
	private Handler handler=new Handler();
	@Override
	public void showFragment() {

	}

	public HomeChoseFragment(){
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated into the fragment's own view; initView must run before getData
		// because getData uses footer, listView and scrollListener.
		rootView=inflater.inflate(R.layout.f_home_chose,null);
		initView(rootView);
		// First load uses offset 0, so it also fills the banner, history, tools and user sections.
		getData(true);
		return rootView;
	}

	/**
	 * Wires the search button, pull-to-refresh, the row adapter, the footer and auto-load. A
	 * pull-to-refresh reloads from offset 0.
	 */
	private void initView(View rootView) {
		rootView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(App.app, SearchActivity.class));
			}
		});
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(true);
			}

		});
		// Adapter over itemType and itemData; row kinds differ in layout, so recycling relies on
		// the view type codes.
		adapter=new BaseAdapter() {
			@Override
			public int getCount() {
				return itemType.size();
			}

			@Override
			public Object getItem(int position) {
				return itemData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public int getItemViewType(int position) {
				return itemType.get(position);
			}

			@Override
			public int getViewTypeCount() {
				return 11;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				// Feed and help groups use the single-card view, while news and recipe groups use
				// the horizontal strip. TYPE_NEARTEATHING rows show the tools grid. Any other code
				// gets an empty TextView.
				switch (getItemViewType(position)) {
					case TYPE_BANNER:
						view = getBannerView(convertView, getItem(position));
						break;
					case TYPE_HISTORY:
						view=getDishView(convertView,getItem(position));
						break;
					case TYPE_NEARTEATHING:
						view=getCategoryView(convertView,getItem(position));
						break;
					case TYPE_USER_TITLE:
						view=getUserTitleView(convertView,getItem(position));
						break;
					case TYPE_USER:
						view=getUserInfoView(convertView,getItem(position));
						break;
					case TYPE_TOTAL_NEWS:
						view=getTotalViews(convertView,getItem(position),getItemViewType(position));
						break;
					case TYPE_TOTAL_FEED:
						view=getInfoView(convertView,getItem(position));
						break;
					case TYPE_TOTAL_HELP:
						view=getInfoView(convertView,getItem(position));
						break;
					case TYPE_TOTAL_RECIPE:
						view=getTotalViews(convertView,getItem(position),getItemViewType(position));
						break;
					case TYPE_INFOTITEL:
						view=getInfoTitleView(convertView,getItem(position));
						break;
					default:
						view = new TextView(App.app);
						break;
				}
				return view;
			}
		};
		// Footer shows progress, an end marker or an error text depending on the last load.
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		footer.showProgress();
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		// request() loads the next page. setFlag is set false before each request and set true
		// only in the result handler when more pages may exist.
		scrollListener=new AutoLoadListScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				Log.d("aaa","aaaaaa2222a");
			}

			@Override
			public void request() {
				getData(false);
				Log.d("aaa","aaaaaaa");
			}
		};
		listView.setAutoLoadListScrollListener(scrollListener);
		// Auto-load stays off until the first response turns it on.
		scrollListener.setFlag(false);
	}
	/**
	 * Inflated fresh on each call, ignoring convertView; item is the date string that convertData
	 * placed before a group.
	 */
	private View getInfoTitleView(View convertView, Object item) {
		View view= View.inflate(App.app,R.layout.v_home_chosen_info_title,null);
		TextView tv_time=(TextView)view.findViewById(R.id.time);
		tv_time.setText(item.toString());
		return view;
	}
	/**
	 * Holds the single-card row's views so recycled rows skip findViewById.
	 */
	private static class InfoViewHolder{
		private TextView tv_title;
		private TextView tv_content;
		private ImageView img_pic;
	}
	/**
	 * Shows only the first TotalBean of a group: t as title, oa as the second line, and co as an
	 * optional picture. A click follows the bean's url.
	 */
	private View getInfoView(View convertView, Object item) {
		InfoViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new InfoViewHolder();
			convertView= View.inflate(App.app,R.layout.v_chosen_total_item,null);
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_information_content);
			viewHolder.tv_content=(TextView) convertView.findViewById(R.id.user_name);
			viewHolder.img_pic=(ImageView) convertView.findViewById(R.id.img_pic);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(InfoViewHolder)convertView.getTag();
		}
		// convertData also reads element 0 of every group, so each group is expected to hold at
		// least one bean.
		final TotalBean totalBean=((ArrayList<TotalBean>)item).get(0);
		viewHolder.tv_title.setText(totalBean.t);
		viewHolder.tv_content.setText(totalBean.oa);
		// Hiding the picture when co is empty keeps a recycled row from showing the previous row's
		// image.
		if(!StringUtils.isEmpty(totalBean.co)){
			viewHolder.img_pic.setVisibility(View.VISIBLE);
			GlideUtil.loadImageView(App.app,totalBean.co,viewHolder.img_pic);
		}
		else {
			viewHolder.img_pic.setVisibility(View.GONE);
		}
		// The listener is replaced on every bind so it captures the bean now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("url:"+totalBean.url);
				URLJumpHelper.jump(App.app,totalBean.url,"");
			}
		});
		return convertView;
	}

	/**
	 * Static header above the user rows; its item is null and a new view is inflated each time.
	 */
	private View getUserTitleView(View convertView, Object item) {
		View view=View.inflate(App.app,R.layout.v_home_chosen_user_title,null);
		return view;
	}

	private class UserViewHolder{
		private UserListHomeWidget widget;
	}
	/**
	 * item is one UserSimpleBean; the recycled UserListHomeWidget is refreshed with it.
	 */
	private View getUserInfoView(View convertView, Object item) {
		UserViewHolder holder;
		if(convertView==null){
			holder=new UserViewHolder();
			convertView=View.inflate(App.app,R.layout.v_chosen_user_list,null);
			holder.widget=(UserListHomeWidget)convertView.findViewById(R.id.user);
			convertView.setTag(holder);
		}else {
			holder=(UserViewHolder)convertView.getTag();
		}
		UserSimpleBean simpleBean=(UserSimpleBean) item;
		holder.widget.refresh1(getActivity(),simpleBean);
		return convertView;
	}
	/**
	 * Loads one page. Example: a reset requests (0, 8). If 8 groups come back, startPosition
	 * becomes 9, and because 8 ≥ 7 auto-load turns on. A scroll then requests (9, 10). A reply of
	 * 10 makes it 19, while a reply of 4 shows the ending footer.
	 */
	private void getData(boolean isReset) {
		if(isReset){
			startPosition=0;
			footer.showProgress();
			PAGE_SIZE=8;
		}
		else {
			footer.showProgress();
			PAGE_SIZE=10;
		}
		listView.setRefreshable(false);
		scrollListener.setFlag(false);
		// Any earlier request is cancelled, so only the latest one can change the list.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getChosenHome(App.app, startPosition,PAGE_SIZE);
		protocol.startTrans(new OnJsonProtocolResult(HomeChosenBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try{
							HomeChosenBean resultBean=(HomeChosenBean)o;
							listView.onRefreshComplete();
							listView.setRefreshable(true);
							// startPosition 0 marks a first-page response. Its end threshold is 7
							// groups rather than PAGE_SIZE, and it resets chosenBean and cs.
							if(startPosition==0){
								chosenBean = (HomeChosenBean) o;
								cs.clear();
								startPosition=startPosition+(resultBean.cs.size()+1);
								if(chosenBean.cs.size()<7){
									footer.showEnding();
								}
								else {
									footer.showProgress();
									scrollListener.setFlag(true);
								}
							}
							else {
								// Later pages advance by the size requested, not by the count
								// received.
								startPosition=startPosition+PAGE_SIZE;
								if(resultBean.cs.size()<PAGE_SIZE){
									footer.showEnding();
								}else {
									footer.showProgress();
									scrollListener.setFlag(true);
								}
							}
							// New groups are appended after the clear above, so a first-page
							// response replaces the old feed.
							cs.addAll(resultBean.cs);
							// isReset is the argument of this getData call; convertData rebuilds
							// every row from chosenBean and cs.
							convertData(isReset);
						}catch (Exception e){
							// Exceptions are only logged; whatever footer, flag and refresh state
							// was set before the failing step stays.
							Logger.w(e);
						}
					}
				});
			}
			@Override
			public void onException(Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached by the time the error arrives;
						// getResources would throw then.
						if(!isAdded()){
							return;
						}
						listView.onRefreshComplete();
						listView.setRefreshable(true);
						// Auto-load stays off after an error, since the flag was cleared before
						// the request; a pull-to-refresh starts over.
						footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
						TogetherCommon.showExceptionToast(getActivity(), e,0);
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The host must be a HomeActivity; its img_btn is hidden whenever this page becomes
		// visible.
		if(isVisibleToUser){
			((HomeActivity)getActivity()).img_btn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * views are the pager's page views in display order; imageViewRecyclePool keeps surplus pages
	 * for reuse; currentPosition is the page the rotation will show next.
	 */
	private static class BannerViewHolder {
		private ViewPager viewPager;
		private LinearLayout containerView;
		private ArrayList<View> views = new ArrayList<View>();
		private ArrayList<View> imageViewRecyclePool = new ArrayList<View>();
		private int currentPosition = 0;

	}
	/**
	 * The pager, page-change listener and rotation handler are built once per new convertView; the
	 * binding part at the end runs on every call.
	 */
	private View getBannerView(View convertView, Object item) {
		BannerViewHolder holder;
		if (convertView == null) {
			holder = new BannerViewHolder();
			convertView = View.inflate(App.app, R.layout.v_home_header, null);
			int width= Device.getInstance(App.app).getDeviceWidth();
			double height=new BigDecimal(width/750).setScale(5,BigDecimal.ROUND_HALF_UP).doubleValue();
			Logger.d("height",width+"--"+height+"");
			// Example: a width of 1080 px gives 1080/750 = 1.44, and 1.44 × 434 = 624.96,
			// truncated to a height of 624 px.
			int viewHeight = (int) ((new BigDecimal(width / 750f).setScale(5,
					BigDecimal.ROUND_HALF_UP).doubleValue()) * 434);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width,viewHeight);
			convertView.setLayoutParams(lp);
			holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
			holder.containerView = (LinearLayout) convertView.findViewById(R.id.navigation_container);
			final BannerViewHolder holder1=holder;
			final BannerViewHolder finalHolder = holder;
			// getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager
			// rebuild every page and re-read each page's tag.
			holder.viewPager.setAdapter(new PagerAdapter() {
				@Override
				public int getItemPosition(Object object) {
					return POSITION_NONE;
				}

				@Override
				public Object instantiateItem(final ViewGroup container,final int position1) {
					int position=position1;
					if (position < 0) {
						position = 0;
					}
					if (position > finalHolder.views.size()) {
						position = finalHolder.views.size();
					}
					final int index = position;
					// Each page's banner comes from the data_id tag set in the binding loop below.
					View itemRootView = finalHolder.views.get(position);
					ImageView itemView = (ImageView) itemRootView.findViewById(R.id.img_new_chose);
					TextView tv_title=(TextView) itemRootView.findViewById(R.id.tv_title);
					try {
						final RecipeHomeBean.Banner banner = (RecipeHomeBean.Banner) itemRootView.getTag(R.id.data_id);
						Logger.d("hearder",banner.iu);
						GlideUtil.loadImageView(getActivity(),banner.iu,itemView,false);
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// When rs is present, page 0 is the banner convertData built from
								// it, so that page opens ChosenActivity with rs.
								if(index==0&&chosenBean.rs!=null){
									Intent intent=new Intent(App.app,ChosenActivity.class);
									intent.putExtra("chosen",chosenBean.rs);
									startActivity(intent);
								}
								else {
									URLJumpHelper.jump(getActivity(), banner.ju,"");
								}
							}
						});
						// An empty title hides the caption instead of showing a blank bar.
						if(StringUtils.isEmpty(banner.title)){
							tv_title.setVisibility(View.GONE);
						}
						else {
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(banner.title);
						}
					}catch (Exception e){
						Logger.w(e);
					}
					// onPageSelected only fires on a change, so the first dot is highlighted here
					// while page 0 is current.
					if (holder1.currentPosition == 0) {
						final ImageView imageView = (ImageView) finalHolder.containerView.getChildAt(0).findViewById(R.id.navigation_item_image);
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
					}
					// The same page views are reused across instantiations; destroyItem removes
					// them from the pager again.
					container.addView(itemRootView);
					return itemRootView;
				}

				@Override
				public void destroyItem(ViewGroup parent, int position, Object view) {
					try {
						parent.removeView((View) view);
					}
					catch (Exception e){
						Logger.w(e);
					}
				}

				@Override
				public int getCount() {
					return finalHolder.views.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					return view == object;
				}
			});
			holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				// Records the shown page and marks its dot as focused and every other dot as
				// normal.
				@Override
				public void onPageSelected(int position) {
					try {
						holder1.currentPosition = position;
						for (int i = 0; i < finalHolder.containerView.getChildCount(); i++) {
							if (i == position) {
								ImageView imageView = (ImageView) finalHolder.containerView.getChildAt(i).findViewById(R.id.navigation_item_image);
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
							} else {
								ImageView imageView = (ImageView) finalHolder.containerView.getChildAt(i).findViewById(R.id.navigation_item_image);
								imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_normal));
							}
						}
					}
					catch (Exception e){
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			try {
				// Each message shows currentPosition, advances it with wrap-around and schedules
				// the next in 6 seconds (1000 × 6 ms). With 3 banners the pages shown are 0, 1, 2,
				// 0, and so on. The loop stops once isDestroy is true.
				handler1=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 1:
								if(!isDestroy){
									holder1.viewPager.setCurrentItem(holder1.currentPosition);
									holder1.currentPosition++;
									if (holder1.currentPosition == holder1.views.size()) {
										holder1.currentPosition = 0;
									}
									handler1.sendEmptyMessageDelayed(1, 1000 * 6);
								}
								break;
						}
					}
				};
				// The first rotation step runs at once.
				handler1.sendEmptyMessage(1);
			}catch (Exception e){
			}
			convertView.setTag(holder);
		} else {
			holder = (BannerViewHolder) convertView.getTag();
		}
		try {
			// Matches the page views to the banner count. Example: 5 views and 3 banners give j =
			// 2, so the first two views move to the pool. A later list of 4 banners takes one back
			// from the pool.
			ArrayList<RecipeHomeBean.Banner> tb = (ArrayList<RecipeHomeBean.Banner>) item;
			int j = holder.views.size() - tb.size();
			for (int i = 0; i < j; i++) {
				holder.imageViewRecyclePool.add(holder.views.remove(0));
			}
			for (int i = 0; i < tb.size(); i++) {
				View imageView ;
				if (i < holder.views.size()) {
					imageView = holder.views.get(i);
				} else if (!holder.imageViewRecyclePool.isEmpty()) {
					imageView = holder.imageViewRecyclePool.remove(0);
					holder.views.add(imageView);
				} else {
					imageView = View.inflate(App.app, R.layout.v_chose_top, null);
					holder.views.add(imageView);
				}
				// The banner is stored on the view and read back in instantiateItem.
				imageView.setTag(R.id.data_id, tb.get(i));
			}
			// Shows one dot per banner, inflating missing dots; the loop after this hides the
			// rest. With 5 dots and 3 banners, dots 3 and 4 are hidden.
			for (int i = 0; i < tb.size(); i++) {
				if (i < holder.containerView.getChildCount()) {
					holder.containerView.getChildAt(i).setVisibility(View.VISIBLE);
				} else {
					View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
					holder.containerView.addView(indicatoreView);
				}
			}
			for (int i = holder.containerView.getChildCount(); i > tb.size(); i--) {
				holder.containerView.getChildAt(i - 1).setVisibility(View.GONE);
			}
			// Rebuilds all pages with the banners just bound.
			holder.viewPager.getAdapter().notifyDataSetChanged();
		}catch (Exception e){
			Logger.w(e);
		}
		return convertView;
	}

	/**
	 * Inflates a fresh row whose click opens BakingShopActivity.
	 */
	private View getNearTeachingView(View convertView, Object item) {
		View view=View.inflate(App.app,R.layout.v_home_chosen_nearteaching,null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),BakingShopActivity.class));
			}
		});
		return view;
	}

	/**
	 * Holds the tools grid container and the square cell size computed once per view.
	 */
	private static class CategoryVieHolder{
		private AutoWrapWidget autoWrapWidget;
		//宽度
		private int viewWidth;
		//图片宽度
		private int imgWidth;
	}
	private View getCategoryView(View convertView, Object item) {
		CategoryVieHolder holder;
		if (convertView == null) {
			holder = new CategoryVieHolder();
			convertView = View.inflate(App.app, R.layout.v_chosen_home_tools, null);
			holder.autoWrapWidget = (AutoWrapWidget) convertView.findViewById(R.id.category_container);
			// Four cells share the width left after 102 dp. With a 1080 px screen and dip2px
			// giving 306 px, each cell is (1080 − 306) / 4 = 193 px.
			holder.viewWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 102)) / 4;
			holder.imgWidth = holder.viewWidth;
			convertView.setTag(holder);
		} else {
			holder = (CategoryVieHolder) convertView.getTag();
		}
		try {
			ArrayList<SmallToolsBean> chs = (ArrayList<SmallToolsBean>) item;
			// Existing children are reused and shown, missing ones are inflated with a square
			// image and 10 dp side margins, and children beyond the tool count are hidden by the
			// loop at the end.
			int childCount = holder.autoWrapWidget.getChildCount();
			final int size = chs.size();
			for (int i = 0; i < size; i++) {
				final SmallToolsBean toolsBean = chs.get(i);
				View view = null;
				if (i < childCount) {
					view = holder.autoWrapWidget.getChildAt(i);
					view.setVisibility(View.VISIBLE);
				} else {
					view = View.inflate(App.app,R.layout.v_tools_item, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(holder.imgWidth, holder.imgWidth);
					lp.leftMargin = Device.dip2px(App.app, 10);
					lp.rightMargin = Device.dip2px(App.app, 10);
					view.findViewById(R.id.type_photo).setLayoutParams(lp);
					holder.autoWrapWidget.addView(view);
				}
				if (!TextUtils.isEmpty(toolsBean.img)) {
					GlideUtil.loadImageView(getActivity(), toolsBean.img, (RoundedImageView) view.findViewById(R.id.type_photo));
				}
				((TextView) view.findViewById(R.id.type_name)).setText(toolsBean.t);
				// Each tool cell follows its bean's url when tapped.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						URLJumpHelper.jump(getActivity(), toolsBean.url,"");
					}
				});
			}
			for (int i = childCount; i > size; i--) {
				holder.autoWrapWidget.getChildAt(i - 1).setVisibility(View.GONE);
			}
		}
		catch (Exception e){
			Logger.w(e);
		}
		return convertView;
	}
	/**
	 * Holds the history strip's views and the list its adapter reads.
	 */
	private static class DishListViewHolder {
		private RecyclerView dishRecycleView;
		private ArrayList<ChosenBean> rs=new ArrayList<>();
		private TextView title;
		private View linear;
	}
	/**
	 * The header area opens ChosenHistoryActivity. A new RecyclerView adapter is set on every
	 * bind, and it reads holder1.rs, which is replaced here with the current item.
	 */
	private View getDishView(View convertView, Object item) {
		DishListViewHolder dishListViewHolder;
		if(convertView==null){
			dishListViewHolder=new DishListViewHolder();
			convertView=View.inflate(App.app, R.layout.v_home_chose_history, null);
			dishListViewHolder.linear=convertView.findViewById(R.id.linear);
			dishListViewHolder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(App.app,ChosenHistoryActivity.class));
				}
			});
			dishListViewHolder.title=(TextView)convertView.findViewById(R.id.title);
			dishListViewHolder.dishRecycleView=(RecyclerView)convertView.findViewById(R.id.recycleview);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			dishListViewHolder.dishRecycleView.setLayoutManager(linearLayoutManager);
			convertView.setTag(dishListViewHolder);
		}
		else {
			dishListViewHolder=(DishListViewHolder)convertView.getTag();
		}
		try {
			dishListViewHolder.rs=(ArrayList<ChosenBean>)item;
			final DishListViewHolder holder1=dishListViewHolder;
			dishListViewHolder.dishRecycleView.setAdapter(new RecyclerView.Adapter() {
				@Override
				public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
					View view=View.inflate(App.app,R.layout.v_home_chosen_dish,null);
					DishViewHolder holder=new DishViewHolder(view);
					holder.content=(TextView)view.findViewById(R.id.tv_text);
					holder.photo=(ImageView)view.findViewById(R.id.imageView);
					return holder;
				}

				@Override
				public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
					try {
						final ChosenBean bean=holder1.rs.get(position);
						DishViewHolder viewHolder=(DishViewHolder)holder;
						if (!TextUtils.isEmpty(bean.cover)) {
							GlideUtil.loadImageView(getActivity(), bean.cover, viewHolder.photo);
						} else {
							// Clearing the image keeps a recycled cell from showing the previous
							// cover.
							viewHolder.photo.setImageDrawable(null);
						}
						if (bean.title != null) {
							viewHolder.content.setText(bean.title);
						}
						viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens ChosenActivity with the tapped ChosenBean under the key
								// "chosen".
								Intent intent=new Intent(App.app,ChosenActivity.class);
								intent.putExtra("chosen",bean);
								startActivity(intent);
							}
						});
					}catch (Exception e){
						Logger.w(e);
					}
				}

				@Override
				public int getItemCount() {
					return holder1.rs.size();
				}
			});
		}catch (Exception e){
			Logger.w(e);
		}
		return convertView;
	}
	private static class DishViewHolder extends RecyclerView.ViewHolder {
		public ImageView photo;
		private TextView content;
		public DishViewHolder(View itemView) {
			super(itemView);
		}
	}
	/**
	 * Holds a strip row's views, the group it shows and its adapter.
	 */
	private static class TotalListViewHolder {
		private View linear;
		private TextView title;
		private ArrayList<TotalBean> totalBeens;
		private RecyclerView totalRecycleView;
		private RecyclerView.Adapter adapter;
		private RelativeLayout lay_showMore;
	}
	/**
	 * One cell of a strip: name, like/seen count and cover.
	 */
	private class TotalViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_name;
		private TextView tv_like;
		public ImageView img_photo;
		private View view;
		public TotalViewHolder(View itemView) {
			super(itemView);
		}
	}
	/**
	 * Used for news and recipe groups. The title comes from the group's first bean. Recipe strips
	 * hide the show-more area, and news strips show it and call showInformation on the
	 * HomeActivity. The layout manager and adapter are recreated on every bind.
	 */
	private View getTotalViews(View convertView, Object item,final int type) {
		final TotalListViewHolder totalListViewHolder;
		if(convertView==null){
			totalListViewHolder=new TotalListViewHolder();
			convertView=View.inflate(App.app, R.layout.v_home_chose_total, null);
			totalListViewHolder.linear=convertView.findViewById(R.id.linear);
			totalListViewHolder.title=(TextView)convertView.findViewById(R.id.title);
			totalListViewHolder.totalRecycleView=(RecyclerView)convertView.findViewById(R.id.recycleview);
			totalListViewHolder.lay_showMore=(RelativeLayout)convertView.findViewById(R.id.lay_showMore);
			convertView.setTag(totalListViewHolder);
		}
		else {
			totalListViewHolder=(TotalListViewHolder)convertView.getTag();
		}
		ArrayList<TotalBean> totalBeen=(ArrayList<TotalBean>)item;
		if(type==TYPE_TOTAL_RECIPE){
			totalListViewHolder.lay_showMore.setVisibility(View.GONE);
		}
		else {
			totalListViewHolder.lay_showMore.setVisibility(View.VISIBLE);
			totalListViewHolder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).showInformation();
				}
			});
		}
		totalListViewHolder.totalBeens=totalBeen;
		totalListViewHolder.title.setText(totalListViewHolder.totalBeens.get(0).t);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		totalListViewHolder.totalRecycleView.setLayoutManager(linearLayoutManager);
		final TotalListViewHolder holder1=totalListViewHolder;
		totalListViewHolder.adapter=new RecyclerView.Adapter() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View view=View.inflate(App.app,R.layout.v_home_chosen_total_item,null);
				TotalViewHolder holder=new TotalViewHolder(view);
				holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
				holder.img_photo=(ImageView)view.findViewById(R.id.imageView);
				holder.tv_like=(TextView)view.findViewById(R.id.tv_like);
				holder.view=view;
				return holder;
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				try {
					final TotalBean totalBean=holder1.totalBeens.get(position);
					TotalViewHolder viewHolder=(TotalViewHolder)holder;
					viewHolder.tv_name.setText(totalBean.oa);
					viewHolder.tv_like.setText(totalBean.rc);
					if (!StringUtils.isEmpty(totalBean.co)) {
						GlideUtil.loadImageView(getActivity(), totalBean.co, viewHolder.img_photo);
					} else {
						viewHolder.img_photo.setImageDrawable(null);
					}
					// Recipe cells show a heart beside the count, other cells a seen icon;
					// setBounds is needed because setCompoundDrawables draws with the drawable's
					// own bounds.
					if(type==TYPE_TOTAL_RECIPE){
						Drawable drawable = getResources().getDrawable(R.mipmap.heart_unchecked);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						viewHolder.tv_like.setCompoundDrawables(drawable, null, null,null);
					}
					else {
						Drawable drawable = getResources().getDrawable(R.mipmap.icon_information_has_see);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
						viewHolder.tv_like.setCompoundDrawables(drawable, null, null,null);
					}
					viewHolder.view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Recipe cells open RecipeDetailActivity with recipe_review false and
							// the bean id; other cells follow the bean's url.
							if(type==TYPE_TOTAL_RECIPE){
								startActivity(new Intent(getActivity(), RecipeDetailActivity.class).putExtra("recipe_review",false).putExtra("recipe_id",totalBean.id));
							}
							else{
								URLJumpHelper.jump(getActivity(), totalBean.url,"");
								Logger.d("url:"+totalBean.url);
							}

						}
					});
				}catch (Exception e){

				}
			}

			@Override
			public int getItemCount() {
				return holder1.totalBeens.size();
			}
		};
		totalListViewHolder.totalRecycleView.setAdapter(totalListViewHolder.adapter);
		return convertView;
	}

	/**
	 * Row order: banner, history, group 0, tools grid, group 1, user title and users, then later
	 * groups, each preceded by a date header when its ts changes. Example: groups (tp 3, A), (tp
	 * 1, A), (tp 4, B) give banner, history, news, tools, feed, user title, users, header B,
	 * recipe.
	 */
	private void convertData(boolean isReset){
		itemType.clear();
		itemData.clear();
		time="";
		if(chosenBean!=null){
			// Only on a reset, rs is put in front of the banners. The banner click handler relies
			// on this: while rs is there, index 0 opens ChosenActivity with it instead of following
			// a URL.
			if(isReset&&chosenBean.rs!=null){
				// chosenBean.tb is changed in place and kept across later pages, so inserting rs
				// only on a reset stops it being added again with every page.
				RecipeHomeBean.Banner banner=new RecipeHomeBean.Banner();
				banner.id=chosenBean.rs.id+"";
				if(StringUtils.isEmpty(chosenBean.rs.small_cover)){
					banner.iu=chosenBean.rs.cover;
				}
				else {
					banner.iu=chosenBean.rs.small_cover;
				}
				banner.ju=chosenBean.rs.url;
				banner.title=chosenBean.rs.content;
				chosenBean.tb.add(0,banner);
			}
			if(chosenBean.tb!=null){
				itemType.add(TYPE_BANNER);
				itemData.add(chosenBean.tb);
			}
			if(chosenBean.ors!=null){
				itemType.add(TYPE_HISTORY);
				itemData.add(chosenBean.ors);
			}
			// Groups whose tp is not "1" to "4" get no row type.
			if(cs!=null){
				for(int i=0;i<cs.size();i++)
				{
					if(i==0){
						if(cs.get(i).get(0).tp.equals("1")){
							itemType.add(TYPE_TOTAL_FEED);
						}
						else if(cs.get(i).get(0).tp.equals("2")){
							itemType.add(TYPE_TOTAL_HELP);
						}
						else if(cs.get(i).get(0).tp.equals("3")){
							itemType.add(TYPE_TOTAL_NEWS);
						}
						else if(cs.get(i).get(0).tp.equals("4")){
							itemType.add(TYPE_TOTAL_RECIPE);
						}
						itemData.add(cs.get(i));
						// chosenBean.cs holds the first page, whose first group is also the first
						// group of cs.
						time = chosenBean.cs.get(i).get(0).ts;
						itemType.add(TYPE_NEARTEATHING);
						itemData.add(chosenBean.chs);
					}
					else if(i==1) {
						if(cs.get(i).get(0).tp.equals("1")){
							itemType.add(TYPE_TOTAL_FEED);
						}
						else if(cs.get(i).get(0).tp.equals("2")){
							itemType.add(TYPE_TOTAL_HELP);
						}
						else if(cs.get(i).get(0).tp.equals("3")){
							itemType.add(TYPE_TOTAL_NEWS);
						}
						else if(cs.get(i).get(0).tp.equals("4")){
							itemType.add(TYPE_TOTAL_RECIPE);
						}
						itemData.add(cs.get(i));
						time = cs.get(i).get(0).ts;
						if(chosenBean.us!=null){
							itemType.add(TYPE_USER_TITLE);
							itemData.add(null);
							for(int j=0;j<chosenBean.us.size();j++){
								itemType.add(TYPE_USER);
								itemData.add(chosenBean.us.get(j));
							}
						}
					}
					else {
						// The first two groups never get a header; the first possible header is
						// for group 2 when its date differs from group 1's.
						if(!cs.get(i).get(0).ts.equals(time)){
							time = cs.get(i).get(0).ts;
							itemType.add(TYPE_INFOTITEL);
							itemData.add(time);
						}
						if(cs.get(i).get(0).tp.equals("1")){
							itemType.add(TYPE_TOTAL_FEED);
						}
						else if(cs.get(i).get(0).tp.equals("2")){
							itemType.add(TYPE_TOTAL_HELP);
						}
						else if(cs.get(i).get(0).tp.equals("3")){
							itemType.add(TYPE_TOTAL_NEWS);
						}
						else if(cs.get(i).get(0).tp.equals("4")){
							itemType.add(TYPE_TOTAL_RECIPE);
						}
						itemData.add(cs.get(i));
					}
				}
			}
		}
		// The ListView re-reads every row from the rebuilt lists.
		adapter.notifyDataSetChanged();
	}
}

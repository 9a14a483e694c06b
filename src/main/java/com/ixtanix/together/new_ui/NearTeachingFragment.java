/*
 * Shows a pull-to-refresh list of nearby stores as the single page of a segment control, with one
 * promoted store pinned as the top row. Pages are requested through TogetherWebAPI.schoolNearBy by
 * StoreView.getData. Results are posted to the fragment's handler and appended to stores, and
 * convertData then flattens the top item and the stores into the parallel itemType/itemData lists
 * that the adapter reads. Lifecycle callbacks reach the page through the static views list,
 * casting element 0 to StoreView, and reach the top row's web view through the static holder1. A
 * city chosen in another activity is saved, broadcast, and triggers a reload from offset 0.
 */
package com.ixtanix.together.new_ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.NearSchoolBean;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.StoreDetailActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.NearStoreTopWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.TeachingWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NearTeachingFragment extends BaseFragment {
	private static NearTeachingFragment nearTeachingFragment;
	/**
	 * Pages handed to the segment widget; element 0 is assumed to be a StoreView everywhere. It is
	 * static, so it is cleared and replaced in onDestroyView so that the next onCreateView starts
	 * with one page.
	 */
	public static ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
	/**
	 * Set each time a top row is bound, so pause and resume callbacks can reach its web view; it
	 * stays null until getTopView first runs.
	 */
	public static ViewHolder1 holder1 = null;

	private ImageButton back;
	private TextView cityName, city;
	private RelativeLayout lay_topBar;
	private SegmentControlWidget widget;

	/**
	 * Replaced by the response of every reset request and supplies the top row item (adshop) and
	 * its url. It holds a fresh empty bean until the first reset load succeeds.
	 */
	private NearSchoolBean topBean = new NearSchoolBean() ;	
	
	/**
	 * Index i of itemType gives the view type of itemData i; both lists are rebuilt together by
	 * convertData.
	 */
	public ArrayList<Integer> itemType = new ArrayList<>();
	public ArrayList<Object> itemData = new ArrayList<>();
	public final int TYPE_TOP = 0, TYPE_DATE = 1;
	/**
	 * Network callbacks post their work here, so list and footer updates run on the thread that
	 * created the fragment.
	 */
	private Handler handler = new Handler();
	View convertView = null;

	private String schoolNo;
	private View rooView;

	public static NearTeachingFragment newInstance() {
		NearTeachingFragment nearTeachingFragment = new NearTeachingFragment();
		return nearTeachingFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rooView = inflater.inflate(R.layout.a_near_teaching, null);
		initView(rooView);
		return rooView;
	}

	private void initView(View rooView) {
		lay_topBar = (RelativeLayout)rooView.findViewById(R.id.lay_topbar);
		lay_topBar.setVisibility(View.GONE);
		widget = (SegmentControlWidget) rooView.findViewById(R.id.segment_control);
		views.add(new StoreView("店铺",View.inflate(App.app, R.layout.v_pulltorefresh_listview,null)));

		widget.addViews(views);
		widget.refresh();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 10005 that carries a "user_city" CityBean is
		// handled; the list then restarts at offset 0.
		if (resultCode == Activity.RESULT_OK && requestCode == 10005) {
			CityBean bean = (CityBean)data.getSerializableExtra("user_city");
			if(bean != null){
				LocalCityHelper.saveLocalCity(App.app,bean);
				EventBus.getDefault().post(bean);

				// The cast sits inside try, so an empty views list is logged instead of crashing.
				try {
					((StoreView) views.get(0)).startPosition = 0;
					((StoreView) views.get(0)).getData(true);
				} catch (Exception e) {
					Logger.w(e);
				}
			}
		}
	}


	@Override
	public void showFragment(){
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the in-flight request and its posted results before the page list is discarded.
		try {
			((StoreView) views.get(0)).onHide(0);
		} catch (Exception e) {
			Logger.w(e);
		}
		// Drops any result runnables still queued, so they never touch views that have been torn
		// down.
		handler.removeCallbacksAndMessages(null);
		views.clear();
		views = new ArrayList<SegmentControlWidget.ViewPageModel>();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (holder1 != null && holder1.widget != null)
			holder1.widget.onPauseWebView();
		
		if(views.size()>0) ((StoreView) views.get(0)).convertData();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (holder1 != null && holder1.widget != null)
			holder1.widget.reloadWebView();
		if(views.size()>0) ((StoreView) views.get(0)).convertData();
		new GameThread().run();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// When shown, rows are rebuilt and the web view is resumed. When hidden, the web view is
		// paused and rows are rebuilt only if a top row has been bound.
		if(isVisibleToUser){
			if(views.size()>0) ((StoreView) views.get(0)).convertData();
			if (holder1 != null && holder1.widget != null)
				holder1.widget.onResumeWebView();
		}else {
			if (holder1 != null && holder1.widget != null){
				holder1.widget.onPauseWebView();
				if(views.size()>0) ((StoreView) views.get(0)).convertData();
			}
		}
	}

	/**
	 * widget is static, so every ViewHolder1 shares one reference; the most recently bound top row
	 * wins.
	 */
	public static class ViewHolder1 { //顶部
		public static NearStoreTopWidget widget;
	}

	public class StoreView extends SegmentControlWidget.ViewPageModel {
		/**
		 * startPosition is the offset of the next page request. It is reset to 0 on refresh and
		 * grows by PAGE_SIZE per successful response, for example 20 after two pages.
		 */
		private int startPosition = 0, or;
		private final int PAGE_SIZE = 10;
		private Protocol protocol;
		private PullToRefreshListView listView;
		private BaseAdapter adapter;
		private ArrayList<StoreDetailBean> stores = new ArrayList<>();
		private NetWorkView footer;
		private AutoLoadListScrollListener scrollListener;
		ViewHolder holder = null;


		protected StoreView(String title, View view) {
			super(view);
			listView = (PullToRefreshListView) view;
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					startPosition = 0;
					getData(true);
				}
			});
			adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return itemData.size();
				}
				@Override
				public int getItemViewType(int position) {
					return itemType.get(position).intValue();
				}

				@Override
				public int getViewTypeCount() {
					// Two types match TYPE_TOP (0) and TYPE_DATE (1); ListView needs every type to
					// lie in 0 to count-1.
					return 2;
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
				public View getView(int position, View convertView, ViewGroup parent) {
					switch(getItemViewType(position)) {
						case TYPE_TOP:
							convertView = getTopView(convertView, getItem(position));
							break;
						case TYPE_DATE:
							convertView = getDataView(convertView, getItem(position));
							break;
						default:
							convertView = new TextView(App.app);
							break;
					}
					return convertView;
				}
			};

			footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view,null);
			footer.showProgress();
			// The footer is added before setAdapter, which older ListView versions require.
			listView.addFooterView(footer);
			listView.setAdapter(adapter);

			scrollListener = new AutoLoadListScrollListener() {
				@Override
				public void request() {
					// 获取数据
					getData(false);
				}
			};
			listView.setAutoLoadListScrollListener(scrollListener);
			//关闭自动获取数据， 等待首次获取数据成功后再打开
			scrollListener.setFlag(false);
		}

		private View getTopView(View convertView,final Object item) {
			// A fresh holder is replaced by the tagged one when a view is recycled; either way
			// holder1 ends up pointing at this row's holder.
			holder1 = new ViewHolder1();
			if(convertView == null) {
				convertView = View.inflate(App.app, R.layout.v_near_store_top, null);
				holder1.widget = (NearStoreTopWidget) convertView.findViewById(R.id.w_store);
				convertView.setTag(holder1);
			} else{
				holder1 = (ViewHolder1)convertView.getTag();
			}

			try {
				final StoreDetailBean bean = (StoreDetailBean) item;
				// Any failure while binding the item is logged, and the row is returned unbound.
				holder1.widget.refreshView(getActivity(), bean, topBean.url);
				holder1.widget.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
						intent.putExtra("store_id", bean.id);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				Logger.w(e);
			}
			return convertView;
		}
		private View getDataView(View convertView,final Object item) {
			if(convertView == null) {
				convertView = View.inflate(App.app, R.layout.v_find_city_teaching_item, null);
				holder = new ViewHolder();
				holder.widget = (TeachingWidget) convertView.findViewById(R.id.store);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder)convertView.getTag();
			}
			try {
				final StoreDetailBean bean = (StoreDetailBean) item;
				holder.widget.refreshView(bean);
				holder.widget.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
						intent.putExtra("store_id", bean.id);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				Logger.w(e);
			}
			return convertView;
		}
		private class ViewHolder {
			public TeachingWidget widget;
		}

		/**
		 * A reset hides the footer, while a next-page load shows progress. Both paths disable
		 * refresh and auto-load and cancel the previous protocol, so only the latest request
		 * delivers results.
		 */
		private void getData(final boolean isReset) {
			if (isReset) {
				footer.hide();
			} else {
				footer.showProgress();
			}
			listView.setRefreshable(false);
			scrollListener.setFlag(false);

			if (protocol != null) {
				protocol.cancel();
				protocol = null;
			}
			Logger.d("position", "" + startPosition);
			protocol = TogetherWebAPI.schoolNearBy(App.app, startPosition, PAGE_SIZE,schoolNo);
			protocol.startTrans(new OnJsonProtocolResult(NearSchoolBean.class) {
				@Override
				public void onResult(final Bean o) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// isDestroy makes results that arrive after the view is gone do
								// nothing.
								if (isDestroy)  return;
								TogetherCommon.dimissProgres();

								NearSchoolBean bean = (NearSchoolBean)o;
								listView.onRefreshComplete();
								listView.setRefreshable(true);
								startPosition += PAGE_SIZE;
								// A reset replaces topBean and clears stores, so the refreshed
								// page replaces the old rows instead of being appended.
								if (isReset) {
									topBean = bean;
									stores.clear();
								}
								stores.addAll(bean.list);
								// A short page ends paging: with PAGE_SIZE 10 and 4 items
								// returned, the footer shows the end, or shows no data if nothing
								// was ever loaded. A full page of 10 re-enables auto-load.
								if (bean.list.size() < PAGE_SIZE) {
									if(stores.isEmpty())
										footer.showNoData(getResources().getString(R.string.no_store));
									else
										footer.showEnding();
								} else {
									scrollListener.setFlag(true);
									footer.showProgress();
								}
							} catch (Exception e) {
								Logger.w(e);
							}
							// Runs even when the block above threw, so the adapter always reflects
							// the current stores.
							convertData();
						}
					});
				}

				@Override
				public void onException(final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (isDestroy)  return;
								TogetherCommon.dimissProgres();
								listView.onRefreshComplete();
								listView.setRefreshable(true);
								// After an error, refresh is re-enabled but auto-load stays off.
								// The footer shows the no-store text for an empty list, otherwise
								// the WebAPIException message or the generic IO text.
								if(stores.isEmpty()) {
									footer.showNoData(getResources().getString(R.string.no_store));
								} else {
									if (e instanceof WebAPIException) {
										footer.showNoData(e.getMessage());
									} else {
										footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
									}
								}
								// In debug builds, sample stores are appended so the list has
								// content.
								if (Logger.DEBUG)
									initData();
								TogetherCommon.showExceptionToast(getActivity(), e, 0);
							} catch (Exception e1) {
								Logger.w(e1);
							}
							convertData();
						}
					});
				}
			});
		}
		/**
		 * Row 0 is always TYPE_TOP holding topBean.adshop, followed by one TYPE_DATE row per
		 * store; 3 stores give 4 rows.
		 */
		public void convertData() {
			itemData.clear();
			itemType.clear();
			itemType.add(TYPE_TOP);
			itemData.add(topBean.adshop);
			for(StoreDetailBean store : stores) {
				itemType.add(TYPE_DATE);
				itemData.add(store);
			}
			adapter.notifyDataSetChanged();
			new GameThread().run();
		}
		@Override
		protected void onInstantiateItem() {
		}
				@Override
		public void onHide(int lastPosition) {
			// Cancels the request and queued results when the page is hidden.
			if (protocol != null) {
				protocol.cancel();
				protocol = null;
			}
			handler.removeCallbacksAndMessages(null);
		}

		@Override
		public void onShow(int i) {
			// Only the first show with nothing loaded triggers a load from the current offset.
			if (stores.isEmpty())
				getData(true);
		}


		@Override
		protected void onRepeatClick() {
		}
		/**
		 * Appends five identical sample stores, each with two phone entries.
		 */
		private void initData() {
			for (int i = 0;i < 5 ; i++) {
				StoreDetailBean bean = new StoreDetailBean();
				bean.iu = "http://img0.imgtn.bdimg.com/it/u=3515879386,1315987968&fm=21&gp=0.jpg";
				bean.n = "测试店铺";
				bean.id = "5";
				bean.pc = 100;
				bean.ve = 1;
				bean.lo = "上海浦东机场第三方就垃圾收电费了";
				StoreDetailBean.StoreTelBean bean1 = new StoreDetailBean.StoreTelBean();
				bean1.te = "12345555";
				StoreDetailBean.StoreTelBean bean2 = new StoreDetailBean.StoreTelBean();
				bean2.te = "12345555";
				bean.tes.add(bean1);
				bean.tes.add(bean2);
				stores.add(bean);
			}
		}
	}
	/**
	 * Called with run() rather than start(), so it executes on the caller's thread: it shows
	 * progress, sleeps 10 ms, invalidates the segment widget and dismisses progress. An interrupt
	 * restores the thread's interrupt flag.
	 */
	class GameThread implements Runnable {
		@Override
		public void run() {
			try {
				TogetherCommon.showProgress(getActivity());
				Thread.sleep(10);
				widget.postInvalidate();
				TogetherCommon.dimissProgres();
			} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			}
		}
	}
}

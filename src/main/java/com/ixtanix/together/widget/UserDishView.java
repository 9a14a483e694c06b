/*
 * One page of a SegmentControlWidget pager that lists a user's dishes in a PullToRefreshListView,
 * with a left and a right dish per row, loaded ten at a time. onShow loads the first page only
 * while nothing is loaded yet, and later pages are asked for by the AutoLoadListScrollListener
 * whenever its flag is on. Each getData call cancels the request still running, and its result is
 * posted to the handler, where rows are appended, startPosition advances and the footer shows
 * progress, the end or a no-data message. Tapping a dish opens DishDetailActivity with its id, and
 * cancle must be called when the page is destroyed.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.DishDetailActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class UserDishView extends SegmentControlWidget.ViewPageModel {

	/**
	 * Items asked for per request, the step added to startPosition after each result, and the size
	 * below which a page counts as the last one.
	 */
	private final int PAGE_SIZE = 10;

	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private NetWorkView footer;

	/**
	 * Rows built by DishLineWidget.convertData; either side of a row may be null.
	 */
	private ArrayList<DishLineWidget.DishViewModle> models;

	/**
	 * Offset of the next request; it grows by PAGE_SIZE per result, giving 0, 10, 20 and so on.
	 */
	private int startPosition = 0;

	private String userId;

	private Protocol protocol;

	/**
	 * Set by cancle; posted callbacks check it and return so a destroyed page is left alone.
	 */
	public boolean isDestroy = false;

	private Handler handler;
	private Activity context;

	private AutoLoadListScrollListener scrollListener;

	public UserDishView(String contentDis, String userId, Activity context) {
		super(contentDis);
		models = new ArrayList<DishLineWidget.DishViewModle>();

		handler = new Handler();
		this.userId = userId;

		listView = (PullToRefreshListView) View.inflate(App.app,
				R.layout.v_pulltorefresh_listview, null);
		view = listView;

		this.context = context;
		// Pull-to-refresh is off; data comes only from onShow and the scroll listener.
		listView.setRefreshable(false);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_dish_line,
							null);
				}

				try {
					final DishLineWidget.DishViewModle modle = models.get(position);
					((DishLineWidget) convertView).refreshView(modle);

					// Click listeners are set only for sides that hold a dish.
					if (modle.leftBean != null) {
						// 设置监听
						((DishLineWidget) convertView).leftWidget
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												DishDetailActivity.class);
										// The dish id goes in the "dish_id" extra that
										// DishDetailActivity reads.
										intent.putExtra("dish_id",
												modle.leftBean.id);
										context.startActivity(intent);
									}
								});
					}
					if (modle.rightBean != null) {
						// 设置监听
						((DishLineWidget) convertView).rightWidget
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(context,
												DishDetailActivity.class);
										intent.putExtra("dish_id",
												modle.rightBean.id);
										context.startActivity(intent);
									}
								});
					}

				} catch (Exception e) {
					// A row that fails to bind is logged and returned as it is, so one bad model
					// does not stop the list.
					Logger.w(e);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Item ids and items are not used here; the list relies only on getCount and
				// getView.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return models.size();
			}
		};

		footer = (NetWorkView) View
				.inflate(App.app, R.layout.v_net_work_view, null);
		// The footer starts as progress, since the first page loads as soon as the page shows.
		footer.showProgress();

		scrollListener = new AutoLoadListScrollListener() {
			@Override
			public void request() {
				getData(false);
			}
		};

		listView.setAutoLoadListScrollListener(scrollListener);

		// The footer is added before setAdapter, which older Android releases require.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);

	}

	@Override
	public void onHide(int lastPosition) {

	}

	@Override
	public void onShow(int position) {
		// Only the first showing loads; returning to a page that already has rows keeps them and
		// their offset.
		if (models.isEmpty()) {
			startPosition = 0;
			getData(false);
		}
	}

	@Override
	protected void onRepeatClick() {

	}

	@Override
	protected void onInstantiateItem() {

	}

	private void getData(final boolean isReset) {
		// Auto-loading is off until a full page arrives, so scrolling can't start overlapping
		// requests.
		scrollListener.setFlag(false);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getUserDishAll(App.app, startPosition,
				PAGE_SIZE, userId);
		protocol.startTrans(new OnJsonProtocolResult(DishesBean.class) {

			@Override
			public void onResult(final Bean o) {

				// Results are applied through handler.post so the list and footer change on the
				// handler's thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (isDestroy) {
								return;
							}
							DishesBean bean = (DishesBean) o;

							if (isReset) {
								models.clear();
							}
							startPosition += PAGE_SIZE;
							ArrayList<DishLineWidget.DishViewModle> array = DishLineWidget
									.convertData(bean.ds);
							models.addAll(array);
							array.clear();

							// A page with fewer than 10 dishes is the last: with 7 dishes loading
							// stops and the ending footer shows, or the no-dish message if there
							// are no rows at all.
							if (bean.ds.size() < PAGE_SIZE) {
								if (models.isEmpty()) {
									footer.showNoData(context.getResources()
											.getString(R.string.no_dish));
								} else {
									footer.showEnding();
								}
							} else {
								footer.showProgress();
								// A full page of 10 turns auto-loading back on for the next
								// offset.
								scrollListener.setFlag(true);
							}

							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							Logger.w(e);
							// A result that can't be processed shows the IO error message in the
							// footer.
							footer.showNoData(context.getResources()
									.getString(R.string.IOExceptionPoint));
						}

					}
				});
			}

			@Override
			public void onException(final Exception e) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						if (isDestroy) {
							return;
						}
						// API errors show their own message and other exceptions the generic IO
						// message; the scroll flag stays off, so nothing more loads by itself.
						if (e instanceof WebAPIException) {
							footer.showNoData(e.getMessage());
						} else {
							footer.showNoData(context.getResources()
									.getString(R.string.IOExceptionPoint));
						}
						TogetherCommon.showExceptionToast(context, e, Toast.LENGTH_SHORT);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * 释放资源方法，必须在页面销毁时候调用
	 */
	public void cancle() {
		// Cancels the request, drops pending posts and marks the page destroyed, so late network
		// results are ignored.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
		isDestroy = true;
	}
}

/*
 * One page of a SegmentControlWidget pager that lists a user's feed items ten at a time, filtered
 * by the category id held in categoryStr. Unlike UserDishView, onShow always reloads from offset
 * 0, and getData also drops callbacks already posted before it starts a new request. Tapping an
 * item opens FeedDetailActivity for a result and remembers that item, so refreshView can copy the
 * returned counts onto it. popUpSelect shows a category list whose choice sets categoryStr and
 * reloads the list. cancle must be called when the page is destroyed to stop the request and
 * pending posts.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.PopUpWindowAdapter;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.CategorysBean;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.FeedSimpleBean;
import com.ixtanix.together.bean.FeedSimplesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class UserFeedView extends SegmentControlWidget.ViewPageModel {

	/**
	 * Page size, offset step and last-page threshold, as in UserDishView.
	 */
	private final int PAGE_SIZE = 10;

	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private NetWorkView footer;

	/**
	 * Feed items as the server returned them, one per list row.
	 */
	private ArrayList<FeedSimpleBean> models;

	/**
	 * Offset of the next request; reset to 0 on every reload and raised by 10 per result.
	 */
	private int startPosition = 0;

	private String userId;

	private Protocol protocol;

	public boolean isDestroy = false;

	private Handler handler;
	private Activity context;

	private AutoLoadListScrollListener scrollListener;

	private PopupWindow popupWindow;// 下拉气泡
	private View popView;// 选择器view
	/**
	 * Category list for the popup, built once by getCategoryData.
	 */
	private CategorysBean bean;
	/**
	 * Holder for the category selector, replaced on every getCategoryView call; its click listener
	 * reads it when tapped.
	 */
	CategoryViewHolder holder = null;
	/**
	 * Category id sent with every request; the popup's first row sets it back to "0".
	 */
	private String categoryStr = "0";// 类别筛选

	/**
	 * Held per instance. It holds the last item opened, so refreshView can
	 * patch that item when the detail page returns.
	 */
	private FeedSimpleBean tempdetailBean;

	public UserFeedView(String contentDis, String userId, Activity context) {
		super(contentDis);
		models = new ArrayList<FeedSimpleBean>();

		handler = new Handler();
		this.userId = userId;

		listView = (PullToRefreshListView) View.inflate(App.app,
				R.layout.v_pulltorefresh_listview, null);

		view = listView;

		this.context = context;
		listView.setRefreshable(false);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows keep a FeedViewHolder in their tag so recycled rows skip findViewById.
				FeedViewHolder holder = null;
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_user_feed,
							null);
					holder = new FeedViewHolder();
					holder.widget = (UserFeedWidget) convertView
							.findViewById(R.id.user_feed);
					convertView.setTag(holder);
				} else {
					holder = (FeedViewHolder) convertView.getTag();
				}

				try {

					final FeedSimpleBean bean = models.get(position);
					holder.widget.refreshView(context, bean);

					// The listener is set on every bind, so a recycled row opens the item it now
					// shows.
					holder.widget.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									FeedDetailActivity.class);
							intent.putExtra("feed_id", bean.id);
							// Stored before the detail page opens so refreshView can update this
							// item later; 10008 is the request code handed back with the result.
							tempdetailBean = bean;
							context.startActivityForResult(intent, 10008);
						}
					});

				} catch (Exception e) {
					Logger.w(e);
				}

				return convertView;
			}

			@Override
			public long getItemId(int position) {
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
		footer.showProgress();

		// The footer is added before setAdapter, which older Android releases require.
		listView.addFooterView(footer);

		scrollListener = new AutoLoadListScrollListener() {
			@Override
			public void request() {
				getData(false);
			}
		};

		listView.setAutoLoadListScrollListener(scrollListener);

		listView.setAdapter(adapter);
	}

	/**
	 * Caches the row's UserFeedWidget in the view tag.
	 */
	public static class FeedViewHolder {
		private UserFeedWidget widget;
	}

	/**
	 * Copies rCount and lCount from the detail onto the last opened item and redraws. Does nothing
	 * until an item has been tapped, because tempdetailBean starts as null.
	 */
	public void refreshView(FeedDetailBean detailBean) {
		if (adapter != null && tempdetailBean != null) {
			tempdetailBean.rCount = detailBean.rCount;
			tempdetailBean.lCount = detailBean.lCount;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the list only on the first call; later calls keep the existing bean. Its two entries
	 * carry ids "1" and "4", which become categoryStr when chosen.
	 */
	public void getCategoryData() {
		if (bean == null) {
			bean = new CategorysBean();
			CategoryBean itemBean1 = new CategoryBean();
			itemBean1.id = "1";
			itemBean1.n = "食谱";
			bean.cs.add(itemBean1);

			CategoryBean itemBean3 = new CategoryBean();
			itemBean3.id = "4";
			itemBean3.n = "动态";
			bean.cs.add(itemBean3);
		}
	}

	/**
	 * Inflates the category selector, stores its views in holder and makes its row open the popup,
	 * showing the down arrow while the popup is open.
	 */
	private View getCategoryView() {
		View convertView = null;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			convertView = View.inflate(App.app, R.layout.v_category, null);
			holder.lay_classify = (LinearLayout) convertView
					.findViewById(R.id.home_group_lay_classify);
			holder.img_classify = (ImageView) convertView
					.findViewById(R.id.home_group_img_classify);
			holder.tv_classify = (TextView) convertView
					.findViewById(R.id.home_group_tv_classifyName);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		holder.lay_classify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popUpSelect(bean, holder.lay_classify, 0, holder.tv_classify,
						holder.img_classify);
				holder.img_classify.setImageResource(R.mipmap.icon_show_more_down);
			}
		});

		return convertView;
	}

	/*
	 * 点击显示弹框选择类型
	 */

	private void popUpSelect(CategorysBean bean, View locationView, int type,
			final TextView tv_classify, final ImageView img_classify) {
		// Each call builds a new popup and adapter; the popup is focusable, as its last
		// constructor argument is true, so it takes touches.
		popView = View.inflate(App.app, R.layout.pop_listview, null);
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView listView = (ListView) popView.findViewById(R.id.listView_pop);
		PopUpWindowAdapter adapter = new PopUpWindowAdapter(App.app, bean);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the extra all-categories row, so category rows are offset by one: with
				// the list from getCategoryData, tapping row 2 picks bean.cs.get(1), whose id "4"
				// becomes categoryStr.
				if (position == 0) {
					tv_classify.setText("全部");
					img_classify.setImageResource(R.mipmap.icon_show_more_up);
					categoryStr = "0";
				} else {
					tv_classify.setText(bean.cs.get(position - 1).n);
					img_classify.setImageResource(R.mipmap.icon_show_more_up);
					categoryStr = bean.cs.get(position - 1).id + "";
				}
				// Reloads from offset 0 with the new filter, then closes the popup.
				getData(true);
				popupWindow.dismiss();
			}
		});
		// A background drawable is set so touches outside and the back key can close the popup on
		// older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// However the popup closes, the arrow goes back to the up icon.
				img_classify.setImageResource(R.mipmap.icon_show_more_up);
			}
		});

		popupWindow.showAsDropDown(locationView);

	}

	private class CategoryViewHolder {
		private LinearLayout lay_classify;
		private TextView tv_classify;
		private ImageView img_classify;
	}

	@Override
	public void onHide(int lastPosition) {

	}

	@Override
	public void onShow(int position) {
		// Every showing reloads from offset 0 with the current filter.
		getData(true);
	}

	@Override
	protected void onRepeatClick() {

	}

	@Override
	protected void onInstantiateItem() {

	}

	private void getData(final boolean isReset) {
		scrollListener.setFlag(false);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		// Posts from an earlier request are removed as well, so a stale result can't land after a
		// reset or filter change.
		handler.removeCallbacksAndMessages(null);
		// A reset starts again at offset 0; otherwise the offset left by the last result is used.
		if (isReset) {
			startPosition = 0;
			protocol = TogetherWebAPI.getMyFeedAll(App.app, startPosition,
					PAGE_SIZE, userId, categoryStr);
		} else {
			protocol = TogetherWebAPI.getMyFeedAll(App.app, startPosition,
					PAGE_SIZE, userId, categoryStr);
		}
		protocol.startTrans(new OnJsonProtocolResult(FeedSimplesBean.class) {

			@Override
			public void onResult(final Bean o) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (isDestroy) {
								return;
							}
							FeedSimplesBean bean = (FeedSimplesBean) o;
							// On a reset the old rows are cleared only when new data arrives, so
							// the list stays filled while loading.
							if (isReset) {
								models.clear();
							}
							startPosition += PAGE_SIZE;
							models.addAll(bean.feeds);

							// Fewer than 10 items marks the last page: the no-feed message if
							// nothing is loaded at all, otherwise the ending footer; a full page
							// turns auto-loading back on.
							if (bean.feeds.size() < PAGE_SIZE) {
								if (models.isEmpty()) {
									footer.showNoData(context.getResources()
											.getString(R.string.no_feed));
								} else {
									footer.showEnding();
								}
							} else {
								footer.showProgress();
								scrollListener.setFlag(true);
							}

							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							// Failures while applying a result are only logged, and the footer
							// keeps what it showed.
							Logger.w(e);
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
						// API errors show their own message, others the generic IO message, and a
						// toast follows in both cases.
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
		// Cancels the request, drops pending posts and marks the page destroyed so late results
		// are ignored.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
		isDestroy = true;
	}
}

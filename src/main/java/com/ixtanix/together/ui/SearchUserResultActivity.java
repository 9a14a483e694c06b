/*
 * Shows a paged list of users matching the keyword from the "search_key" extra and opens a user's
 * profile when a row is tapped. onCreate sets up the list and starts the first load;
 * pull-to-refresh reloads from offset 0, and scrolling to the end asks getData for the next page.
 * getData cancels any running request, queries TogetherWebAPI.searchUser, and posts the result
 * through handler so fs, startPosition and the footer are only changed on the activity's thread.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserListsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 类描述：搜索用户的结果列表
 */
public class SearchUserResultActivity extends BaseActivity {
	private Protocol protocol;// 搜索请求接口
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private NetWorkView footer;
	private AutoLoadListScrollListener scrollListener;
	private String title;// 输入的搜索关键词
	/**
	 * Offset of the next page; 0 at start and after a refresh, then raised by PAGE_SIZE per loaded
	 * page.
	 */
	private int startPosition = 0;// 翻页时的请求开始条数
	private final int PAGE_SIZE = 10;// 每页显示的数据条数
	private Handler handler = new Handler();// 页面处理事务
	private int or;
	/**
	 * Rows shown by the adapter; a reset load clears it before adding the new page.
	 */
	public ArrayList<UserListsBean.UserListBean> fs = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search_user);
		title = getIntent().getStringExtra("search_key");
		// With no keyword the screen closes with an error toast and no request is made.
		if (TextUtils.isEmpty(title)) {
			finish();
			TogetherCommon.showToast(activityContext, R.string.error, 0);
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(title);
			}
			initView();
			// The first load is not a reset, so the footer shows progress while it runs.
			getData(false);
		}
	}

	/**
	 * 访问接口返回数据
	 *
	 * @param isReset
	 *            是否重新加载
	 */
	private void getData(final boolean isReset) {
		listView.setRefreshable(false);// 设置网络请求的时候不允许头部下拉刷新
		scrollListener.setFlag(false);// 设置网络请求的时候不允许尾部继续加载
		// A reset hides the footer; loading more shows progress under the current rows.
		if (isReset) {
			footer.hide();
		} else {
			footer.showProgress();
		}
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		// 访问搜索接口
		protocol = TogetherWebAPI.searchUser(App.app, title, "0", startPosition, PAGE_SIZE);
		protocol.startTrans(new OnJsonProtocolResult(UserListsBean.class) {

			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							UserListsBean bean = null;
							// Results that arrive after the activity is destroyed are ignored.
							if (isDestroy) {
								return;
							}
							bean = (UserListsBean) o;
							listView.onRefreshComplete();
							listView.setRefreshable(true);
							// Advances by a full page whatever came back, e.g. 0 to 10.
							startPosition += PAGE_SIZE;
							if (isReset) {
								fs.clear();
							}
							fs.addAll(bean.fs);
							// A short page, e.g. 3 of 10, ends paging: the no-user text if the
							// list is empty, else the end marker; a full page re-enables auto
							// loading.
							if (bean.fs.size() < PAGE_SIZE) {
								if (fs.isEmpty()) {
									footer.showNoData(getResources().getString(
											R.string.no_user));
								} else {
									footer.showEnding();
								}
							} else {
								scrollListener.setFlag(true);// 即将到底部的时候可以加载更多
								footer.showProgress();
							}
						} catch (Exception e) {
							Logger.w(e);
						}
						// After the catch, so the list is redrawn even if handling the page
						// throws; the early return for a destroyed activity skips it.
						adapter.notifyDataSetChanged();// 更新数据
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isDestroy) {
								return;
							}
							listView.onRefreshComplete();
							listView.setRefreshable(true);
							// Server errors show their own message; other failures show the
							// generic network text.
							if (e instanceof WebAPIException) {
								footer.showNoData(e.getMessage());
							} else {
								footer.showNoData(getResources().getString(
										R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
						} catch (Exception e1) {
							Logger.w(e1);
						}
					}
				});
			}
		});
	}

	/**
	 * 功能描述：listview展示过程
	 */
	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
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
				return fs.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The holder stored in the row's tag saves looking up the user widget each time a
				// row is reused.
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(App.app,
							R.layout.v_search_user_list, null);
					holder = new ViewHolder();
					holder.widget = (UserListWidget) convertView
							.findViewById(R.id.user);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					final UserListsBean.UserListBean bean = fs.get(position);
					holder.widget.refresh(bean);
					holder.widget.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rows with no user object do nothing when tapped.
							if (bean.u != null) {
								Intent intent = new Intent(App.app, UserActivity.class);
								intent.putExtra("user_id", bean.u.id);
								startActivity(intent);
							}
						}
					});
				} catch (Exception e) {
					Logger.w(e);
				}
				return convertView;
			}
		};
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view,null);
		// Shows progress from the start because onCreate begins the first load right away.
		footer.showProgress();
        listView.addFooterView(footer);
		listView.setAdapter(adapter);
		scrollListener = new AutoLoadListScrollListener() {

			@Override
			public void request() {
				Logger.d("loadMore","loadMore");
				getData(false);
			}
		};
		listView.setAutoLoadListScrollListener(scrollListener);
		// Auto loading stays off until a load returns a full page.
		scrollListener.setFlag(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Row cache holding the user widget found inside each inflated row.
	 */
	public static class ViewHolder {
		public UserListWidget widget;
	}
}

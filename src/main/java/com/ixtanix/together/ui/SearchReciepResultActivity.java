/*
 * Shows a paged list of recipes matching the keyword passed in the "search_key" extra, under the
 * sort value of each list page. getData cancels any running request, asks
 * TogetherWebAPI.searchRecipe for the page at the view's startPosition, and posts the answer
 * through handler back to the activity's thread before it touches the list. Paging state (offset,
 * rows, footer, scroll flag) lives on the RecipListView passed in.
 */
package com.ixtanix.together.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;

/**
 * 类描述：搜索菜谱的结果列表
 */
public class SearchReciepResultActivity extends BaseSearchRecipeReultActivity {
	private Protocol protocol;// 搜索请求接口
	private String title;// 输入的搜索关键词
	/**
	 * Also the step added to startPosition after each successful page, and the size below which a
	 * page counts as the last one.
	 */
	private final int PAGE_SIZE = 10;// 每页显示的数据条数
	/**
	 * Built with the activity on its thread, so posted callbacks can update views there; onDestroy
	 * empties its queue.
	 */
	private Handler handler = new Handler();// 页面处理事务

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("search_key");
		// With no keyword the screen closes with an error toast, so initView and getData only ever
		// run with a non-empty title.
		if (TextUtils.isEmpty(title)) {
			finish();
			TogetherCommon.showToast(activityContext, R.string.error, 0);
		} else {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(title);
			}
			initView();
		}
	}

	/**
	 * 访问接口返回数据
	 * 
	 * @param view
	 * @param isReset
	 *            是否重新加载
	 */
	@Override
	protected void getData(final RecipListView view, final boolean isReset) {
		view.listView.setRefreshable(false);// 设置网络请求的时候不允许头部下拉刷新
		view.scrollListener.setFlag(false);// 设置网络请求的时候不允许尾部继续加载
		// A reset load hides the footer, while loading more shows the progress footer under the
		// rows already shown.
		if (isReset) {
			view.footer.hide();
		} else {
			view.footer.showProgress();
		}
		// Only one search runs at a time: the earlier request is cancelled before the field is
		// replaced.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		// 访问搜索接口
		protocol = TogetherWebAPI.searchRecipe(App.app, view.or, title,
				0, view.startPosition, PAGE_SIZE);
		protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {

			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Answers that arrive after the activity is destroyed are dropped
							// without touching views.
							if (isDestroy) {
								return;
							}
							if (isReset) {
								view.rs.clear();
							}
							// The offset moves by a full page whatever the page held, e.g. 0
							// becomes 10 after the first load.
							view.startPosition += PAGE_SIZE;
							RecipeListBean bean = (RecipeListBean) o;
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							view.rs.addAll(bean.rs);
							// A short page, e.g. 7 of 10, ends paging: the no-recipe text if the
							// list is still empty, otherwise the end marker; a full page turns
							// auto loading back on.
							if (bean.rs.size() < PAGE_SIZE) {
								if (view.rs.isEmpty()) {
									view.footer.showNoData(getResources()
											.getString(R.string.no_recipe));
								} else {
									view.footer.showEnding();
								}
							} else {
								view.footer.showProgress();
								view.scrollListener.setFlag(true);// 即将到底部的时候可以加载更多
							}
							view.adapter.notifyDataSetChanged();// 更新数据
						} catch (Resources.NotFoundException e) {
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
						try {
							if (isDestroy) {
								return;
							}
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							// Server errors show their own message; any other failure shows the
							// generic network text.
							if (e instanceof WebAPIException) {
								view.footer.showNoData(e.getMessage());
							} else {
								view.footer.showNoData(getResources()
										.getString(R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(activityContext,
									e, 0);
							view.adapter.notifyDataSetChanged();// 更新数据
						} catch (Resources.NotFoundException e1) {
							Logger.w(e1);
						}
					}
				});
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		// Drops result runnables still queued so none runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
}

/*
 * Lists the recipes of one category, whose id and name arrive as the category_id and category_name
 * extras sent by the category grid. onCreate closes the screen with an error toast when the id is
 * empty; otherwise it titles the action bar and calls initView. getData overrides a base class
 * hook that receives a list view and a reset flag. Each call cancels the previous request, fetches
 * one page of PAGE_SIZE rows from the view's offset, and posts the outcome to the main thread,
 * where rows are appended and the footer is set.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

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

/** 分类搜索 */
public class CategoryRecipeResultActivity extends BaseSearchRecipeReultActivity {

	private final int PAGE_SIZE = 10;
	private Protocol protocol;
	private Handler handler = new Handler();
	private String id;
	private String title;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		id = intent.getStringExtra("category_id");
		// finish does not end onCreate, so the return skips initView for a screen that is already
		// closing.
		if (TextUtils.isEmpty(id)) {
			finish();
			TogetherCommon.showToast(activityContext, R.string.error,
					Toast.LENGTH_SHORT);
			return;
		}

		title = intent.getStringExtra("category_name");
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
		initView();
	}

	@Override
	protected void getData(final RecipListView view, final boolean isReset) {
		// Pull-to-refresh and scroll paging stay off while the request runs; both callbacks turn
		// refresh back on, but only a full page turns scroll paging back on.
		view.listView.setRefreshable(false);
		view.scrollListener.setFlag(false);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.searchRecipe(App.app, view.or, id, 2, view.startPosition, PAGE_SIZE);
		protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {

			@Override
			public void onResult(final Bean result) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// Results that arrive after the activity is destroyed are dropped
							// before any view is touched.
							if (isDestroy) {
								return;
							}
							RecipeListBean bean = (RecipeListBean) result;
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							// The offset grows by PAGE_SIZE, not by the rows received; for
							// example, it goes from 0 to 10 after the first page.
							view.startPosition += PAGE_SIZE;
							// A reset clears the old rows only once the new page has arrived, so
							// the list stays filled while loading.
							if (isReset) {
								view.rs.clear();
							}
							view.rs.addAll(bean.rs);
							// A short page marks the end: with 10 rows shown and 4 new ones the
							// footer shows the ending, with no rows at all it shows the no-recipe
							// message, and a full page of 10 shows progress and allows the next
							// scroll load.
							if (bean.rs.size() < PAGE_SIZE) {
								if (view.rs.isEmpty()) {
									view.footer.showNoData(getResources()
											.getString(R.string.no_recipe));
								} else {
									view.footer.showEnding();
								}
							} else {
								view.footer.showProgress();
								view.scrollListener.setFlag(true);
							}
							view.adapter.notifyDataSetChanged();
						} catch (Resources.NotFoundException e) {
							Logger.w(e);
						}
					}
				});
			}

			@Override
			public void onException(final Exception exception) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (isDestroy) {
								return;
							}
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							// An error leaves the rows already loaded in place and only changes
							// the footer and shows a toast.
							if (view.rs.isEmpty()) {
								view.footer.showNoData(getResources().getString(
										R.string.no_recipe));
							}
							if (exception instanceof WebAPIException) {
								view.footer.showNoData(exception.getMessage());
							} else {
								view.footer.showNoData(getResources().getString(
										R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(activityContext, exception,
									Toast.LENGTH_SHORT);
							view.adapter.notifyDataSetChanged();
						} catch (Resources.NotFoundException e) {
							Logger.w(exception);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
}

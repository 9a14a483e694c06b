/*
 * Shows the recipes for one category, given by the "category_id" and "category_name" extras. It
 * uses the list setup of BaseSearchRecipeReultActivity and fills the lists through its getData
 * override. Each call requests PAGE_SIZE entries for the given list view at that view's offset and
 * appends them to its rs, or replaces them on reset. The reply is posted to handler before any
 * views are touched.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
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
import com.ixtanix.together.bean.RecipeByTagsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;

public class OvenRecipeResultActivity extends BaseSearchRecipeReultActivity
{
	private String id;
	private String title;
	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		id = intent.getStringExtra("category_id");
		// Without a category id, the activity finishes and shows an error toast, and initView is
		// never called.
		if (TextUtils.isEmpty(id))
		{
			finish();
			TogetherCommon.showToast(activityContext, R.string.error, 0);
		}
		else
		{
			title = intent.getStringExtra("category_name");
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setTitle(title);
			}

			initView();

		}
	}

	/**
	 * One request slot for the whole activity: a new load from any list view cancels the one still
	 * running, even if that one belongs to another list view.
	 */
	private Protocol protocol;

	@Override
	protected void getData(final RecipListView view, final boolean isReset)
	{
		view.listView.setRefreshable(false);
		view.scrollListener.setFlag(false);
		if (protocol != null)
		{
			protocol.cancel();
			protocol = null;
		}
		// The view's or value, its offset and the page size are all sent as strings.
		protocol = TogetherWebAPI.getRecipCooksByTags(App.app, id, view.or + "", view.startPosition + "", PAGE_SIZE + "");
		protocol.startTrans(new OnJsonProtocolResult(RecipeByTagsBean.class)
		{
			@Override
			public void onResult(final Bean o)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (isDestroy)
							{
								return;
							}
							RecipeByTagsBean bean = (RecipeByTagsBean) o;
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							// The offset advances by PAGE_SIZE on every reply; three full replies,
							// for example, leave it at 30.
							view.startPosition += PAGE_SIZE;
							if (isReset)
							{
								view.rs.clear();
							}

							view.rs.addAll(bean.cs);
							// A short page shows the no-recipe text when rs is empty, otherwise an
							// end marker, and auto-load stays off. Only a full page switches
							// auto-load back on.
							if (bean.cs.size() < PAGE_SIZE)
							{
								if (view.rs.isEmpty())
								{
									view.footer.showNoData(getResources().getString(R.string.no_recipe));
								}
								else
								{
									view.footer.showEnding();
								}
							}
							else
							{
								view.footer.showProgress();
								view.scrollListener.setFlag(true);
							}
							view.adapter.notifyDataSetChanged();

						}
						catch (Resources.NotFoundException e)
						{
							Logger.w(e);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							if (isDestroy)
							{
								return;
							}
							// Pull-to-refresh is switched back on, but auto-load stays off after a
							// failure.
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							if (view.rs.isEmpty())
							{
								view.footer.showNoData(getResources().getString(R.string.no_recipe));
							}
							if (e instanceof WebAPIException)
							{
								view.footer.showNoData(e.getMessage());
							}
							else
							{
								view.footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(activityContext, e, 0);
							view.adapter.notifyDataSetChanged();
						}
						catch (Resources.NotFoundException e1)
						{
							Logger.w(e1);
						}
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (protocol != null)
		{
			protocol.cancel();
			protocol = null;
		}
		// Replies that were posted but have not yet run are dropped, so none of them run after the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private Handler handler = new Handler();
}

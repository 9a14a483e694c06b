/*
 * Shows the signed-in user's recipes as a paged, pull-to-refresh list and loads the first page in
 * onCreate. getData requests PAGE_SIZE recipes at startPosition for the current user id and turns
 * them into rows with RecipeLineWidget.convertData. It then appends the rows to models or replaces
 * them. Pull-to-refresh resets the offset and replaces the rows, while scrolling to the end
 * appends more. Each row has a left and a right recipe, and tapping either one opens
 * RecipeDetailActivity with that recipe's id.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.RecipeLineWidget;
import com.ixtanix.together.widget.RecipeLineWidget.RecipeViewModle;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * 我的菜谱页面
 * 
 */
public class MyRecipeActivity extends BaseActivity
{
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	private AutoLoadListScrollListener scrollListener;
	private int startPosition = 0;
	private NetWorkView footer;
	/**
	 * Rows of the list. Each holds a left and a right recipe, either of which may be null, so the
	 * size here is not the number of recipes loaded.
	 */
	private ArrayList<RecipeViewModle> models = new ArrayList<RecipeViewModle>();

	private final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_my_recipe);
		initView();
		getData(false);
	}

	private void initView()
	{
		listView = (PullToRefreshListView) findViewById(R.id.list);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// The offset goes back to the first page, and the true flag makes the reply clear
				// models before adding.
				startPosition = 0;
				getData(true);

			}

		});

		adapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return models.size();
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				if (convertView == null)
				{
					convertView = View.inflate(App.app, R.layout.v_recipe_line, null);
				}

				try
				{
					final RecipeViewModle modle = models.get(position);
					((RecipeLineWidget) convertView).refreshView(modle);
					// A click listener is set on a side only when that side has a recipe.
					if (modle.leftBean != null)
					{
						((RecipeLineWidget) convertView).leftWidget.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
								intent.putExtra("recipe_id", modle.leftBean.id);
								startActivity(intent);

							}
						});
					}

					if (modle.rightBean != null)
					{
						((RecipeLineWidget) convertView).rightWidget.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
								intent.putExtra("recipe_id", modle.rightBean.id);
								startActivity(intent);

							}
						});
					}

				}
				catch (Exception e)
				{
					Logger.w(e);
				}
				return convertView;
			}
		};

		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		footer.showProgress();
		listView.addFooterView(footer);

		listView.setAdapter(adapter);

		scrollListener = new AutoLoadListScrollListener()
		{

			@Override
			public void request()
			{
				getData(false);
			}
		};
		listView.setAutoLoadListScrollListener(scrollListener);
		// Auto-load stays off until a full page comes back.
		scrollListener.setFlag(false);

	}

	private Protocol protocol;

	/**
	 * Cancels any running recipe request before starting a new one, and switches off
	 * pull-to-refresh and auto-load until a reply arrives. The reply is posted to handler before
	 * any views or models are touched.
	 */
	private void getData(final boolean isReset)
	{
		if (protocol != null)
		{
			protocol.cancel();
			protocol = null;
		}
		listView.setRefreshable(false);
		scrollListener.setFlag(false);

		protocol = TogetherWebAPI.getMyRecipe(App.app, startPosition, PAGE_SIZE, UserInfoInstance.getInstance(App.app).getId());
		protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class)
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
							RecipeListBean bean = (RecipeListBean) o;
							if (isReset)
							{
								models.clear();
							}
							// The offset grows by PAGE_SIZE for each reply.
							startPosition = startPosition + PAGE_SIZE;
							ArrayList<RecipeViewModle> array = RecipeLineWidget.convertData(bean.rs);
							models.addAll(array);
							// addAll has already copied the row references into models, so
							// clearing the temporary list leaves models unchanged.
							array.clear();
							// The page length is checked against bean.rs, the number of recipes,
							// and not against the number of rows produced. A short page shows the
							// no-recipe text when there are no rows at all, otherwise an end
							// marker, and auto-load stays off.
							if (bean.rs.size() < PAGE_SIZE)
							{
								if (models.isEmpty())
								{
									footer.showNoData(getResources().getString(R.string.no_recipe));
								}
								else
								{
									footer.showEnding();
								}
							}
							else
							{
								footer.showProgress();
								scrollListener.setFlag(true);
							}
							listView.onRefreshComplete();
							listView.setRefreshable(true);
							adapter.notifyDataSetChanged();

						}
						catch (Exception e)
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
						if (isDestroy)
						{
							return;
						}
						listView.onRefreshComplete();
						listView.setRefreshable(true);
						// Rows already loaded are kept, and the footer shows the server's message
						// or a generic network text. Auto-load is still off, so loading resumes
						// only through pull-to-refresh.
						if (e instanceof WebAPIException)
						{
							footer.showNoData(e.getMessage());
						}
						else
						{
							footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
						}
						TogetherCommon.showExceptionToast(activityContext, e, 0);

						adapter.notifyDataSetChanged();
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
		handler.removeCallbacksAndMessages(null);
	}

	private Handler handler = new Handler();
}

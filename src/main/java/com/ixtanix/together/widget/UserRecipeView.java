/*
 * Shows one user's recipes as a paged list. onShow resets the offset and loads the first page, and
 * the scroll listener asks getData for later pages. Each response is posted back through the
 * handler, converted into row models and appended. The footer shows progress, an ending marker, or
 * a no-data or error message. A tapped recipe is remembered so refreshView can copy the returned
 * fvc onto it, and cancle turns any late result into a no-op.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class UserRecipeView extends SegmentControlWidget.ViewPageModel {
	/**
	 * Page size sent to the API; a response shorter than this ends paging.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Offset of the next page to request; reset to 0 by onShow and advanced by PAGE_SIZE after
	 * each response.
	 */
	private int startPosition = 0;
	private Protocol protocol;
	public boolean isDestroy = false;
	/**
	 * Row models, each with a leftBean and a rightBean that may be null; cleared only on a reset
	 * load.
	 */
	private ArrayList<RecipeLineWidget.RecipeViewModle> models = new ArrayList<RecipeLineWidget.RecipeViewModle>();
	private BaseAdapter adapter;
	/**
	 * Bound to the looper of the thread that builds this view, so network results are applied on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private PullToRefreshListView listView;
	private NetWorkView footer;
	private Activity context;
	private RecipeSimpleBean tempRecipeBean;
	private AutoLoadListScrollListener scrollListener;
	private String userId;
	public UserRecipeView(String title, String userid, Activity context) {
		super(title);
		userId = userid;
		listView = (PullToRefreshListView) View.inflate(App.app, R.layout.v_pulltorefresh_listview, null);
		view = listView;
		this.context = context;
		listView.setRefreshable(false);
		adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_recipe_line, null);
				}
				// Binding failures are logged and the row is still returned, so one bad model does
				// not stop the list from drawing.
				try {
					final RecipeLineWidget.RecipeViewModle modle = models.get(position);
					((RecipeLineWidget) convertView).refreshView(modle);
					if (modle.leftBean != null) {
						((RecipeLineWidget) convertView).leftWidget.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,RecipeDetailActivity.class);		
								intent.putExtra("recipe_id", modle.leftBean.id);		
								tempRecipeBean = modle.leftBean;
								// The result goes to the hosting activity's onActivityResult under
								// this request code.
								context.startActivityForResult(intent, 10009);
							}
						});
					}
					if (modle.rightBean != null) {
						((RecipeLineWidget) convertView).rightWidget.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,RecipeDetailActivity.class);		
								intent.putExtra("recipe_id", modle.rightBean.id);		
								tempRecipeBean = modle.rightBean;
								context.startActivityForResult(intent, 10009);
							}
						});
					}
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
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		footer.showProgress();
		scrollListener = new AutoLoadListScrollListener() {
			
			@Override
			public void request() {
				getData(false);
			}
		};
		listView.setAutoLoadListScrollListener(scrollListener);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
	}

	/**
	 * Copies only fvc onto the last tapped item, then redraws; with nothing tapped it only
	 * redraws.
	 */
	public void refreshView(RecipeBean recipeBean){
		if (adapter != null) {
			if (tempRecipeBean!= null) {
				tempRecipeBean.fvc = recipeBean.fvc;
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onHide(int pos) {

	}

	@Override
	public void onShow(int pos) {

		startPosition = 0;	
		getData(true);
	}

	@Override
	protected void onRepeatClick() {
		
	}

	@Override
	protected void onInstantiateItem() {
		
	}

	private void getData(final boolean isReset) {
		// The flag is set true again only after a full page arrives, so auto-loading resumes only
		// then.
		scrollListener.setFlag(false);
		// Cancels any running request so each load replaces the previous one.
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.getMyRecipe(App.app, startPosition, PAGE_SIZE, userId);
		protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {

			@Override
			public void onResult(final Bean bean) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							if (!UserRecipeView.this.isDestroy) {
								RecipeListBean listBean = (RecipeListBean) bean;
								if (isReset) {
									models.clear();
								}
								// Advanced before the size check. A first response of 7 items
								// leaves the offset at 10, shows the ending footer and keeps the
								// flag off. A response of 10 items shows progress and sets the
								// flag.
								startPosition += PAGE_SIZE;
								ArrayList<RecipeLineWidget.RecipeViewModle> array = RecipeLineWidget
										.convertData(listBean.rs);
								models.addAll(array);
								array.clear();
								if (listBean.rs.size() < PAGE_SIZE) {
									// A short page with nothing loaded at all shows the no-data
									// text instead of the ending marker.
									if (models.isEmpty()) {
										footer.showNoData(context.getResources()
												.getString(R.string.no_subject));
									} else {
										footer.showEnding();
									}
								} else {
									footer.showProgress();
									scrollListener.setFlag(true);
								}
								adapter.notifyDataSetChanged();

							}
						} catch (Exception e) {
							Logger.w(e);
						}
					}
				});
			}

			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!UserRecipeView.this.isDestroy) {

							// API errors show their own message and other exceptions a generic
							// network text; the flag stays off, so scrolling does not retry.
							if (e instanceof WebAPIException) {
								footer.showNoData(e.getMessage());
									
							}else {
								footer.showNoData(context.getResources()
										.getString(R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(context, e, 0);
							adapter.notifyDataSetChanged();

						}
					}
				});
			};
		});
	}

	/**
	 * Drops every runnable still queued on the handler and marks the view destroyed so anything
	 * posted later is skipped.
	 */
	public void cancle() {
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		handler.removeCallbacksAndMessages(null);
		isDestroy = true;
	}

}

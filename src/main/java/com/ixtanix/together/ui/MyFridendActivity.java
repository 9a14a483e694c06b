/*
 * Shows the signed-in user's follow lists as one or two tabs of paged, pull-to-refresh user lists,
 * chosen by the "type" extra. initView builds one ViewModle per tab, which holds its list view,
 * adapter, footer, loaded friends and paging offset. The tab's onShow, pull-to-refresh and scroll
 * auto-load all call getData, which fetches a page and then appends to or replaces the tab's
 * friends on the main thread. Tapping a row opens a user or shop screen. A row's follow button
 * goes through followChoice to follow or cancleFollow, and each updates the row's bean and label
 * when the server replies.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.UserFSBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.UserListNewWidget;
import com.ixtanix.together.widget.UserListNewWidget.onCommentListener;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * 我的关注 我的粉丝页面
 * 
 */
public class MyFridendActivity extends BaseActivity
{
	private SegmentControlWidget widget;
	/**
	 * One entry per tab, in the order the tabs appear; onDestroy walks it to cancel each tab's
	 * list request and then sets it to null.
	 */
	private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
	/**
	 * Number of rows asked for per request; a reply with fewer rows than this ends auto-loading
	 * for that tab.
	 */
	private final int PAGE_SIZE = 10;

	/**
	 * 1 表示我的关注，2 表示我的粉丝
	 */
	private int type = 0;

	public static class ViewHolder
	{
		public UserListNewWidget widget;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_my_friend);

		// Any value other than 1 or 2 adds no tab, so the segment widget is given an empty list.
		type = getIntent().getIntExtra("type", 0);

		widget = (SegmentControlWidget) findViewById(R.id.segment_control);
		if (type == 1)
		{
			getSupportActionBar().setTitle("我的关注");
			// The second argument becomes the tab's sortOrder.
			views.add(initView("互相关注", 0));
			views.add(initView("关注", 1));
		}
		else if (type == 2)
		{
			getSupportActionBar().setTitle("我的粉丝");
			views.add(initView("粉丝", 0));
		}
		widget.addViews(views);
		widget.refresh();

	}

	/**
	 * Builds one tab: a detached pull-to-refresh list with a progress footer, an adapter over the
	 * tab's friends and listeners that feed getData. Auto-loading starts disabled, and the first
	 * load comes from the tab's onShow.
	 */
	private ViewModle initView(String title, int sortOrder)
	{
		PullToRefreshListView listView = (PullToRefreshListView) View.inflate(App.app, R.layout.v_pulltorefresh_listview, null);
		final ViewModle view = new ViewModle(title, listView);
		view.listView = listView;
		view.sortOrder = sortOrder;
		view.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Resetting the offset makes the request fetch the first page, and the true flag
				// makes the reply clear the old rows before adding new ones.
				view.startPosition = 0;
				getData(view, view.sortOrder, true);

			}
		});

		view.listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view1, int position, long id)
			{
				// The click position is shifted down by one to index friends. With 10 friends,
				// position 11 gives index 10, which is not below the size, so the click is
				// ignored.
				if (position - 1 >= view.friends.size())
				{
					return;
				}
				UserFSBean.UserFBean bean1 = view.friends.get(position - 1);
				if (bean1.u != null)
				{
					// A store value of "0" opens the user screen and any other value opens the
					// shop screen; both pass the same id under "user_id".
					if (bean1.u.store.equals("0"))
					{
						// 跳转到用户页面
						Intent intent = new Intent(activityContext, UserActivity.class);
						intent.putExtra("user_id", bean1.u.id);
						startActivity(intent);
					}
					else
					{
						// 跳转到店铺页面
						Intent intent = new Intent(App.app, ShopActivity.class);
						intent.putExtra("user_id", bean1.u.id);
						startActivity(intent);
					}

				}

			}
		});

		view.adapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return view.friends.size();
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
				// Rows are reused, so the holder caches the widget lookup and is kept in the row
				// view's tag.
				ViewHolder holder = null;
				if (convertView == null)
				{
					convertView = View.inflate(App.app, R.layout.v_search_user_list, null);
					holder = new ViewHolder();
					holder.widget = (UserListNewWidget) convertView.findViewById(R.id.user);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				try
				{
					final UserFSBean.UserFBean bean1 = view.friends.get(position);
					holder.widget.refresh1(bean1);
					// The listener is replaced on every bind because a reused row may now show a
					// different friend. It records that friend as the tab's userBean before
					// followChoice reads it.
					holder.widget.setOnCommentListener(new onCommentListener()
					{
						@Override
						public void comment(View followView, String id)
						{
							view.userBean = bean1;
							followChoice(view, (TextView) followView);
						}
					});
				}
				catch (Exception e)
				{
					// A failed bind is only logged; the row view is still returned.
					Logger.w(e);
				}
				return convertView;
			}
		};

		// The footer shows progress, an end marker or a no-data message below the rows, and the
		// adapter does not count it.
		view.footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		view.footer.showProgress();
		view.listView.addFooterView(view.footer);
		view.listView.setAdapter(view.adapter);

		view.scrollListener = new AutoLoadListScrollListener()
		{
			@Override
			public void request()
			{
				getData(view, view.sortOrder, false);
			}
		};
		view.listView.setAutoLoadListScrollListener(view.scrollListener);
		// Auto-load stays off until a full page arrives, so scrolling cannot request more pages
		// before the first reply.
		view.scrollListener.setFlag(false);
		return view;
	}

	/**
	 * Per-tab state shared by the tab's listeners and getData. friends only grows by appended
	 * pages, except when a reset load clears it, and startPosition is the offset of the next page
	 * to request.
	 */
	private class ViewModle extends SegmentControlWidget.ViewPageModel
	{
		private NetWorkView footer;
		private PullToRefreshListView listView;
		private BaseAdapter adapter;
		private int startPosition = 0;

		private final ArrayList<UserFSBean.UserFBean> friends = new ArrayList<UserFSBean.UserFBean>();
		private AutoLoadListScrollListener scrollListener;
		private int sortOrder;
		/**
		 * The friend whose follow button was tapped last; followChoice, follow and cancleFollow
		 * read it.
		 */
		private UserFSBean.UserFBean userBean;
		/**
		 * Each tab keeps its own list request in its ViewModle. Starting a load in a tab cancels
		 * only that tab's earlier load.
		 */
		private Protocol protocol;

		protected ViewModle(String title, View view)
		{
			super(title, view);
		}

		@Override
		public void onHide(int lastPosition)
		{

		}

		@Override
		public void onShow(int position)
		{
			// Loads the first page only while the tab has no rows, so switching back to a loaded
			// tab keeps its list and offset.
			if (friends.isEmpty())
			{
				getData(this, sortOrder, false);
			}

		}

		@Override
		protected void onInstantiateItem()
		{
		}

		@Override
		protected void onRepeatClick()
		{

		}

	}

	private Protocol protocol;

	/**
	 * Fetches one page for the tab at its startPosition. Pull-to-refresh and auto-load are
	 * switched off first so no second load starts while this one runs. Both callbacks switch
	 * pull-to-refresh back on, and only a full page switches auto-load back on. The reply is
	 * handled through handler, so list and adapter changes run on the thread that created the
	 * activity.
	 */
	private void getData(final ViewModle view, int sortOrder, final boolean isReset)
	{
		view.listView.setRefreshable(false);
		view.scrollListener.setFlag(false);
		if (view.protocol != null)
		{
			view.protocol.cancel();
			view.protocol = null;
		}

		view.protocol = TogetherWebAPI.getMyFriend(App.app, type, view.startPosition, PAGE_SIZE);
		view.protocol.startTrans(new OnJsonProtocolResult(UserFSBean.class)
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
							// The offset advances by PAGE_SIZE even when fewer rows came back.
							// With 23 friends, pages start at 0, 10 and 20; the third returns 3
							// rows and the offset becomes 30.
							view.startPosition += PAGE_SIZE;
							UserFSBean bean = (UserFSBean) o;
							
							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							if (isReset)
							{
								view.friends.clear();
							}

							view.friends.addAll(bean.fs);
							// A short page ends the list. The footer shows a no-data message if
							// the tab has no rows at all, otherwise an end marker, and auto-load
							// stays off.
							if (bean.fs.size() < PAGE_SIZE)
							{
								if (view.friends.isEmpty())
								{
									view.footer.showNoData("暂无好友");
								}
								else
								{
									view.footer.showEnding();
								}
							}
							else
							{
								view.scrollListener.setFlag(true);
								view.footer.showProgress();
							}
							view.adapter.notifyDataSetChanged();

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
						try
						{
							if (isDestroy)
							{
								return;
							}

							view.listView.onRefreshComplete();
							view.listView.setRefreshable(true);
							// With no rows yet, the footer shows the no-friend text. Otherwise it
							// shows the server's message for a WebAPIException or a generic
							// network text, and the loaded rows stay. Auto-load is still off from
							// the start of the request, so only a pull-to-refresh tries again.
							if (view.friends.isEmpty())
							{
								view.footer.showNoData(getResources().getString(R.string.no_friend));
							}
							else
							{
								if (e instanceof WebAPIException)
								{
									view.footer.showNoData(e.getMessage());
								}
								else
								{
									view.footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
								}
							}
							view.adapter.notifyDataSetChanged();
							TogetherCommon.showExceptionToast(activityContext, e, 0);
						}
						catch (Exception e1)
						{
							Logger.w(e1);
						}
					}
				});

			}
		});
	}

	/**
	 * The row's f value picks the action: 1 calls cancleFollow and any other value calls follow.
	 */
	private void followChoice(final ViewModle viewModle, final TextView follow2)
	{
		if (viewModle.userBean.f == 1)
		{
			cancleFollow(viewModle, follow2);
		}
		else
		{
			follow(viewModle, follow2);
		}
	}

	/**
	 * 取消关注
	 */
	private Protocol cnacleFollowProtocol;

	/**
	 * Sends an unfollow request for viewModle.userBean, first cancelling any earlier unfollow
	 * request still running. The bean is captured locally, so the reply updates the friend that
	 * was tapped even if the model's userBean changes before then.
	 */
	private void cancleFollow(final ViewModle viewModle, final TextView follow2)
	{
		final UserFSBean.UserFBean userBean = viewModle.userBean;
		follow2.setText("已关注");
		if (cnacleFollowProtocol != null)
		{
			cnacleFollowProtocol.cancel();
			cnacleFollowProtocol = null;
		}
		cnacleFollowProtocol = TogetherWebAPI.unFollowUser(App.app, viewModle.userBean.u.id);
		cnacleFollowProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class)
		{
			@Override
			public void onResult(final Bean o)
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
						TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, 0);
						// On success the bean's f becomes 0, u.fs drops by one and the label
						// changes; notifyDataSetChanged then redraws the tab's rows from the
						// changed bean.
						userBean.f = 0;
						userBean.u.fs = userBean.u.fs - 1;
						follow2.setText("+关注");

						viewModle.adapter.notifyDataSetChanged();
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
						follow2.setText("已关注");
						TogetherCommon.showExceptionToast(activityContext, e, 0);
					}
				});

			}
		});
	}

	/**
	 * 关注
	 */
	private Protocol followProtocol;

	private void follow(final ViewModle viewModle, final TextView follow2)
	{
		final UserFSBean.UserFBean userBean = viewModle.userBean;
		// Without a login no request is sent; onLoginClick is called with the need-login text
		// instead.
		if (!UserInfoInstance.getInstance(App.app).hasLogin())
		{
			onLoginClick(getResources().getString(R.string.need_login));
		}
		else
		{

			follow2.setText("+关注");
			// Any follow request still running is cancelled first. The field belongs to the
			// activity, so only one follow request runs at a time across all tabs.
			if (followProtocol != null)
			{
				followProtocol.cancel();
				followProtocol = null;
			}
			followProtocol = TogetherWebAPI.followUser(App.app, viewModle.userBean.u.id);
			followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class)
			{
				@Override
				public void onResult(final Bean o)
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
							TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, 0);
							// Mirrors the unfollow success path: f becomes 1 and u.fs grows by
							// one.
							userBean.f = 1;
							userBean.u.fs = userBean.u.fs + 1;
							follow2.setText("已关注");
							viewModle.adapter.notifyDataSetChanged();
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
							follow2.setText("+关注");
							TogetherCommon.showExceptionToast(activityContext, e, 0);
						}
					});
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the list requests are cancelled here. Follow replies posted later return early once
		// isDestroy is set.
		if (protocol != null)
		{
			protocol.cancel();
			protocol = null;
		}
		for (SegmentControlWidget.ViewPageModel model : views)
		{
			Protocol p = ((ViewModle) model).protocol;
			if (p != null)
			{
				p.cancel();
			}
		}
		// Replies that were posted but have not yet run are dropped here, in addition to the
		// isDestroy checks inside them.
		handler.removeCallbacksAndMessages(null);
		views.clear();
		views = null;
	}

	/**
	 * Created along with the activity, so runnables posted to it run on that thread; every network
	 * callback in this class posts through it before touching views.
	 */
	private Handler handler = new Handler();
}

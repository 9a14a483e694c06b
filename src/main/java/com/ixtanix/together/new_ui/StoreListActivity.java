/*
 * Lists the users carried in the HomeStoreADBean passed as the "bean" extra, one UserListNewWidget
 * per row. Tapping a row opens UserActivity when the user's store is "0" and ShopActivity
 * otherwise. Each row's comment callback stores its user in the shared userBean and toggles
 * following: f == 1 sends an unfollow request, and any other value sends a follow request. On
 * success, the reply updates f and fs on the user the request was made for, sets the button text
 * and redraws the list. onDestroy cancels both requests and clears pending posts.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.HomeStoreADBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserListNewWidget;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

public class StoreListActivity extends BaseActivity {

	@ViewInject(id=R.id.toolbar) private Toolbar toolbar;
	@ViewInject(id=R.id.listview) private ListView listView;
	private HomeStoreADBean homeStoreADBean;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_store_list);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// The adapter reads homeStoreADBean.list directly, so the extra must carry a bean with a
		// non-null list.
		homeStoreADBean = (HomeStoreADBean)getIntent().getSerializableExtra("bean");
		initData();
	}

	private BaseAdapter adapter;
	private void initData() {
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return homeStoreADBean.list.size();
			}

			@Override
			public Object getItem(int position) {
				return homeStoreADBean.list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A row view is inflated only when no recycled one is offered; otherwise its
				// holder is taken from the tag.
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_search_user_list, null);
					holder = new ViewHolder();
					holder.widget = (UserListNewWidget) convertView.findViewById(R.id.user);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Listeners are rebound on every call because a recycled widget may last have
				// shown another position. Any failure is logged, and the row is returned as it is.
				try {
					final UserSimpleBean bean = homeStoreADBean.list.get(position);
					holder.widget.setOnCommentListener(new UserListNewWidget.onCommentListener() {
						@Override
						public void comment(View view, String id) {
							// userBean is shared by all rows; follow replies update the bean it
							// held when the request was sent.
							userBean = bean;
							followChoice((TextView)view);
						}
					});
					holder.widget.refresh2(bean);
					holder.widget.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (bean != null) {
								if(bean.store.equals("0")) {
									Intent intent = new Intent(App.app, UserActivity.class);
									intent.putExtra("user_id", bean.id);
									startActivity(intent);
								}else{
									Intent intent = new Intent(App.app, ShopActivity.class);
									intent.putExtra("user_id", bean.id);
									startActivity(intent);
								}
							}
						}
					});

				} catch (Exception e) {
					Logger.w(e);
				}

				return convertView;
			}
		};
		listView.setAdapter(adapter);
	}

	public  static class ViewHolder {
		public UserListNewWidget widget;
	}

	/**
	 * f == 1 marks a followed user, matching the value the follow success handler stores.
	 */
	private void followChoice(TextView follow) {
		if (userBean.f == 1) {
			cancleFollow(follow);
		} else {
			follow(follow);
		}
	}

	/**
	 * Holds one pending unfollow; a new unfollow cancels the previous one, but a pending follow in
	 * followProtocol is left alone.
	 */
	private Protocol cnacleFollowProtocol;
	private Handler handler = new Handler();
	private UserSimpleBean userBean;
	private void cancleFollow(final TextView follow) {
		final UserSimpleBean target = userBean;
		follow.setText("已关注");

		if (cnacleFollowProtocol != null) {
			cnacleFollowProtocol.cancel();
			cnacleFollowProtocol = null;
		}

		cnacleFollowProtocol = TogetherWebAPI.unFollowUser(App.app, userBean.id);
		cnacleFollowProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroy) return;
						TogetherCommon.showToast(activityContext, ((DamaiBaseBean)result).msg, 0);
						// For example, fs 10 becomes 9; notifyDataSetChanged then redraws every
						// visible row through refresh2.
						target.f = 0;
						target.fs--;
						follow.setText("+关注");
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroy) return;
						follow.setText("已关注");
						TogetherCommon.showExceptionToast(activityContext, e, 0);
					}
				});
			}
		});
	}

	/**
	 * Without a login this only calls onLoginClick with the need_login text and sends no request.
	 */
	private void follow(final TextView follow) {
		if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
			onLoginClick(getResources().getString(R.string.need_login));
		} else {
			follow.setText("+关注");

			if (followProtocol != null) {
				followProtocol.cancel();
				followProtocol = null;
			}

			final UserSimpleBean target = userBean;
			followProtocol = TogetherWebAPI.followUser(App.app, userBean.id);
			followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
				@Override
				public void onResult(final Bean result) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isDestroy) return;
							TogetherCommon.showToast(activityContext, ((DamaiBaseBean)result).msg, 0);
							target.f = 1;
							// For example, fs 9 becomes 10, and the list is redrawn with the new
							// count.
							target.fs++;
							follow.setText("已关注");
							adapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void onException(final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isDestroy) return;
							follow.setText("+关注");
							TogetherCommon.showExceptionToast(activityContext, e, 0);
						}
					});
				}
			});
		}
	}

	private Protocol followProtocol;

	@Override
	public void onDestroy(){
		super.onDestroy();
		if(followProtocol != null){
			followProtocol.cancel();
			followProtocol = null;
		}
		if(cnacleFollowProtocol != null){
			cnacleFollowProtocol.cancel();
			cnacleFollowProtocol = null;
		}
		handler.removeCallbacksAndMessages(null);
	}
}

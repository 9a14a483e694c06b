/*
 * Lists the messages a store has sent to its fans, ten at a time, and opens the composer for a new
 * one. getData requests a page starting at startPosition; pull-to-refresh and a successful send
 * reset startPosition to 0 and replace the list, while the auto-load scroll listener appends the
 * next page. While a request runs, both refresh and auto-load are off; the result callback turns
 * refresh back on and re-arms auto-load only when a full page came back. fs is the adapter's
 * backing list and changes only on the main thread.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FansMessageBean;
import com.ixtanix.together.bean.FansMessageListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.ShopMessageWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class ShopSendMessageActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.list)
	private PullToRefreshListView listView;
	
	private BaseAdapter adapter;
	private ShopSendMessageActivity mActivity;
	private NetWorkView footer;

	Protocol protocol;

	private int startPosition = 0;
	private final int PAGE_SIZE = 10;
	
	public ArrayList<FansMessageBean> fs = new ArrayList<FansMessageBean>();

	Handler handler = new Handler();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a_shop_sendmessage);
		
		mActivity = this;
		
		init();
		
		getData(true);
	}
	
	private AutoLoadListScrollListener scrollListener;

	private void getData(boolean isReset) {
		// Disabling both triggers keeps a second load from starting while one is in flight.
		listView.setRefreshable(false);
		scrollListener.setFlag(false);
		
		// A reset hides the footer; a next-page load shows its spinner.
		if (isReset) {
			footer.hide();
		} else {
			footer.showProgress();
		}
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		// The page size is passed as the literal 10, which must stay equal to PAGE_SIZE because
		// the end-of-list check compares the returned count with it.
		protocol = TogetherWebAPI.fansMessageHistory(App.app, UserInfoInstance.getInstance(App.app).getStore()+"", startPosition, 10);
		protocol.startTrans(new OnJsonProtocolResult(FansMessageListBean.class) {
			
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						try {
							if (isDestroy) {
								return;
							}
							FansMessageListBean bean = (FansMessageListBean) o;
							listView.onRefreshComplete();
							listView.setRefreshable(true);
							// startPosition advances by PAGE_SIZE however many rows came back, so
							// after two full pages it is 20; callers set it to 0 before a reset.
							startPosition += PAGE_SIZE;
							if (isReset) {
								fs.clear();
							}
							fs.addAll(bean.messages);
							// A short page means no more data: a first page of 4 rows shows the
							// ending footer, and an empty list shows the no-data text. Exactly 10
							// rows re-arms auto-load, and the next load, returning 0, then shows
							// the ending.
							if (bean.messages.size() < PAGE_SIZE) {
								if (fs.isEmpty()) {
									footer.showNoData(getResources().getString(R.string.no_shopmessage));
								} else {
									footer.showEnding();
								}
							} else {
								scrollListener.setFlag(true);
								footer.showProgress();
							}
						} catch (Exception e) {
							Logger.w(e);
						}
						// Runs even when the try block throws, but not after the isDestroy return,
						// which leaves run entirely.
						adapter.notifyDataSetChanged();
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
							// Server-side errors show the server's message, others a generic
							// network text; auto-load stays off after a failure, so only
							// pull-to-refresh retries.
							if(e instanceof WebAPIException){
								footer.showNoData(e.getMessage());
							}else{
								footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(mActivity, e, Toast.LENGTH_SHORT);
						} catch (Exception e1) {
							Logger.w(e1);
						}
					}
				});
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any click opens the composer under request code 110, which onActivityResult checks.
		startActivityForResult(new Intent(activityContext, SendShopMessageActivity.class), 110);
	}
	
	
	private void init() {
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
				// getItem and getItemId are unused placeholders; getView reads fs directly by
				// position.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Inflates and tags a holder only for new rows; recycled rows reuse the tagged
				// widget.
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_shopmessage_item, null);
					holder = new ViewHolder();
					holder.widget = (ShopMessageWidget) convertView.findViewById(R.id.v_shopmessage);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					FansMessageBean bean = fs.get(position);
					holder.widget.refresh(bean);
				} catch (Exception e) {
					Logger.w(e);
				}
				return convertView;
			}
		};
		
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		footer.showProgress();
		listView.addFooterView(footer);
		// The tips view is a second footer placed after the loading footer.
		listView.addFooterView(View.inflate(App.app, R.layout.tips_fansmessage, null));
		listView.setAdapter(adapter);

		scrollListener = new AutoLoadListScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				Log.d("aaa", "aaaaaa2222a");
			}
			
			@Override
			public void request() {
				getData(false);
				Log.d("aaa", "aaaaaaa");
			}
		};
		
		listView.setAutoLoadListScrollListener(scrollListener);
		// Auto-load stays off until the first full page arrives and re-arms it.
		scrollListener.setFlag(false);
	}
	
	public static class ViewHolder {
		public ShopMessageWidget widget;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 110:
			// Only result code 100 from the composer reloads the list from the start; backing out
			// changes nothing.
			if (resultCode == 100) {
				startPosition = 0;
				getData(true);
			}
			break;
		}
	}
}

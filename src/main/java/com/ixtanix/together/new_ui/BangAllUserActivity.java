/*
 * Shows a paged member list for the group named by the "typeId" intent extra, fetching ten members
 * per request through TogetherWebAPI.membersBang. After each reset it puts the creator bean from
 * the intent first. Pull-to-refresh and the search box reset the offset and reload, load-more
 * appends the next page, and the footer view shows progress, the end of the list or an error.
 * Tapping a row opens the member's user or shop page or, in "isChuanwei" mode, transfers ownership
 * to that member and returns them as the activity result. When the signed-in user is the creator,
 * a swipe menu can kick members out. Every network callback is posted to the main-thread handler
 * and skipped once the activity is destroyed.
 */
package com.ixtanix.together.new_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixtanix.together.bean.GroupUsersBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.GroupUserListWidget;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.swipemenulistview.SwipeMenu;
import com.ixtanix.together.widget.swipemenulistview.SwipeMenuCreator;
import com.ixtanix.together.widget.swipemenulistview.SwipeMenuItem;
import com.ixtanix.together.widget.swipemenulistview.SwipeMenuListView;
import com.ixtanix.together.widget.xlistview.XListView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class BangAllUserActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.bangInfo_tv_title)
	private TextView title;
	private SwipeMenuListView listView;
	private NetWorkView footer;
	private BaseAdapter adapter;

	private Protocol protocol;
	/**
	 * Shared by chuanWei and tichuBang, so starting either request cancels whichever of the two is
	 * still pending.
	 */
	private Protocol praiseProtocol;

	/**
	 * Server offset for the next page. It grows by PAGE_SIZE per loaded page, returns to 0 on
	 * refresh or search, and drops by one per kicked member, so after two pages it is 20 and after
	 * one kick 19.
	 */
	private int startPosition = 0;
	private int or;

	/**
	 * Backing list for the adapter; after a reset, index 0 holds the creator taken from the
	 * intent.
	 */
	public ArrayList<UserSimpleBean> fs = new ArrayList<>();// 用户列表

	private final int PAGE_SIZE = 10;
	private String typeId;
	private boolean isChuanwei = false;
	private UserSimpleBean creator;

	private BangAllUserActivity mActivity;
	private Handler handler = new Handler();

	private EditText ed_input;
	private LinearLayout lay_search;
	private ImageView img_icon;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_group_all_user);
		mActivity = this;
		// typeId and the "bean" extra must be present, since initView calls typeId.equals and
		// reads creator.id without null checks.
		typeId = getIntent().getStringExtra("typeId");
		creator = (UserSimpleBean) getIntent().getSerializableExtra("bean");
		isChuanwei = getIntent().getBooleanExtra("isChuanwei", false);
		title.setText("所有成员");
		initView();

		// The first load runs as a reset so that the creator is placed at the head of the list.
		getData(true, "");
	}

	/**
	 * A reset hides the footer and re-enables load-more, while an append shows the footer spinner.
	 * Any request still in flight is cancelled, so only the latest response updates the list.
	 */
	private void getData(final boolean isReset, String search) {
		if (isReset) {
			footer.hide();
			listView.setPullLoadEnable(true);
		} else {
			footer.showProgress();
		}

		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}

		protocol = TogetherWebAPI.membersBang(App.app, startPosition + "", "", PAGE_SIZE + "", typeId + "");

		protocol.startTrans(new OnJsonProtocolResult(GroupUsersBean.class) {

			@Override
			public void onResult(final Bean o) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isDestroy)
								return;
							GroupUsersBean bean = (GroupUsersBean) o;
							listView.stopRefresh();
							listView.setPullRefreshEnable(true);
							// The offset advances even on a short page, for example from 10 to 20
							// when only 7 users came back.
							startPosition = startPosition + PAGE_SIZE;
							// Only a reset clears old rows; appends keep them and add the new page
							// after them.
							if (isReset) {
								fs.clear();
								fs.add(creator);
							}
							fs.addAll(bean.users);
							// A page smaller than PAGE_SIZE means the server has no more, so
							// load-more is turned off and the footer shows the ending. An empty
							// list shows the no-user text instead.
							if (bean.users.size() < PAGE_SIZE) {
								if (fs.isEmpty()) {
									footer.showNoData(getResources().getString(R.string.no_user));
								} else {
									listView.setPullLoadEnable(false);
									footer.showEnding();
								}
							} else
								footer.showProgress();
						} catch (Exception e) {
							Logger.w(e);
						}
						// Outside the try so the list still redraws when handling the response
						// threw part way.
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
							if (isDestroy)
								return;
							listView.stopRefresh();
							listView.stopLoadMore();
							listView.setPullRefreshEnable(true);
							// A WebAPIException carries a server message shown as is; any other
							// failure falls back to the generic IO text.
							if (e instanceof WebAPIException) {
								footer.showNoData(e.getMessage());
							} else {
								footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
							}
							TogetherCommon.showExceptionToast(mActivity, e, 0);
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
		finish();
	}

	@Override
	public void onRefresh() {
		// Offset goes back to zero first, otherwise the reset would fetch from the current page
		// onward.
		startPosition = 0;
		getData(true, "");
	}

	@Override
	public void onLoadMore() {
		// Keeps startPosition, so the request continues where the last successful page ended.
		getData(false, "");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of fs indices, so position 1 maps to fs[0], the creator.
		// Position 0 and rows past the data, such as the footer, are ignored.
		if (position - 1 < 0 || position - 1 >= fs.size())
			return;
		UserSimpleBean bean = fs.get(position - 1);
		if (bean != null) {

			if (isChuanwei) {
				chuanWei(bean);
			} else {
				// A store value of "0" opens the plain user page, and any other value opens the
				// shop page; both receive the member id.
				if (bean.store.equals("0")) {
					Intent intent = new Intent(App.app, UserActivity.class);
					intent.putExtra("user_id", bean.id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(App.app, ShopActivity.class);
					intent.putExtra("user_id", bean.id);
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * 群主传位
	 * @param userBean 接任的成员
     */
	private void chuanWei(final UserSimpleBean userBean){
		TogetherCommon.showProgress(mActivity);
		if (praiseProtocol != null) {
			praiseProtocol.cancel();
			praiseProtocol = null;
		}
		// Sends the group id and the chosen member's id; the progress dialog shown above stays up
		// until a callback dismisses it.
		praiseProtocol = TogetherWebAPI.transferBang(App.app, typeId, userBean.id);
		praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isDestroy)
								return;
							TogetherCommon.dimissProgres();
							final DamaiBaseBean bean = (DamaiBaseBean) o;
							// Only errcode "0" counts as success. It then returns result code 1
							// with the new owner under "creator" and closes the screen; other
							// codes just dismiss the progress dialog.
							if (bean.errcode.equals("0")) {
								TogetherCommon.showToast(mActivity, "传位成功！", 1);
								Intent intent = new Intent();
								intent.putExtra("creator", userBean);
								setResult(1, intent);
								finish();
							}
						} catch (Exception e) {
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
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(mActivity, e, 0);
						}

					}
				});
			}
		});
	}

	private void initView() {

		ed_input = (EditText) findViewById(R.id.search_et_input);
		lay_search = (LinearLayout) findViewById(R.id.search);
		img_icon = (ImageView) findViewById(R.id.search_img_icon);
		// The search bar is offered only when typeId is "0".
		if (typeId.equals("0")) {
			lay_search.setVisibility(View.VISIBLE);
			ed_input.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Logger.d("input", ed_input.getText().toString());

					// Any key event with non-empty text hides the keyboard and reloads from offset
					// 0. Returning false lets the EditText still process the key itself.
					if (!TextUtils.isEmpty(ed_input.getText().toString())) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

						startPosition = 0;
						getData(true, ed_input.getText().toString());

					}

					return false;
				}
			});
		} else
			lay_search.setVisibility(View.GONE);

		listView = (SwipeMenuListView) findViewById(R.id.list);
		listView.setXListViewListener(mActivity);
		listView.setOnItemClickListener(mActivity);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);

		// The kick menu appears only outside transfer mode and when the signed-in user's id,
		// turned into a string, equals the creator's id.
		if (!isChuanwei && (UserInfoInstance.getInstance(App.app).getId() + "").equals(creator.id)) {
			// This local name shadows the creator field inside this block.
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// set item width
					deleteItem.setWidth(dp2px(90));
					// set item title
					deleteItem.setTitle("踢出");
					// set item title fontsize
					deleteItem.setTitleSize(18);
					// set item title font color
					deleteItem.setTitleColor(getResources().getColor(R.color.bg_white));
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			listView.setMenuCreator(creator);
			// The swiped row's position is passed straight to tichuBang, where it indexes fs.
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
					builder.setTitle("提示");
					builder.setMessage("是否踢出俱乐部?");
					builder.setIcon(R.mipmap.ic_launcher);

					// 设置正面按钮
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The kick request is sent only from the confirm button; cancel merely
							// closes the dialog.
							tichuBang(position);
						}
					});
					// 设置反面按钮
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.create().show();
				}
			});
		}

		// Rows come from fs alone; getItem and getItemId are not used for lookup, and clicks index
		// fs directly.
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
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder holder;
				// A row layout is inflated only when no recycled view is given, and its holder is
				// kept in the view tag for reuse.
				if (view == null) {
					view = View.inflate(App.app, R.layout.v_group_user_list, null);
					holder = new ViewHolder();
					holder.widget = (GroupUserListWidget) view.findViewById(R.id.user);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				try {
					final UserSimpleBean bean = fs.get(position);
					holder.widget.setOnCommentListener(new GroupUserListWidget.onCommentListener() {
						@Override
						public void comment(View view, String id) {

						}
					});
					// Errors while binding one row are logged, so a bad bean leaves that row stale
					// instead of crashing the list.
					holder.widget.refresh(bean);
				} catch (Exception e) {
					Logger.w(e);
				}

				return view;
			}
		};

		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		footer.showProgress();
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
	}

	/**
	 * The member id is read from fs when the request starts, and on success the same position is
	 * removed.
	 */
	private void tichuBang(final int position) {
		TogetherCommon.showProgress(mActivity);
		if (praiseProtocol != null) {
			praiseProtocol.cancel();
			praiseProtocol = null;
		}
		praiseProtocol = TogetherWebAPI.kickoutBang(App.app, fs.get(position).id);
		praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (isDestroy)
								return;
							TogetherCommon.dimissProgres();
							final DamaiBaseBean bean = (DamaiBaseBean) o;
							if (bean.errcode.equals("0")) {
								fs.remove(position);
								// One fewer member now exists on the server, so the offset steps
								// back to avoid skipping a member on the next load-more.
								startPosition--;
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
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
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(mActivity, e, 0);
						}

					}
				});
			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels and truncates, so 90 dp at density 2.0 gives
	 * 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Caches the row widget so getView avoids calling findViewById on recycled rows.
	 */
	public static class ViewHolder {
		public GroupUserListWidget widget;
	}

	/**
	 * Builds an exit confirmation dialog; its confirm button only dismisses the dialog.
	 */
	protected void dialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();

	}
}

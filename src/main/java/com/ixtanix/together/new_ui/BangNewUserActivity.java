/*
 * Shows the pending join requests for the group given by the "typeId" extra and lets the user
 * approve or reject each one. getData loads the list through TogetherWebAPI.joinListBang and posts
 * the result to the handler. That callback fills fs, which backs the adapter, and sets the footer
 * and auto-load flag. Pull-to-refresh, Enter in the search box and scrolling to the end all call
 * getData. agreaJoinBang and denyJoinBang share praiseProtocol, and on errcode "0" they remove the
 * handled row from fs.
 */
package com.ixtanix.together.new_ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.ixtanix.together.bean.GroupNewUserBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.GroupUserListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

/**
 * 帮新成员
 */
public class BangNewUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Pull-to-refresh list; getData turns refreshing off while a request runs and back on when it
	 * ends.
	 */
	private PullToRefreshListView listView;
	/**
	 * Its flag gates auto-loading; getData clears it and only a full page of results sets it
	 * again.
	 */
	private  AutoLoadListScrollListener scrollListener;
    private BangNewUserActivity mActivity;
    public static class ViewHolder {
		public GroupUserListWidget widget;
	}

	private String typeId ;
	private EditText ed_input;
    /**
     * Reset to 0 on refresh or search and advanced by PAGE_SIZE after each result, so after the
     * first page it is 10.
     */
    private int startPosition = 0;
    private int or;

	@ViewInject(id = R.id.bangInfo_tv_title)
	private TextView title;

	/**
	 * Shared by approve and reject, so starting either one cancels whichever is still pending.
	 */
	private Protocol praiseProtocol;
	private BaseAdapter adapter;
	private  LinearLayout lay_search;
	private NetWorkView footer;
	/**
	 * Rows shown by the adapter; only the handler-posted callbacks change it, so it stays on one
	 * thread.
	 */
	public ArrayList<GroupNewUserBean.GroupNewUser> fs = new ArrayList<GroupNewUserBean.GroupNewUser>();
	/**
	 * The list request; at most one is kept, and getData cancels the previous one first.
	 */
	private Protocol protocol;
	private  ImageView img_icon;
	/**
	 * A response with fewer users than this is treated as the last page.
	 */
	private final int PAGE_SIZE = 10;
	private Handler handler;

	{
		// A Handler made without a Looper binds to the thread constructing the activity, so posted
		// callbacks run on that thread.
		handler = new Handler();
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_group_new_user);
        mActivity = this;
		// initView calls typeId.equals, so the extra must be present or onCreate throws.
		typeId =getIntent().getStringExtra("typeId");
		title.setText("新的成员");
		// Must run before getData, which uses listView, scrollListener and footer created here.
		initView();
		getData(false,"");
	}

	/**
	 * With isReset true the result replaces fs and the footer is hidden, since the pull header
	 * shows progress. Otherwise the result is appended and the footer shows a spinner.
	 */
	private void getData(boolean isReset, String key) {
        // Refresh and auto-load are blocked until a callback answers, so no second request starts
        // meanwhile.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (isReset) {
        	footer.hide();
        } else {
        	footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }


        protocol = TogetherWebAPI.joinListBang(App.app,""+typeId,"0");
        protocol.startTrans(new OnJsonProtocolResult(GroupNewUserBean.class) {

            @Override
            public void onResult(final Bean o) {
                // Work is posted to the handler so fs, the adapter and the views change only on
                // its thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
							   GroupNewUserBean bean = (GroupNewUserBean) o;
						       listView.onRefreshComplete();
				               listView.setRefreshable(true);
                               // Runs before the reset check, so a refresh from 0 leaves it at 10.
                               startPosition = startPosition + PAGE_SIZE;
                               if (isReset) {
							    	fs.clear();
								}
								fs.addAll(bean.users);
								// With 7 users the end is reached: an empty fs shows the no-user
								// text, otherwise the ending. With 10 users auto-load is turned
								// back on.
								if (bean.users.size() < PAGE_SIZE) {
									if (fs.isEmpty()) {
										footer.showNoData(getResources().getString(R.string.no_user));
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
						// Runs even when the result could not be read, so the list always redraws.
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
							// isDestroy skips all view work once the activity is gone.
							if (!isDestroy) {
					        	listView.onRefreshComplete();
					        	listView.setRefreshable(true);
									// A WebAPIException carries a message fit for the footer; any
									// other failure shows the generic I/O text. Both also raise a
									// toast.
									if (e instanceof WebAPIException) {
										footer.showNoData(e.getMessage());
									} else {
										footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
									}
								TogetherCommon.showExceptionToast(mActivity, e,0);
							}
						} catch (Exception e) {
							Logger.w(e);
						}
					}
				});

            }
        });
    }


	@Override
	public void onClick(View v) {
		// Any view that sends its clicks here closes the screen.
		finish();
	}

	private void initView() {

		
		ed_input=(EditText)findViewById(R.id.search_et_input);
		lay_search=(LinearLayout)findViewById(R.id.search);
		img_icon=(ImageView)findViewById(R.id.search_img_icon);

		// The search box is shown only for typeId "0"; otherwise it is hidden and no key listener
		// is set.
		if (typeId.equals("0")) {
			lay_search.setVisibility(View.VISIBLE);
			ed_input.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Logger.d("input",ed_input.getText().toString());
					// Only the release of the Enter key searches, and an empty box is ignored.
					// Non-empty input hides the keyboard and reloads from the start.
					if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER
							&& !TextUtils.isEmpty(ed_input.getText().toString())){
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// A search starts over from the first page, so getData is called with
						// isReset true.
						startPosition=0;
						getData(true, ed_input.getText().toString());
					}
					return false;
				}
			});
		}else {


			lay_search.setVisibility(View.GONE);
		}


		
		listView = (PullToRefreshListView)findViewById(R.id.list);
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling down reloads from the start and replaces the current rows.
				startPosition=0;
				getData(true, "");
			}
		});
		
		 adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled, and the holder caches the widget so findViewById runs once
				// per inflated row.
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_group_user_list, null);
					holder = new ViewHolder();
					holder.widget = (GroupUserListWidget) convertView.findViewById(R.id.user);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					// Listeners are rebound on every call because a recycled row may now show
					// another applicant. Each closure captures this row's bean.
					final UserSimpleBean bean = fs.get(position).user;
					holder.widget.setOnCommentListener(new GroupUserListWidget.onCommentListener() {
						
						@Override
						public void comment(View v, String userId) {
							if (bean != null) {
								// A store value of "0" opens the user profile; any other value
								// opens the shop page.
								if (bean.store.equals("0")) {

									Intent intent = new Intent(App.app, UserActivity.class);
									intent.putExtra("user_id", userId);
									startActivity(intent);
								}else {
									Intent intent = new Intent(App.app, ShopActivity.class);
									intent.putExtra("user_id", userId);
									startActivity(intent);
								}
							}
							
						}
					});
					holder.widget.refresh(bean);

					// Tapping the row asks whether to approve or reject this applicant.
					holder.widget.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("提示");
							builder.setMessage("是否同意加入俱乐部?");
							builder.setIcon(R.mipmap.ic_launcher);
							builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									agreaJoinBang(bean);
								}
							});
							builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									denyJoinBang(bean);
								}
							});
							builder.create().show();
						}
					});

				} catch (Exception e) {
					Logger.w(e);
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// getItemId and getItem return constants; nothing in this class reads them.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return fs.size();
			}
		};
		// The footer is added before setAdapter, which older ListView versions require.
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
		footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        
        scrollListener = new AutoLoadListScrollListener() {
        	
        	@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    			super.onScrollStateChanged(view, scrollState);
    			Log.d("aaa", "aaaaaa2222a");
    		}
    		
            @Override
            public void request() {

            	getData(false, "");
            	Log.d("aaa", "aaaaaaa");
            }

        };
        
        listView.setAutoLoadListScrollListener(scrollListener);
        // No auto-load until the first full page has arrived.
        scrollListener.setFlag(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a list item, the footer included, asks whether to leave the screen.
                dialog();
            }
        });
	}

	/**
	 * Shows a progress dialog, cancels any pending approve or reject, and sends the approval for
	 * bean.id. A failure dismisses the progress and shows a toast.
	 */
	private void agreaJoinBang(final UserSimpleBean bean) {
		TogetherCommon.showProgress(mActivity);
		if (praiseProtocol != null) {
			praiseProtocol.cancel();
			praiseProtocol = null;
		}
		praiseProtocol = TogetherWebAPI.joinpassBang(App.app,bean.id);
		praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DamaiBaseBean receiver;
						try {
							if (!isDestroy) {
								TogetherCommon.dimissProgres();
								receiver = (DamaiBaseBean) o;
								// Any other errcode only dismisses the progress; the row stays.
								if(receiver.errcode.equals("0")){
									// drop the handled applicant from the list
									for (int i = 0; i < fs.size(); i++) {
										// Compares by reference because bean is the very object
										// taken from fs; only the first match is removed.
										if (fs.get(i).user == bean) {
											fs.remove(i);
											break;
										}
									}
									adapter.notifyDataSetChanged();
								}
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
							TogetherCommon.showExceptionToast(mActivity, e,0);
						}
					}
				});
			}
		});
	}

	/**
	 * Same flow as agreaJoinBang, but sends the rejection through joindenyBang.
	 */
	private void denyJoinBang(final UserSimpleBean bean) {
		TogetherCommon.showProgress(mActivity);
		if (praiseProtocol != null) {
			praiseProtocol.cancel();
			praiseProtocol = null;
		}
		praiseProtocol = TogetherWebAPI.joindenyBang(App.app,bean.id);
		praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DamaiBaseBean receiver;
						try {
							if (!isDestroy) {
								TogetherCommon.dimissProgres();
								receiver = (DamaiBaseBean) o;
								// Only errcode "0" removes the row; other codes leave the list as
								// it is.
								if(receiver.errcode.equals("0")){
									// drop the handled applicant from the list
									for (int i = 0; i < fs.size(); i++) {
										if (fs.get(i).user == bean) {
											fs.remove(i);
											break;
										}
									}
									adapter.notifyDataSetChanged();
								}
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
							TogetherCommon.showExceptionToast(mActivity, e,0);
						}
					}
				});
			}
		});
	}

    /**
     * Confirming closes the activity. The cancel listener is empty, but the button still closes
     * the dialog.
     */
    protected void dialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mActivity);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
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

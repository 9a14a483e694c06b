/*
 * Shows one topic opened through a VIEW intent whose URI carries the topic id and expiry time: a
 * header describing the topic and a paged list of its feeds below it. getTopic fills the header,
 * and getData appends pages to fs, the list the adapter draws. Pull-to-refresh and an upload
 * result restart paging from the first page. Each network call keeps its Protocol in a field, so a
 * new call cancels the previous call of the same kind. Every callback is posted to handler, so
 * views change on the main thread. Like and unlike replies, and results from the feed detail
 * screen, are written into the beans in fs and redrawn through notifyDataSetChanged.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.FeedsBean;
import com.ixtanix.together.bean.TopicBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.UploadFeedActivity;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.FeedWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class TopicActivity extends BaseActivity implements View.OnClickListener {
	private TopicActivity mActivity;
	/**
	 * Topic id from the "id" query parameter; it stays null when the activity is not started by a
	 * VIEW intent with data.
	 */
	private String typeId;
	Protocol topicProtocol;
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	/**
	 * Offset sent with each page request. It grows by PAGE_SIZE after every successful page and is
	 * set back to 0 before a reset, e.g. 0, 10, 20 after two pages.
	 */
	private int startPosition = 0;
	/**
	 * Also the end threshold: a page with fewer items than this marks the end of the list.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * The page request in flight or last finished; it is non-null once the first page was asked
	 * for, which onResume checks.
	 */
	private Protocol protocol;
	private Protocol unPraiseProtocol;
	private Protocol praiseProtocol;
	private NetWorkView footer; // 列表的底部布局
	private AutoLoadListScrollListener scrollListener;
	/**
	 * Raw "expire" value, compared against the current time before an upload is allowed.
	 */
	private String endTime;
	private EditText ed_input;
	private int or;
	private ImageView img_icon;
	private LinearLayout lay_search;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_topic);
		mActivity = this;
		Intent it = getIntent();
		// Only a VIEW intent is parsed; any other start leaves typeId and endTime null.
		if (it != null && it.getAction() != null) {
			if (it.getAction().equals(Intent.ACTION_VIEW)) {
				Uri uri = it.getData();
				if (uri != null) {
					// A failure to read the query parameters is only logged, and the fields stay
					// null.
					try {
						typeId = uri.getQueryParameter("id");
						endTime = uri.getQueryParameter("expire");
					} catch (Exception e) {
						Logger.w(e);
					}
				}
			}
		}
		initView();
		// onResume runs right after onCreate and starts no second request while this one exists.
		getData(false, "");
		getTopic();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches only when no page request has been made yet, so a pending request (such as a
		// reset from onActivityResult) is not replaced and no extra page is appended.
		if (null == protocol) {
			getData(false, "");
		}
	}

	private void getTopic() {
		TogetherCommon.showProgress(activityContext);
		// Cancelling keeps only the latest header request alive, so an older reply cannot
		// overwrite a newer one.
		if (null != topicProtocol) {
			topicProtocol.cancel();
			topicProtocol = null;
		}
		topicProtocol = TogetherWebAPI.getTopicinfo(App.app, typeId);
		topicProtocol.startTrans(new OnJsonProtocolResult(TopicBean.class) {

			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The reply may arrive after the activity is destroyed, so isDestroy keeps
						// it from touching views.
						if (!isDestroy) {
							TogetherCommon.dimissProgres();

							final TopicBean bean = (TopicBean) o;
							upDateTopic(bean);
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
							TogetherCommon.showExceptionToast(activityContext,
									e, Toast.LENGTH_SHORT);
							// Without topic data the screen has nothing to show, so a failed
							// header request closes it.
							finish();
						}
					}
				});
			}
		});
	}

	View topView;
	TextView tv_name;
	TextView tv_read;
	TextView tv_people;
	TextView tv_discuss;
	TextView tv_content;
	TextView tv_zcr;
	ImageView img_photo;
	ImageView img_bg;

	private void upDateTopic(TopicBean bean) {
		// The header is inflated and added to the list only once; later calls, such as after an
		// upload, just rebind the same views.
		if (null == topView) {
			topView = LayoutInflater.from(mActivity).inflate(
					R.layout.v_topic_top, null);
			tv_name = (TextView) topView.findViewById(R.id.topic_tv_name);
			tv_read = (TextView) topView.findViewById(R.id.topic_tv_read);
			tv_people = (TextView) topView.findViewById(R.id.topic_tv_people);
			tv_discuss = (TextView) topView.findViewById(R.id.topic_tv_discuss);
			tv_content = (TextView) topView.findViewById(R.id.topic_tv_content);
			tv_zcr = (TextView) topView.findViewById(R.id.topic_tv_zcr);
			img_photo = (ImageView) topView.findViewById(R.id.topic_img_photo);
			img_bg = (ImageView) topView.findViewById(R.id.topic_img_bg);
			listView.addHeaderView(topView);
		}

		// An empty icon URL leaves the previous image in place rather than clearing it.
		if (!TextUtils.isEmpty(bean.icon)) {
			GlideUtil.loadImageView(App.app, bean.icon, img_photo);
		}
		if (!TextUtils.isEmpty(bean.bg_icon)) {
			GlideUtil.loadImageView(App.app, bean.bg_icon, img_bg);
		}
		tv_name.setText(bean.title);
		tv_content.setText(bean.desc);
		tv_read.setText("阅读：" + bean.reads);
		tv_discuss.setText("讨论：" + bean.feeds);
		tv_people.setText("粉丝：" + bean.fans);
		tv_zcr.setText("主持人：" + bean.zcr);
	}

	/**
	 * 获取数据
	 * 
	 * @param isReset
	 *            强制从第一页开始
	 */
	private void getData(final boolean isReset, String nextCode) {
		// Pull-to-refresh and auto-load stay off while a page loads, so no second page request
		// starts on top of this one; the callbacks turn them back on.
		listView.setRefreshable(false);
		scrollListener.setFlag(false);
		// A reset hides the footer because the pull-to-refresh header already shows progress; an
		// append shows the footer spinner instead.
		if (isReset) {
			footer.hide();
		} else {
			footer.showProgress();
		}
		if (null != protocol) {
			protocol.cancel();
			protocol = null;
		}
		Logger.d("topic", startPosition + "-" + PAGE_SIZE);
		// The cursor is the id of the last feed held, or "0" on an empty list or a reset. For
		// example, with feeds 31 down to 22 loaded, the next request passes "22" with
		// startPosition 10.
		protocol = TogetherWebAPI
				.getTopicFeed(
						App.app,
						(fs.isEmpty() || isReset) ? "0"
								: (fs.get(fs.size() - 1).id + ""),
						typeId, startPosition, PAGE_SIZE);
		protocol.startTrans(new OnJsonProtocolResult(FeedsBean.class) {

			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							final FeedsBean bean = (FeedsBean) o;
							listView.onRefreshComplete();
							listView.setRefreshable(true);
							// Advanced before the page is inspected, so the next request asks for
							// the following page.
							startPosition = startPosition + PAGE_SIZE;
							// Old rows are dropped only once the new first page has arrived, so
							// the list is not blank during a refresh.
							if (isReset) {
								fs.clear();
							}
							Logger.d("topic", bean.feeds.size() + "-"
									+ PAGE_SIZE);
							fs.addAll(bean.feeds);
							// A short page ends paging. For example, 7 items show the ending
							// footer, and 0 items with nothing loaded show the no-topic text. A
							// full page of 10 re-enables auto-load for the next scroll.
							if (bean.feeds.size() < PAGE_SIZE) {
								if (fs.isEmpty()) {
									footer.showNoData(getResources()
											.getString(R.string.no_topic));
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
						// Placed outside the try so the list is redrawn even if handling the reply
						// threw.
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
							if (!isDestroy) {
								listView.onRefreshComplete();
								listView.setRefreshable(true);
								// A WebAPIException carries a server message to show; any other
								// failure shows the generic network text.
								if (e instanceof WebAPIException) {
									footer.showNoData(e.getMessage());
								} else {
									footer.showNoData(getResources()
											.getString(
													R.string.IOExceptionPoint));
								}
								TogetherCommon.showExceptionToast(mActivity, e,
										Toast.LENGTH_SHORT);
							}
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
		switch (v.getId()) {
		case R.id.bangInfo_btn_back:
			finish();
			break;
		case R.id.topic_edit:
			// Uploading needs a logged-in user and an unexpired topic; otherwise a login prompt or
			// an ended-activity toast appears.
			if (UserInfoInstance.getInstance(App.app).hasLogin()) {
				// Both times are converted to milliseconds and compared as longs; posting is
				// allowed only while the expiry is strictly later than now.
				if (StringUtils.toLong(FormatNum
						.getTimeTomillisecond1(endTime)) > StringUtils
						.toLong(FormatNum.getSystemTimemillisecond())) {
					Intent it = new Intent(App.app,
							UploadFeedActivity.class);
					it.putExtra("feed_type", 2);
					it.putExtra("tid", typeId);
					// Request code 0 is handled in onActivityResult, which reloads the topic and
					// feeds.
					startActivityForResult(it, 0);
				} else {
					TogetherCommon.showToast(activityContext,
							"谢谢支持，本次话题活动已经结束咯~", Toast.LENGTH_LONG);
				}
			} else {
				this.onLoginClick(getResources().getString(R.string.need_login));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kept as the row view's tag, so a recycled row reuses its FeedWidget without another
	 * findViewById.
	 */
	public static class ViewHolder {
		public FeedWidget widget;
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Paging restarts at offset 0, and getData(true) clears fs when the first page
				// arrives.
				startPosition = 0;
				getData(true, "");
			}
		});

		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return fs.size();
			}

			// getItem returns null and getItemId returns 0; rows are read straight from fs by
			// position.
			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(App.app, R.layout.v_feed_item,
							null);
					holder = new ViewHolder();
					holder.widget = (FeedWidget) convertView
							.findViewById(R.id.feed_widget);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Listeners are set again on every bind, so a recycled widget acts on the bean of
				// the row it now shows, not the one it showed before.
				try {
					final FeedDetailBean detailBean = fs.get(position);
					holder.widget.refreshView(activityContext, detailBean);
					holder.widget
							.setOnJumpListener(new FeedWidget.onJumpListener() {
								@Override
								public void jusp(View view, String urlJump) {
									URLJumpHelper.jump(mActivity, urlJump, "");
								}
							});
					holder.widget
							.setOnChoiceListener(new FeedWidget.onChoiceListener() {
								@Override
								public void choice(View view,
										UserSimpleBean userSimpleBean) {
								}
							});
					holder.widget
							.setOnReplayListener(new FeedWidget.onReplayListener() {
								@Override
								public void replay(
										FeedDetailBean.ReplayBean replayBean) {

								}
							});
					holder.widget
							.setOnHeartListener(new FeedWidget.onHeartListener() {

								@Override
								public void heart(View view) {
									if (!UserInfoInstance.getInstance(App.app)
											.hasLogin()) {
										onLoginClick(getResources().getString(
												R.string.need_login));
									} else {
										// is_zan 1 means the user already likes the feed, so the
										// tap unlikes it; any other value likes it.
										if (detailBean.is_zan == 1) {
											unPraiseFeed(detailBean);
										} else {
											praiseFeed(detailBean);
										}
									}
								}
							});
					holder.widget
							.setOnCommentListener(new FeedWidget.onCommentListener() {
								@Override
								public void comment(View view, String id) {
									Intent it = new Intent(mActivity,
											FeedDetailActivity.class);
									// Only records the bean last opened; the detail screen's result
									// is copied back to the row in fs with the same feed id.
									tempdetailBean = detailBean;
									it.putExtra("feed_id", detailBean.id);
									it.putExtra("feed_type", 2);
									it.putExtra("tid", typeId);
									startActivityForResult(it, 10008);
								}
							});
				} catch (Exception e) {
					Logger.w(e);
				}
				return convertView;
			}
		};
		// The footer is added before setAdapter and starts as a spinner for the first page.
		footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view,
				null);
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
		// Auto-load stays off until getData receives a full page.
		scrollListener.setFlag(false);
	}

	private void unPraiseFeed(final FeedDetailBean detailBean) {
		TogetherCommon.showProgress(mActivity);
		// Only one unlike request runs at a time; a new one cancels the previous one, even if that
		// was for another feed.
		if (null != unPraiseProtocol) {
			unPraiseProtocol.cancel();
			unPraiseProtocol = null;
		}
		unPraiseProtocol = TogetherWebAPI.topicUnPraise(App.app,
				detailBean.id, typeId);
		unPraiseProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							// Local state changes only after the server confirms, so a failed
							// request leaves the row as it was.
							detailBean.is_zan = 0;
							if (null != detailBean.fs) {
								String myId = String.valueOf(UserInfoInstance
										.getInstance(App.app).getId());
								// Walks backwards so removing an entry does not shift the entries
								// still to be checked; every entry with the user's id is removed.
								for (int i = detailBean.fs.size() - 1; i >= 0; i--) {
									if (myId.equals(String.valueOf(detailBean.fs.get(i).id))) {
										detailBean.fs.remove(i);
									}
								}
							}
							// The count is stored as text, e.g. "5" becomes "4".
							detailBean.lCount = ""
									+ (StringUtils
											.toInt(detailBean.lCount, 0) - 1);
							adapter.notifyDataSetChanged();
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
							TogetherCommon.showExceptionToast(mActivity, e,
									Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
	}

	private void praiseFeed(final FeedDetailBean detailBean) {
		TogetherCommon.showProgress(mActivity);
		if (null != praiseProtocol) {
			praiseProtocol.cancel();
			praiseProtocol = null;
		}
		praiseProtocol = TogetherWebAPI.topicPraise(App.app,
				detailBean.id, typeId);
		praiseProtocol.startTrans(new OnJsonProtocolResult(
				DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (!isDestroy) {
								TogetherCommon.dimissProgres();
								// Adds the current user to the likers shown on the row. If
								// detailBean.fs is null, the add throws, the catch logs it, and
								// is_zan and lCount stay unchanged.
								UserSimpleBean userSimpleBean = new UserSimpleBean();
								userSimpleBean.n = UserInfoInstance.getInstance(
										App.app).getN();
								userSimpleBean.id = UserInfoInstance.getInstance(
										App.app).getId();
								detailBean.fs.add(userSimpleBean);
								detailBean.is_zan = 1;
								// For example, "4" becomes "5".
								detailBean.lCount = ""
										+ (StringUtils
												.toInt(detailBean.lCount, 0) + 1);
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
							TogetherCommon.showExceptionToast(mActivity, e,
									Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
	}

	/**
	 * Feeds shown in the list, in server order. getData appends to it or replaces it, and the like
	 * handlers and onActivityResult edit its beans in place.
	 */
	public ArrayList<FeedDetailBean> fs = new ArrayList<FeedDetailBean>();
	/**
	 * Static, so it holds the bean last opened for comments across instances of this activity.
	 * Nothing reads it: onActivityResult finds the row to update by feed id.
	 */
	private static FeedDetailBean tempdetailBean;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// From the upload screen: result code 0, which is also the value of RESULT_CANCELED,
		// reloads both the feeds from the first page and the header.
		if (requestCode == 0) {
			if (resultCode == 0) {
				startPosition = 0;
				getData(true, "");

				getTopic();
			}
		} else if (requestCode == 10008) {
			// Result 1 from the detail screen carries the updated bean. Its like state and counts
			// are copied onto every row with the same id, with ids compared as strings.
			if (resultCode == 1) {
				Logger.d("onActivityResult", "result");
				FeedDetailBean result = (FeedDetailBean) data
						.getSerializableExtra("detailBean");
				for (FeedDetailBean item : fs) {
					if (String.valueOf(item.id).equals(String.valueOf(result.id))) {
						item.is_zan = result.is_zan;
						item.lCount = result.lCount;
						item.rCount = result.rCount;
					}
				}

				adapter.notifyDataSetChanged();
			}
		}
	}
}

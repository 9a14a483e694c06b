/*
 * Renders one feed post in a detail view: author header, topic-prefixed text, a single cover image
 * or video, counters, and the list of replies. onFinishInflate looks up the child views once, and
 * refreshView then fills them from a FeedDetailBean and wires click handlers. Most taps are handed
 * to listeners the host sets through the setters, while user, shop, image-browse, video and
 * best-answer screens are opened directly. The stored bean and image list are shared with the
 * cover click handler, so refreshView must run before that image can be tapped. Marking a reply as
 * best sends a network request whose callbacks are posted back through a Handler.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.PlayVideoActivity;
import com.ixtanix.together.new_ui.SelectBaseHelpActivity;
import com.ixtanix.together.ui.ImagesBrowseActivity;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.ScreenUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.praisewidget.PraiseWidget;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class FeedDetailWidget extends LinearLayout {
	private View lineView;
	private RoundedImageView userPhoto;
	private ImageView img_best;
	private TextView userName;
	private ImageView levelIcon;
	private TextView content;
	private ImageView img_isTop;
	private ImageButton img_showInfo;

	private TextView tv_feed_comment;
	private TextView tv_feed_heart;
	private ImageView img_feed_heart;
	private ImageView img_talk;
	private int imageWidth;
	private ImageView img_1;
	private TextView time;

	private PraiseWidget praiseWidget;
	private LinearLayout users;

	private LinearLayout replayContainer;

	private View replay;
	private MyLinkMovementMethod circleMovementMethod;
	private TextView tv_answer_count;
	private Drawable dfUserPhoto;
	private TextView tv_pic_count;
	private ImageView img_video;
	/**
	 * Images of the bean last passed to refreshView; the cover click handler builds the browse
	 * list from this field rather than from its own copy.
	 */
	private ArrayList<FeedDetailBean.FeedImg> imgs = new ArrayList<FeedDetailBean.FeedImg>();
	private final String TAG = FeedWidget.class.getSimpleName();
	private View action;
	private FeedDetailBean feedDetailBean;
	private onReplayListener replayListener;
	private onChoiceListener choiceListener;
	private onDeleteListener deleteListener;
	private onJumpListener onJumpListener;
	/**
	 * Author name of the current post, repeated once per image as the title list for the image
	 * browser; null when the post has no author.
	 */
	private String titleName;

	public FeedDetailWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FeedDetailWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedDetailWidget(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// Views are looked up here, after inflation has attached the children, so refreshView must
		// not be called before inflation finishes.
		super.onFinishInflate();
		dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
		// Width of one of three image cells after subtracting a 91 dp margin, e.g. a 1080 px
		// screen where dip2px gives 273 yields (1080 - 273) / 3 = 269 px.
		imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device
				.dip2px(App.app, 91)) / 3;
		circleMovementMethod = new MyLinkMovementMethod(
				R.color.indicator_969696);
		lineView = findViewById(R.id.line);
		userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
		img_best = (ImageView) findViewById(R.id.img_best);
		levelIcon = (ImageView) findViewById(R.id.level_icon);
		userName = (TextView) findViewById(R.id.user_name);
		content = (TextView) findViewById(R.id.content);
		img_isTop = (ImageView) findViewById(R.id.img_isTop);
		img_showInfo = (ImageButton) findViewById(R.id.showInfo);
		img_1 = (ImageView) findViewById(R.id.img_1_1);
		tv_pic_count = (TextView) findViewById(R.id.tv_pic_count);
		tv_answer_count = (TextView) findViewById(R.id.tv_answer_count);
		tv_feed_heart = (TextView) findViewById(R.id.feed_heart);
		tv_feed_comment = (TextView) findViewById(R.id.feed_comment);
		img_feed_heart = (ImageView) findViewById(R.id.icon_feed_heart);
		img_talk = (ImageView) findViewById(R.id.img_talk);
		img_video = (ImageView) findViewById(R.id.img_isVideo);
		// The cover handler is set once but reads feedDetailBean, imgs and titleName at click
		// time, so it always acts on the most recent refreshView data.
		img_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> arrayList = new ArrayList<String>();
				ArrayList<String> titles = new ArrayList<String>();
				for (FeedDetailBean.FeedImg feedImg : imgs) {
					arrayList.add(feedImg.i);
					titles.add(titleName);
				}
				// A video takes priority: when the post has a video URL the player opens and the
				// image list is ignored, otherwise the browser opens only if there is at least one
				// image.
				if (!StringUtils.isEmpty(feedDetailBean.video)){
					getContext().startActivity(new Intent(App.app, PlayVideoActivity.class)
									.putExtra("videoUrl", feedDetailBean.video)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}else if (!arrayList.isEmpty()) {
					Intent intent = new Intent(App.app,
							ImagesBrowseActivity.class);
					intent.putExtra("images", arrayList);
					intent.putExtra("image_titles", titles);
					intent.putExtra("image_index",
							(Integer) v.getTag(R.id.data_id));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			}
		});
		time = (TextView) findViewById(R.id.time);
		praiseWidget = (PraiseWidget) findViewById(R.id.user_container);
		users = (LinearLayout) findViewById(R.id.users);
		replayContainer = (LinearLayout) findViewById(R.id.replay_container);
		action = findViewById(R.id.action);
		replay = findViewById(R.id.replay);
	}

	/**
	 * Binds every part of the widget from the bean; views are reused across calls, so each branch
	 * resets the state an earlier post may have left (visibility, drawables, listeners). Any
	 * exception during binding is logged and the remaining views are left as they were.
	 */
	public void refreshView(final FeedDetailBean feedDetailBean, final int feedType, final Activity context) {
		this.feedDetailBean = feedDetailBean;
		try {
			if (feedDetailBean.u != null) {
				final UserSimpleBean bean = feedDetailBean.u;
				// The overflow button hands the author to the delete listener with no reply, which
				// tells it apart from the per-reply delete call that also passes the reply.
				img_showInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deleteListener != null) {
							deleteListener.Delete(v, bean, null);
						}
					}
				});
				//设置最佳回复的按钮显示状态
				if (bean.id.equals(UserInfoInstance.getInstance(App.app).getId())&&feedType==1
						&&	UserInfoInstance.getInstance(App.app).hasLogin()) {
					// The best-answer entry appears only when the post's author is the logged-in
					// user and feedType is 1.
					img_best.setVisibility(View.VISIBLE);
					img_best.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							jumpToSelectBase(feedDetailBean);
						}
					});
				} else {
					img_best.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(bean.p)) {
					userPhoto.setImageDrawable(dfUserPhoto);
				} else {
					GlideUtil.loadImageView(getContext(), bean.p, userPhoto,
							dfUserPhoto);
				}
				if (bean.iv == 1){
					levelIcon.setImageResource(R.mipmap.icon_vip);
				}else {
					if (TextUtils.isEmpty(bean.lv)){
						levelIcon.setImageDrawable(null);
					}else {
						GlideUtil.loadImageView(getContext(), bean.lv,
								levelIcon);
					}
				}
				userPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToUser(feedDetailBean.u.id,feedDetailBean.u.store);
					}
				});
				// Stored before the empty check, so an unnamed author yields null image titles
				// even though a placeholder built from the ID is displayed.
				titleName = bean.n;
				if (StringUtils.isEmpty(bean.n)){
					userName.setText("烘焙新手"+bean.id);
				}else {
					userName.setText(bean.n);
				}
				// Any nonzero is_zan counts as liked.
				if (feedDetailBean.is_zan==0){
					img_feed_heart.setImageResource(R.mipmap.heart_unchecked);
				}else {
					img_feed_heart.setImageResource(R.mipmap.heart_checked);
				}
				tv_feed_heart.setText(feedDetailBean.lCount + "" );
				tv_feed_comment.setText(feedDetailBean.rCount + "");
				// Mode 0 is sent by the comment count and the talk icon, mode 1 by the heart count
				// and heart icon.
				tv_feed_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceListener.choice(v, bean, 0);
					}
				});
				tv_feed_heart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceListener.choice(v, bean, 1);
					}
				});
				img_feed_heart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceListener.choice(v, bean, 1);
					}
				});
				img_talk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						choiceListener.choice(v, bean, 0);
					}
				});
			} else {
				userPhoto.setImageDrawable(dfUserPhoto);
				levelIcon.setImageDrawable(null);
				userName.setText("");
				action.setOnClickListener(null);
				img_showInfo.setOnClickListener(null);
				img_best.setVisibility(View.GONE);
				img_best.setOnClickListener(null);
				userPhoto.setOnClickListener(null);
				titleName = null;
			}
			// Both badge checks write the same ImageView; the official-role check runs second, so
			// an official author's recommended post shows the official icon.
			boolean isShowTag = false;
			if (feedDetailBean.level != 0) {
				img_isTop.setImageResource(R.mipmap.icon_recommend);
				isShowTag = true;
			}
			if (feedDetailBean.u != null && feedDetailBean.u.role == 1){
				img_isTop.setImageResource(R.mipmap.icon_official);
				isShowTag = true;
			}
			if (isShowTag){
				img_isTop.setVisibility(View.VISIBLE);
			}else {
				img_isTop.setVisibility(View.GONE);
			}
			time.setText(TogetherCommon.getRelativeTime(feedDetailBean.time));
			// The text is the topic name, when present, followed by the body; only the topic part
			// is clickable.
			SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
			if (!TextUtils.isEmpty(feedDetailBean.rn)){//话题
				contentBuilder.append(feedDetailBean.rn);
				contentBuilder.setSpan(new RegexTextClickableSpan(feedDetailBean.url, new RegexTextClickableSpan.OnTextViewClickListener() {
					@Override
					public void click(String str) {
						if (TextUtils.isEmpty(str)) return;
						// Taps are dropped when the span's URL is empty or the topic contains the
						// marker "#求助#". Otherwise the pattern is replaced by "a" in the URL
						// before it is passed to the jump listener.
						if (feedDetailBean.rn.contains("#求助#")) return;
						Logger.d("url","url："+feedDetailBean.url.replaceAll("www.bakery.example","a"));
						onJumpListener.jusp(content,feedDetailBean.url.replaceAll("www.bakery.example","a"));
					}

					@Override
					public void setStyle(TextPaint textPaint) {
						textPaint.setColor(getResources().getColor(R.color.text_007aff));
					}
				}),0,feedDetailBean.rn.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The movement method is needed for the span to receive taps; it is only installed
				// when a topic span exists.
				content.setMovementMethod(circleMovementMethod);
			}
			contentBuilder.append(feedDetailBean.c);
			content.setText(contentBuilder);

			// Only the first image is shown, stretched to the screen width with wrap-content
			// height and a maximum height of ten widths.
			if(!feedDetailBean.imgs.isEmpty()) {
				imgs = feedDetailBean.imgs;
				if (feedDetailBean.imgs.size() > 0) {
					int width = ScreenUtils.getScreenWidth(context);
					ViewGroup.LayoutParams imageParam = img_1.getLayoutParams();
					imageParam.width = width;
					imageParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					img_1.setLayoutParams(imageParam);
					img_1.setMaxWidth(width);
					img_1.setMaxHeight(width*10);
					String url = feedDetailBean.imgs.get(0).i;
					if (TextUtils.isEmpty(url)) {
						img_1.setImageDrawable(null);
					} else {
						GlideUtil.loadImageView(getContext(), url, img_1);
					}
					// The counter shows the formatted duration for a video, or the image count
					// otherwise, e.g. three images show "3".
					if (!StringUtils.isEmpty(feedDetailBean.video)) {
						img_video.setVisibility(View.VISIBLE);
						tv_pic_count.setText("" + FormatNum.getDuration(feedDetailBean.duration));
					}else {
						img_video.setVisibility(View.GONE);
						tv_pic_count.setText(feedDetailBean.imgs.size() + "");
					}
					// This listener uses the Activity passed to refreshView, so unlike the cover
					// handler it starts the player without the new-task flag.
					img_video.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							context.startActivity(new Intent(context,PlayVideoActivity.class)
									.putExtra("videoUrl",feedDetailBean.video));
						}
					});
				}
			} else {
				// Without images the cover, video icon and counter are cleared so nothing from a
				// previously bound post remains.
				imgs = feedDetailBean.imgs;
				img_1.setImageDrawable(null);
				img_video.setVisibility(View.GONE);
				tv_pic_count.setText("");
			}

			// These two views are hidden on every bind and never filled here.
			users.setVisibility(View.GONE);
			tv_answer_count.setVisibility(View.GONE);

			if (feedDetailBean.r.isEmpty()) {
				replayContainer.setVisibility(View.GONE);
			} else {
				replayContainer.setVisibility(View.VISIBLE);
				View itemView = null;
				TextView tv_name;
				RoundedImageView user_photo;
				ImageView img_level;
				TextView tv_content;
				TextView tv_set_beast;
				// Reply rows are recycled: the first existChild rows are reused and made visible,
				// extra rows are inflated and appended. With 5 existing rows and 7 replies, 5 are
				// reused and 2 inflated.
				int existChild = replayContainer.getChildCount();
				int n = feedDetailBean.r.size();
				for (int i = 0; i < n; i++) {
					if (i < existChild) {
						itemView = replayContainer.getChildAt(i);
						itemView.setVisibility(View.VISIBLE);
					} else {
						itemView = LayoutInflater.from(context).inflate(
								R.layout.w_feed_replay, null);
						replayContainer.addView(itemView);
					}
					//评论人和回复人的名字
					tv_name = (TextView) itemView.findViewById(R.id.user_name);
					//评论内容和回复内容
					tv_content = (TextView) itemView.findViewById(R.id.tv_replay_content);
					user_photo = (RoundedImageView) itemView.findViewById(R.id.user_photo);
					img_level = (ImageView) itemView.findViewById(R.id.level_icon);
					tv_set_beast = (TextView) itemView.findViewById(R.id.tv_set_beast);
					SpannableStringBuilder builder = new SpannableStringBuilder();
					//切换到当前对象
					final FeedDetailBean.ReplayBean replayBean = feedDetailBean.r.get(i);
					// The placeholder name is written into the bean itself, so later binds of the
					// same bean find it already set.
					if (StringUtils.isEmpty(replayBean.p.n)) {
						replayBean.p.n = "烘焙新手ID" + replayBean.p.id;
					}
					//评论人
					builder.append(replayBean.p.n);
					// The span covers the whole commenter name, from 0 to the builder's current
					// length, and carries the commenter ID that the click passes to jumpToUser.
					builder.setSpan(new RegexTextClickableSpan(replayBean.p.id, new RegexTextClickableSpan.OnTextViewClickListener() {
						@Override
						public void click(String str) {
							jumpToUser(str,replayBean.p.store);
						}
						@Override
						public void setStyle(TextPaint textPaint) {
							textPaint.setColor(getResources().getColor(R.color.text_959595));
						}
					}),0,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// A plain reply gets a colon; a reply to someone appends the reply marker and
					// the target's name plus colon, and the second span starts after the marker so
					// only the target name and colon are clickable.
					if (replayBean.r == null){
						builder.append(":");
					}else {
						builder.append("回复");
						//被回复人
						int length = builder.length();
						// Unlike the commenter, the target's fallback name is not followed by the
						// ID.
						if (StringUtils.isEmpty(replayBean.r.n)) {
							replayBean.r.n = "烘焙新手ID";
						}
						builder.append(replayBean.r.n+":");
						builder.setSpan(new RegexTextClickableSpan(replayBean.r.id, new RegexTextClickableSpan.OnTextViewClickListener() {
							@Override
							public void click(String str) {
								jumpToUser(str,replayBean.r.store);
							}
							@Override
							public void setStyle(TextPaint textPaint) {
								textPaint.setColor(getResources().getColor(R.color.text_959595));
							}
						}),length,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					//设为最佳按钮的显示状态
					if (feedDetailBean.u != null && feedDetailBean.u.id.equals(UserInfoInstance.getInstance(App.app).getId())&&feedType==1
							&&	UserInfoInstance.getInstance(App.app).hasLogin()) {
						// Same rule as the header's best-answer icon: only the post's logged-in
						// author with feedType 1 sees "set best" on each reply.
						tv_set_beast.setVisibility(View.VISIBLE);
					} else {
						tv_set_beast.setVisibility(View.GONE);
					}

					tv_name.setText(builder);
					tv_content.setText(replayBean.c);
					// The best-answer request is sent for this row's reply; the Activity from
					// refreshView is used to show progress and the toast.
					tv_set_beast.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setBestRequset(context,feedDetailBean,replayBean);
						}
					});
					//设置用户头像
					if (TextUtils.isEmpty(replayBean.p.p)) {
						user_photo.setImageDrawable(dfUserPhoto);
					} else {
						GlideUtil.loadImageView(getContext(), replayBean.p.p, user_photo,dfUserPhoto);
					}
					//设置用户头像点击事件
					user_photo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							jumpToUser(replayBean.p.id,replayBean.p.store);
						}
					});
					if (replayBean.p.iv == 1) {
						img_level.setImageResource(R.mipmap.icon_vip);
					} else {
						if (TextUtils.isEmpty(replayBean.p.lv)) {
							img_level.setImageDrawable(null);
						} else {
							GlideUtil.loadImageView(getContext(), replayBean.p.lv,img_level);
						}
					}
					tv_name.setMovementMethod(circleMovementMethod);
					// A row tap does nothing without a reply listener; with one, the commenter or
					// a user whose role is "2" goes to the delete listener, and anyone else to the
					// reply listener.
					itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (replayListener != null) {
								if (replayBean.p.id.equals(UserInfoInstance.getInstance(App.app).getId())||UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
									deleteListener.Delete(v, replayBean.p, replayBean);
								} else {
									replayListener.replay(replayBean);
								}
							}
						}
					});
				}
				// Rows beyond the reply count are hidden, not removed, so they can be reused. With
				// 5 rows and 3 replies, the loop hides rows 4 and 3 (indexes), leaving 0 to 2
				// visible.
				for (int i = existChild; i > n; i--) {
					replayContainer.getChildAt(i - 1).setVisibility(View.GONE);
				}
			}
			// The reply area is hidden only when both fs and the reply list are empty, and the
			// divider shows only when both are non-empty.
			if (feedDetailBean.fs.isEmpty() && feedDetailBean.r.isEmpty()) {
				replay.setVisibility(View.GONE);
			} else {
				replay.setVisibility(View.VISIBLE);
			}

			if (!feedDetailBean.fs.isEmpty() && !feedDetailBean.r.isEmpty()){
				lineView.setVisibility(View.VISIBLE);
			}else {
				lineView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			Logger.w(e);
		}
	}

	/**
	 * Created with the widget, so it posts to the looper of the thread that constructed the view,
	 * which keeps the progress and toast calls on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The request currently in flight, kept so a new best-answer tap can cancel it.
	 */
	private Protocol protocol;

	/**
	 * Shows progress, cancels any earlier request so at most one is pending, and sends the feed
	 * and reply IDs. Both callbacks hide the progress and show a toast: the server message on
	 * success, the WebAPIException message on an API error, or a generic I/O string for any other
	 * exception.
	 */
	private void setBestRequset(final Activity activityContext, FeedDetailBean feedDetailBean, FeedDetailBean.ReplayBean replayBean) {
		TogetherCommon.showProgress( activityContext);
		if (protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		protocol = TogetherWebAPI.setHelpBest(App.app, feedDetailBean.id, replayBean.id);
		protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						DamaiBaseBean bean = (DamaiBaseBean) result;
						TogetherCommon.showToast(activityContext,bean.msg,Toast.LENGTH_SHORT);
					}
				});
			}
			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TogetherCommon.dimissProgres();
						if (e instanceof WebAPIException) {
							TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
						} else {
							TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
						}
					}
				});
			}
		});
	}



	/**
	 * An empty ID opens nothing; a store value of "0" opens the user page and any other value the
	 * shop page, both with the same "user_id" extra.
	 */
	private void jumpToUser(String id,String store) {
		if (!TextUtils.isEmpty(id)) {
			if (store.equals("0")) {
				Intent intent = new Intent(App.app, UserActivity.class);
				intent.putExtra("user_id", id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}else {
				Intent intent = new Intent(App.app, ShopActivity.class);
				intent.putExtra("user_id", id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Passes the whole reply list and the feed ID, under the key "rid", to the screen where the
	 * author picks the best reply.
	 */
	private void jumpToSelectBase(FeedDetailBean replays) {
		if (replays != null) {
			Intent intent = new Intent(App.app, SelectBaseHelpActivity.class);
			intent.putExtra("replays",replays.r);
			intent.putExtra("rid",replays.id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}



	/**
	 * Listeners are read at tap time, so they may be set before or after refreshView.
	 */
	public void setOnJumpListener(onJumpListener onJumpListener){
		this.onJumpListener = onJumpListener;
	}
	public void setOnReplayListener(onReplayListener listener) {
		this.replayListener = listener;
	}
	public void setOnChoiceListener(onChoiceListener listener) {
		this.choiceListener = listener;
	}
	public void setOnDeleteListener(onDeleteListener listener) {
		this.deleteListener = listener;
	}
	public interface onJumpListener{
		void jusp(View v,String url);
	}
	/**
	 * Receives the author with a null reply from the header menu, or the commenter with the reply
	 * from a reply row.
	 */
	public interface onDeleteListener {
		void Delete(View view, UserSimpleBean userSimpleBean, FeedDetailBean.ReplayBean replayBean);
	}
	public interface onReplayListener {
		void replay(FeedDetailBean.ReplayBean replayBean);
	}
	/**
	 * mode is 0 for comment actions and 1 for like actions, as sent from the counters and icons in
	 * refreshView.
	 */
	public interface onChoiceListener{
		void choice(View view,UserSimpleBean bean,int mode);
	}

	private static class ImageViewHolder {
		private ImageView img;
	}


}

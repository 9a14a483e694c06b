/*
 * Binds one FeedDetailBean into a help-question feed card. The card shows the author's avatar,
 * name and badges, the answer count, like and comment counts, the body with an optional clickable
 * link prefix, the first image and the first reply line. onFinishInflate must run before
 * refreshView, because refreshView uses the child views it looks up; reply TextViews in
 * replayContainer are reused across calls. Most taps go to listeners registered through the
 * setters; taps on the avatar or on a name in a reply open UserActivity directly. An exception
 * thrown while binding is caught and logged, which can leave the card partly filled.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.praisewidget.PraiseWidget;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class FeedHelpWidget extends LinearLayout {
	/**
	 * Child looked up by R.id.feed_main; a tap on it is routed to onCommentListener in the same
	 * way as tv_comment.
	 */
	private FeedHelpWidget feedWidget;
	private RoundedImageView userPhoto;
	private TextView userName;
	private TextView tv_help_rcount;
	private TextView content;
	private TextView time;
	private PraiseWidget praiseWidget;
	private LinearLayout users;
	private LinearLayout replayContainer;
	private View action;
	private View replay;

	private ImageView img_pic;
	/**
	 * Replaced by the bean's image list on each refresh; only its first entry is ever loaded into
	 * img_pic.
	 */
	private ArrayList<FeedDetailBean.FeedImg> imgs = new ArrayList<>();

	private TextView tv_comment;
	private TextView tv_heart;
	private int imageWidth;
	private onJumpListener onJumpListener;
	private onHeartListener onHeartListener;
	private ImageView img_answer;//精华回答

	private onCommentListener onCommentListener;
	private Drawable dfUserPhoto;
	private ImageView levelIcon;
	private Context context;
	/**
	 * Shared by content and every reply line. Its isPassToTv() decides whether a tap on a reply
	 * line reaches replayListener.
	 */
	private MyLinkMovementMethod circleMovementMethod;

	private onReplayListener replayListener;
	private onChoiceListener choiceListener;
	/**
	 * Overwritten with the raw author name on each refresh where the author is present, so it can
	 * be empty even when the displayed name is a fallback.
	 */
	private String titleName;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
		imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 91)) / 3;
		circleMovementMethod = new MyLinkMovementMethod(R.color.indicator_969696);
		userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
		levelIcon = (ImageView) findViewById(R.id.level_icon);
		userName = (TextView) findViewById(R.id.user_name);
		content = (TextView) findViewById(R.id.content);
		tv_heart = (TextView) findViewById(R.id.feed_heart);
		tv_help_rcount = (TextView) findViewById(R.id.tv_help_rcount);
		feedWidget = (FeedHelpWidget)findViewById(R.id.feed_main);
		tv_comment = (TextView) findViewById(R.id.feed_comment);
		img_answer =(ImageView)findViewById(R.id.img_isAnswer);

		img_pic = (ImageView)findViewById(R.id.img_pic);
		time = (TextView) findViewById(R.id.time);
		praiseWidget = (PraiseWidget) findViewById(R.id.user_container);
		users = (LinearLayout) findViewById(R.id.users);
		replayContainer = (LinearLayout) findViewById(R.id.replay_container);
		action = findViewById(R.id.action);
		replay = findViewById(R.id.replay);
	}

	public FeedHelpWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FeedHelpWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FeedHelpWidget(Context context) {
		super(context);
		this.context=context;
	}

	private final String TAG = FeedHelpWidget.class.getSimpleName();

	/**
	 * Fills every part of the card from feedDetailBean. Listeners capture this bean, so each call
	 * replaces them to point at the new data.
	 */
	public void refreshView(final FeedDetailBean feedDetailBean) {
		try {
			// Without an author, the else branch clears the avatar, badge, name and action
			// handler. Click listeners set by an earlier bind on the card, like and comment views
			// are left in place.
			if (feedDetailBean.u != null) {
				feedWidget.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCommentListener != null) {
							onCommentListener.comment(tv_comment, feedDetailBean.id);
						}
					}
				});
				//精华回答图片
				Boolean boo=false;//是否显示标签图标
				// The badge checks run in order solve, level, role, and each later match
				// overwrites the image. With solve=1, level=2 and role=1, the official icon is the
				// one shown.
				if(feedDetailBean.solve==1){
					img_answer.setImageResource(R.mipmap.icon_answer);
					boo=true;
				}
				if(feedDetailBean.level!=0){
				img_answer.setImageResource(R.mipmap.icon_recommend);
					boo=true;
				}
				UserSimpleBean userSimpleBean = feedDetailBean.u;
				if (TextUtils.isEmpty(userSimpleBean.p)) {
					userPhoto.setImageDrawable(dfUserPhoto);
				} else {
					GlideUtil.loadImageView(getContext(), userSimpleBean.p, userPhoto, dfUserPhoto);
				}
				if(userSimpleBean.role==1){
					img_answer.setImageResource(R.mipmap.icon_official);
					boo=true;
				}
				if(boo){
					img_answer.setVisibility(VISIBLE);
				}else{
					img_answer.setVisibility(GONE);
				}
				// The VIP flag takes precedence over a level icon URL; with neither, the icon is
				// cleared so a recycled card shows none.
				if (userSimpleBean.iv == 1) {
					levelIcon.setImageResource(R.mipmap.icon_vip);
				} else if (TextUtils.isEmpty(userSimpleBean.lv)) {
					levelIcon.setImageDrawable(null);
				} else {
					GlideUtil.loadImageView(getContext(), userSimpleBean.lv, levelIcon);
				}

				// rCount is compared as a String; a null value would throw here and end the bind
				// through the catch below.
				if (feedDetailBean.rCount.equals("0")) {
					tv_help_rcount.setText("等待回答");
				} else {
					tv_help_rcount.setText(feedDetailBean.rCount+"条回答");
				}
				userPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpToUser(feedDetailBean.u.id);
					}
				});
				// An author without a nickname is shown as the fixed prefix followed by their user
				// id.
				if(StringUtils.isEmpty(userSimpleBean.n)){
					userName.setText("烘焙新手"+userSimpleBean.id);
				}else{
					userName.setText(userSimpleBean.n);
				}
				// When the current viewer's role is "2", the name set just above is replaced by a
				// version with the feed id appended; the inner if/else is the whole body of this
				// unbraced if.
				if(UserInfoInstance.getInstance (App.app).getRole ().equals ("2"))
					if(StringUtils.isEmpty(userSimpleBean.n)){
						userName.setText("烘焙新手"+userSimpleBean.id+"        id:"+feedDetailBean.id);
					}else{
						userName.setText(userSimpleBean.n+"        id:"+feedDetailBean.id);
					}
				titleName=userSimpleBean.n;

				tv_heart.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onHeartListener != null) {
							onHeartListener.heart(tv_heart);
						}
					}
				});
				tv_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCommentListener != null) {
							onCommentListener.comment(tv_comment, feedDetailBean.id);
						}
					}
				});
				action.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (choiceListener != null) {
							choiceListener.choice(action, feedDetailBean.u);
						}
					}
				});
			} else {
				userPhoto.setImageDrawable(dfUserPhoto);
				levelIcon.setImageDrawable(null);
				userName.setText("");
				action.setOnClickListener(null);
			}

			// The like and comment counts are concatenated as-is; the comment label reuses rCount,
			// the same value as the answer count.
			time.setText(TogetherCommon.getRelativeTime(feedDetailBean.time));
			tv_heart.setText(feedDetailBean.lCount + "次赞");
			tv_comment.setText(feedDetailBean.rCount + "评论");


			// The optional link text rn comes first and carries a span over exactly its own
			// length. The body c is appended after it, and the exclusive flags keep the span from
			// spreading into c.
			SpannableStringBuilder builder = new SpannableStringBuilder();
			//自定义点击处理
			if (!TextUtils.isEmpty(feedDetailBean.rn)) {
				builder.append(feedDetailBean.rn);
				builder.setSpan(new RegexTextClickableSpan(feedDetailBean.url, new RegexTextClickableSpan.OnTextViewClickListener() {
					@Override
					public void click(String id) {
						Logger.d("clicked","clicked"+id);
						// The span passes the url as its id, so a tap only navigates when the url
						// is non-empty. The listener receives the url with every match of the host
						// pattern replaced by "a".
						if(!TextUtils.isEmpty(id))
							onJumpListener.jusp(content,feedDetailBean.url.replaceAll("www.app-host.example","a"));
					}

					@Override
					public void setStyle(TextPaint tp) {
						tp.setColor(getResources().getColor(R.color.text_007aff));
					}
				}), 0, feedDetailBean.rn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Set only when a link prefix exists; once set, it stays on content for later
				// binds.
				content.setMovementMethod(circleMovementMethod);
			}

			builder.append(feedDetailBean.c);
			content.setText(builder);

			if (feedDetailBean.imgs.isEmpty()) {
				img_pic.setVisibility(GONE);
			} else {
				img_pic.setVisibility(VISIBLE);
				imgs = feedDetailBean.imgs;
				if (imgs.size() == 0) {
					img_pic.setImageDrawable(null);
				} else {
					String urlString = imgs.get(0).i;

					GlideUtil.loadImageView(getContext(), urlString, img_pic);

				}
			}

			// Only the first reply is rendered, because replayCount is 1 whenever r is non-empty.
			// Existing children are reused and a new line is inflated only when the container has
			// none.
			if (feedDetailBean.r.isEmpty()) {
				replayContainer.setVisibility(GONE);
			} else {
				replayContainer.setVisibility(VISIBLE);

				int count = replayContainer.getChildCount();
				int replayCount = feedDetailBean.r.size() > 0 ? 1 : 0;
				for (int i = 0; i < replayCount; i++) {
					TextView tv;
					if (i < count) {
						tv = (TextView) replayContainer.getChildAt(i);
						tv.setVisibility(VISIBLE);
					} else {
						tv = (TextView) View.inflate(App.app, R.layout.v_feed_replay_new, null);
						replayContainer.addView(tv);
					}
					SpannableStringBuilder foramt = new SpannableStringBuilder();
					final FeedDetailBean.ReplayBean replayBean = feedDetailBean.r.get(i);
					// For a solved question, a single placeholder character is prepended here and
					// later covered by the ImageSpan at index 0. The name span that follows
					// therefore starts at 0 and includes it.
					if(feedDetailBean.solve==1){//替换精华加号
						foramt.append("烘");
					}

					if(StringUtils.isEmpty(replayBean.p.n)){
						foramt.append("烘焙新手"+replayBean.p.id);
					}else{
						foramt.append(replayBean.p.n);
					}

					foramt.setSpan(new RegexTextClickableSpan(replayBean.p.id, new RegexTextClickableSpan.OnTextViewClickListener() {
						@Override
						public void click(String id) {
							jumpToUser(id);
						}

						@Override
						public void setStyle(TextPaint tp) {
							tp.setColor(getResources().getColor(R.color.text_e15151));
						}
					}), 0, foramt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Without a reply target the line reads "name:content"; otherwise the target's
					// name, including its colon, gets its own clickable span from start to len.
					if (replayBean.r == null) {
						foramt.append(":");
					} else {
						foramt.append(" 回复 ");
						int start = foramt.length();
						if(StringUtils.isEmpty(replayBean.r.n)){
							foramt.append("烘焙新手"+replayBean.r.id + ":");
						}else{
							foramt.append(replayBean.r.n + ":");
						}

						final int len = foramt.length();
						foramt.setSpan(new RegexTextClickableSpan(replayBean.r.id, new RegexTextClickableSpan.OnTextViewClickListener() {
							@Override
							public void click(String id) {
								jumpToUser(id);
							}
							@Override
							public void setStyle(TextPaint tp) {
								tp.setColor(getResources().getColor(R.color.text_e15151));
							}
						}), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					foramt.append(replayBean.c);
					// Copies the built text into a SpannableString so the best-answer image can be
					// set over the first character.
					SpannableString msp = new SpannableString(foramt);
					if(feedDetailBean.solve==1) {//替换精华加号
						Drawable drawable_good=getResources().getDrawable(R.mipmap.icon_best);
						drawable_good.setBounds(0, 0, drawable_good.getIntrinsicWidth(), drawable_good.getIntrinsicHeight());
						ImageSpan span = new ImageSpan(App.app, R.mipmap.icon_best);
						msp.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
						tv.setText(msp);
					tv.setMovementMethod(circleMovementMethod);
					// A tap forwards the reply only when the movement method reports that the
					// touch passed to the TextView rather than hitting a name span, and a listener
					// is set.
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (circleMovementMethod.isPassToTv() && replayListener != null) {
								replayListener.replay(replayBean);
							}
						}
					});
				}
				// Hides the surplus reused children from the end. With count 3 and replayCount 1,
				// i takes 3 then 2, hiding children 2 and 1.
				for (int i = count; i > replayCount; i--) {
					View view = replayContainer.getChildAt(i - 1);
					view.setVisibility(GONE);
				}
			}
			// The reply area stays visible when either fs or r has entries.
			if(feedDetailBean.fs.isEmpty()&&feedDetailBean.r.isEmpty()){
				replay.setVisibility(GONE);
			}else{
				replay.setVisibility(VISIBLE);
			}
		}catch (Exception e){
			Logger.w(e);
		}
	}

	/**
	 * An empty id does nothing. NEW_TASK lets the start succeed when the view's context is not an
	 * Activity.
	 */
	private void jumpToUser(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			Intent i = new Intent(App.app, UserActivity.class);
			i.putExtra("user_id", userId);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(i);
		}
	}

	public void setOnReplayListener(onReplayListener listener) {
		replayListener = listener;
	}

	public void setOnJumpListener(onJumpListener listener) {
		onJumpListener = listener;
	}

	public void setOnHeartListener(onHeartListener listener) {
		onHeartListener = listener;
	}

	public void setOnCommentListener(onCommentListener listener) {
		onCommentListener = listener;
	}

	public void setOnChoiceListener(onChoiceListener listener) {
		choiceListener = listener;
	}

	private static class ImageViewHolder {
		private ImageView img;
	}

	/**
	 * Gets tv_heart when it is tapped.
	 */
	public interface onHeartListener {
		public void heart(View v);
	}

	/**
	 * Gets the tapped view and the feed id; used both for the comment view and for the whole card.
	 */
	public interface onCommentListener {
		public void comment(View v, String id);
	}


	/**
	 * Gets the reply bean when a reply line is tapped outside any name span.
	 */
	public interface onReplayListener {
		public void replay(FeedDetailBean.ReplayBean replayBean);
	}

	/**
	 * Gets content and the rewritten url when the link prefix is tapped.
	 */
	public interface onJumpListener {
		public void jusp(View v, String id);
	}

	/**
	 * Gets the action view and the author bean; fired only when the author was present at bind
	 * time.
	 */
	public interface onChoiceListener {
		public void choice(View v, UserSimpleBean user);
	}

}

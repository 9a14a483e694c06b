/*
 * A LinearLayout that shows one feed item: the author, text with an optional clickable lead-in,
 * the first image or a video overlay, like and comment counts, and reply lines. It gets its data
 * from one of three bean types through refreshView or one of the two refreshGangView overloads.
 * onFinishInflate must run before any refresh call, because it looks up every child view and
 * builds the shared link movement method. Taps either go to listener interfaces that the host
 * sets, or start activities directly. The image click handler reads imgs, titleName and
 * feedDetailBean, which the last refresh left behind, to choose between playing a video and
 * browsing the images.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.GangDetailBean;
import com.ixtanix.together.bean.GangFeedBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.new_ui.BangMainActivity;
import com.ixtanix.together.new_ui.PlayVideoActivity;
import com.ixtanix.together.ui.ImagesBrowseActivity;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.BigDecimalUtils;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.ScreenUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.praisewidget.PraiseWidget;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * Child views are not created in code; they are found by id in onFinishInflate, so the inflated
 * layout has to contain every id that method looks up.
 */
public class FeedWidget extends LinearLayout {

    private static class ImageViewHolder {
        private ImageView img;
    }

    /**
     * The context field is set only by this constructor. refreshView works from the context passed
     * to it instead.
     */
    public FeedWidget(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This is the constructor that XML inflation calls. It leaves the context field unset.
     */
    public FeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private RoundedImageView userPhoto;

    private TextView userName;

    private ImageView img_1_1, img_2_1, img_2_2, img_3_1, img_3_2, img_3_3, img_4_1, img_4_2, img_4_3, img_4_4, img_5_1,
            img_5_2, img_5_3, img_5_4, img_5_5, img_video;

    private LinearLayout img_lay_2, img_lay_3, img_lay_4, img_lay_5;

    private RelativeLayout img_lay_1;

    private TextView tv_comment, tv_heart, time;

    private ImageView img_isTop, img_heart;

    private View action, replay, lineView;

    private FeedDetailBean feedDetailBean;

    private PraiseWidget praiseWidget;

    private LinearLayout users, replayContainer;

    /**
     * Holds the images of the last bound item. The image click handler reads it to build the
     * browse list, and setImagesViews reads its first entry. It starts empty, so an image tap
     * before any bind opens nothing.
     */
    private ArrayList<FeedDetailBean.FeedImg> imgs = new ArrayList<FeedDetailBean.FeedImg>();

    /**
     * Author name from the last refreshView. Each image in the browse screen gets it as its title.
     * It is null when the bean has no user.
     */
    private String titleName;

    private TextView content;

    /**
     * One third of the device width left after 91 dp is taken off, worked out once during
     * inflation.
     */
    private int imageWidth;

    private final String TAG = FeedWidget.class.getSimpleName();

    private TextView tv_pic_count;

    /**
     * The content text and every reply row share this one movement method. A reply row's click
     * handler asks it whether the last touch missed a link span.
     */
    private MyLinkMovementMethod circleMovementMethod;

    private Context context;

    /**
     * Points at the view with id feed_main. Tapping it opens comments for a normal feed or the
     * group page for a group feed, depending on which refresh ran last.
     */
    private FeedWidget feedWidget;

    /**
     * Looks up all child views, loads the default avatar and creates the movement method. Every
     * refresh method relies on these fields, so no refresh can run before inflation finishes.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        dfUserPhoto = getResources().getDrawable(
                R.drawable.defalut_user_photo);
        imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device
                .dip2px(App.app, 91)) / 3;
        // The movement method is built with a colour resource id, which is shared by every span it
        // handles in this widget.
        circleMovementMethod = new MyLinkMovementMethod(R.color.indicator_969696);

        lineView = findViewById(R.id.line);
        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        levelIcon = (ImageView) findViewById(R.id.level_icon);
        userName = (TextView) findViewById(R.id.user_name);

        content = (TextView) findViewById(R.id.content);

        feedWidget = (FeedWidget) findViewById(R.id.feed_main);
        tv_heart = (TextView) findViewById(R.id.feed_heart);
        img_heart = (ImageView) findViewById(R.id.icon_feed_heart);
        img_isTop = (ImageView) findViewById(R.id.img_isTop);
        tv_comment = (TextView) findViewById(R.id.feed_comment);
        tv_pic_count = (TextView) findViewById(R.id.tv_pic_count);
        img_lay_1 = (RelativeLayout) this.findViewById(R.id.img_lay_1);

        img_lay_2 = (LinearLayout) this.findViewById(R.id.img_lay_2);
        img_lay_3 = (LinearLayout) this.findViewById(R.id.img_lay_3);
        img_lay_4 = (LinearLayout) this.findViewById(R.id.img_lay_4);
        img_lay_5 = (LinearLayout) this.findViewById(R.id.img_lay_5);

        img_1_1 = (ImageView) this.findViewById(R.id.img_1_1);
        img_video = (ImageView) this.findViewById(R.id.img_isVideo);
        img_2_1 = (ImageView) this.findViewById(R.id.img_2_1);
        img_2_2 = (ImageView) this.findViewById(R.id.img_2_2);

        img_3_1 = (ImageView) this.findViewById(R.id.img_3_1);
        img_3_2 = (ImageView) this.findViewById(R.id.img_3_2);
        img_3_3 = (ImageView) this.findViewById(R.id.img_3_3);

        img_4_1 = (ImageView) this.findViewById(R.id.img_4_1);
        img_4_2 = (ImageView) this.findViewById(R.id.img_4_2);
        img_4_3 = (ImageView) this.findViewById(R.id.img_4_3);
        img_4_4 = (ImageView) this.findViewById(R.id.img_4_4);

        img_5_1 = (ImageView) this.findViewById(R.id.img_5_1);
        img_5_2 = (ImageView) this.findViewById(R.id.img_5_2);
        img_5_3 = (ImageView) this.findViewById(R.id.img_5_3);
        img_5_4 = (ImageView) this.findViewById(R.id.img_5_4);
        img_5_5 = (ImageView) this.findViewById(R.id.img_5_5);
        // set onClickListener
        img_1_1.setOnClickListener(onClickListener);

        img_2_1.setOnClickListener(onClickListener);
        img_2_2.setOnClickListener(onClickListener);

        img_3_1.setOnClickListener(onClickListener);
        img_3_2.setOnClickListener(onClickListener);
        img_3_3.setOnClickListener(onClickListener);

        img_4_1.setOnClickListener(onClickListener);
        img_4_2.setOnClickListener(onClickListener);
        img_4_3.setOnClickListener(onClickListener);
        img_4_4.setOnClickListener(onClickListener);

        img_5_1.setOnClickListener(onClickListener);
        img_5_2.setOnClickListener(onClickListener);
        img_5_3.setOnClickListener(onClickListener);
        img_5_4.setOnClickListener(onClickListener);
        img_5_5.setOnClickListener(onClickListener);

        time = (TextView) findViewById(R.id.time);
        praiseWidget = (PraiseWidget) findViewById(R.id.user_container);
        users = (LinearLayout) findViewById(R.id.users);
        replayContainer = (LinearLayout) findViewById(R.id.replay_container);
        action = findViewById(R.id.action);
        replay = findViewById(R.id.replay);
    }

    /**
     * Shows only the single-image layout, with the first image. Callers must make sure imgs is not
     * empty, or get(0) throws. The URL is stored as a tag on img_1_1 so that refreshView can skip
     * reloading the same image on a later bind.
     */
    private void setImagesViews() {

        setDefaultHide();
        FeedDetailBean.FeedImg feedImg = imgs.get(0);
        String url = feedImg.i;
        img_lay_1.setVisibility(VISIBLE);
        img_1_1.setTag(R.id.img_1_1, url);
        // An empty URL clears the image rather than leaving the previous item's picture in a
        // recycled view.
        if (TextUtils.isEmpty(url)) {
            img_1_1.setImageDrawable(null);
        }
        else {
            GlideUtil.loadImageView(getContext(), url, img_1_1);
        }
    }

    /**
     * Hides all five image row layouts. setImagesViews calls it before showing row one, and a bind
     * with no images calls it to show nothing.
     */
    private void setDefaultHide() {
        img_lay_1.setVisibility(GONE);
        img_lay_2.setVisibility(GONE);
        img_lay_3.setVisibility(GONE);
        img_lay_4.setVisibility(GONE);
        img_lay_5.setVisibility(GONE);
    }

    /**
     * Binds a normal feed item in a fixed order: author block, video or image count, time and
     * counts, the content text with its lead-in span, image sizing, like icon, then reply rows.
     * Everything sits in one try block, so an exception part way through only gets logged and
     * leaves the later views showing the previous item's data.
     */
    public void refreshView(final Context context, final FeedDetailBean feedDetailBean) {
        try {
            this.feedDetailBean = feedDetailBean;
            final UserSimpleBean bean;
            // When u is null, action and the avatar lose their click listeners. Heart and comment
            // listeners from an earlier bind stay in place.
            if (feedDetailBean.u != null) {
                bean = feedDetailBean.u;
                // Tapping anywhere on the item calls the comment listener with the feed id, the
                // same as tapping the comment count.
                feedWidget.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCommentListener != null) {
                            onCommentListener.comment(tv_comment, feedDetailBean.id);
                        }
                    }
                });
                // The tag icon shows if either condition holds. Role 1 is checked second, so it
                // wins: level 2 with role 1 ends up showing the official icon, not the recommend
                // icon.
                boolean isShowTag = false;
                if (feedDetailBean.level != 0) {
                    img_isTop.setImageResource(R.mipmap.icon_recommend);
                    isShowTag = true;
                }
                if (TextUtils.isEmpty(bean.p)) {
                    userPhoto.setImageDrawable(dfUserPhoto);
                }
                else {
                    GlideUtil.loadImageView(getContext(), bean.p, userPhoto, dfUserPhoto);
                }
                if (bean.role == 1) {
                    img_isTop.setImageResource(R.mipmap.icon_official);
                    isShowTag = true;
                }
                if (isShowTag) {
                    img_isTop.setVisibility(View.VISIBLE);
                }
                else {
                    img_isTop.setVisibility(GONE);
                }
                // A VIP flag of 1 shows the fixed VIP icon and ignores the level icon URL.
                // Otherwise the level URL is loaded, or the icon is cleared when the URL is empty.
                if (bean.iv == 1) {
                    levelIcon.setImageResource(R.mipmap.icon_vip);
                }
                else {
                    if (TextUtils.isEmpty(bean.lv)) {
                        levelIcon.setImageDrawable(null);
                    }
                    else {
                        GlideUtil.loadImageView(getContext(), bean.lv, levelIcon);
                    }
                }
                userPhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads feedDetailBean.u at tap time, but that is this bind's
                        // final parameter, so it stays tied to this item.
                        jumpToUser(feedDetailBean.u.id, feedDetailBean.u.store);
                    }
                });
                titleName = bean.n;
                if (StringUtils.isEmpty(bean.n)) {
                    // A user with no name is shown as the fixed prefix followed by the user id, so
                    // the name line is never blank.
                    userName.setText("烘焙新手" + bean.id);
                }
                else {
                    userName.setText(bean.n);
                }

                // The heart text and the heart icon both pass tv_heart to the listener, so the
                // host can update the count view whichever one was tapped.
                tv_heart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onHeartListener != null) {
                            onHeartListener.heart(tv_heart);
                        }
                    }
                });
                img_heart.setOnClickListener(new OnClickListener() {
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
            }
            else {
                // With no user, the author block is reset to defaults so a recycled view does not
                // show the previous author.
                userPhoto.setImageDrawable(dfUserPhoto);
                levelIcon.setImageDrawable(null);
                userName.setText("");
                action.setOnClickListener(null);
                userPhoto.setOnClickListener(null);
                titleName = null;
            }
            // For a video item the count text shows the formatted duration, not an image count.
            // The play overlay shows only when a video URL is present.
            if (!StringUtils.isEmpty(feedDetailBean.video)) {
                img_video.setVisibility(VISIBLE);
                tv_pic_count.setText("" + FormatNum.getDuration(feedDetailBean.duration));
            }
            else {
                img_video.setVisibility(GONE);
                tv_pic_count.setText("" + feedDetailBean.imgs.size());
            }
            // This listener is set whether or not there is a video, but the overlay can only be
            // tapped when it is visible. It starts the player from the context passed in, with no
            // new-task flag.
            img_video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoUrl", feedDetailBean.video));
                }
            });

            time.setText(TogetherCommon.getRelativeTime(feedDetailBean.time));
            tv_heart.setText(feedDetailBean.lCount + "");
            tv_comment.setText(feedDetailBean.rCount + "");

            // Role "2" adds the feed id after the comment count. A null role makes equals throw,
            // and the catch block ends the bind there.
            if (UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
                tv_comment.setText(feedDetailBean.rCount + "      id:" + feedDetailBean.id);
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The optional lead-in text becomes a blue span at the start of the content, and the
            // body text c follows it without a separator.
            if (!TextUtils.isEmpty(feedDetailBean.rn)) {
                spannableStringBuilder.append(feedDetailBean.rn);

                spannableStringBuilder.setSpan(
                        new RegexTextClickableSpan(feedDetailBean.url, new RegexTextClickableSpan.OnTextViewClickListener() {
                            @Override
                            public void click(String s) {
                                Logger.d("clicked", "clicked" + s);
                                // A tap goes to the jump listener with the feed URL, after every
                                // match of the host pattern is replaced with "a". It is skipped
                                // when the tap gives an empty string or the lead-in contains the
                                // tag shown.
                                if (!TextUtils.isEmpty(s)) {
                                    if (!feedDetailBean.rn.contains("#求助#")) {
                                        onJumpListener.jusp(content, feedDetailBean.url.replaceAll("www.feedsite.example", "a"));
                                    }
                                }
                            }

                            @Override
                            public void setStyle(TextPaint textPaint) {
                                textPaint.setColor(getResources().getColor(R.color.text_007aff));
                            }
                        }), 0, feedDetailBean.rn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The movement method is set only when there is a lead-in. A content view that got
                // it in an earlier bind keeps it.
                content.setMovementMethod(circleMovementMethod);
            }
            spannableStringBuilder.append(feedDetailBean.c);
            content.setText(spannableStringBuilder);

            // Only the first image is sized and shown. The count text above still reports how many
            // images there are.
            if (feedDetailBean.imgs.isEmpty()) {
                setDefaultHide();
            }
            else {
                this.imgs = feedDetailBean.imgs;

                int width = ScreenUtils.getScreenWidth(context);
                ViewGroup.LayoutParams params1 = img_1_1.getLayoutParams();
                // The first image fills the screen width. Its height keeps the source aspect
                // ratio: on a 1080-px screen, a 540×720 image gives 1080/540 = 2, and 2 × 720 =
                // 1440 px high.
                params1.width = width;

                // scale the first image's height to the screen width by its aspect ratio
                params1.height = (int) BigDecimalUtils.mul(
                        BigDecimalUtils.div(Double.parseDouble(width + ""), Double.parseDouble(imgs.get(0).w + "")
                        ), Double.parseDouble(imgs.get(0).h + ""));
                img_1_1.setLayoutParams(params1);

                // Image loading is skipped when the same first URL is already shown and its layout
                // is visible. A different URL, or a layout that an image-less bind hid, triggers a
                // fresh load.
                if (!imgs.get(0).i
                        .equals(img_1_1.getTag(R.id.img_1_1)) || img_lay_1.getVisibility() != VISIBLE) {
                    setImagesViews();
                }
            }

            // An is_zan of 0 means not liked. Any other value shows the filled heart.
            if (feedDetailBean.is_zan == 0) {
                img_heart.setImageResource(R.mipmap.heart_unchecked);

            }
            else {
                img_heart.setImageResource(R.mipmap.heart_checked);
            }

            // Reply rows are recycled: existing child TextViews are reused in order, missing ones
            // are inflated, and leftover ones are hidden instead of removed.
            if (feedDetailBean.r.isEmpty()) {
                replayContainer.setVisibility(GONE);
            }
            else {
                replayContainer.setVisibility(VISIBLE);
                int childCount = replayContainer.getChildCount();
                final int size = feedDetailBean.r.size();
                for (int i = 0; i < size; i++) {
                    TextView textView;
                    if (i < childCount) {
                        textView = (TextView) replayContainer.getChildAt(i);
                        textView.setVisibility(VISIBLE);
                    }
                    else {
                        // Rows are inflated with the application context and no parent. The
                        // layout's root must be a TextView for the cast to work.
                        textView = (TextView) View.inflate(App.app, R.layout.v_feed_replay_new, null);
                        replayContainer.addView(textView);
                    }
                    SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder();
                    final FeedDetailBean.ReplayBean replayBean = feedDetailBean.r.get(i);
                    // The replier's name p.n is a red span that covers everything appended so far,
                    // that is, just the name. Tapping it opens that user's page.
                    spannableStringBuilder1.append(replayBean.p.n);
                    spannableStringBuilder1.setSpan(
                            new RegexTextClickableSpan(replayBean.p.id, new RegexTextClickableSpan.OnTextViewClickListener() {
                                @Override
                                public void click(String s) {
                                    jumpToUser(replayBean.p.id, replayBean.p.store);
                                }

                                @Override
                                public void setStyle(TextPaint textPaint) {
                                    textPaint.setColor(getResources().getColor(R.color.text_e15151));
                                    textPaint.setFakeBoldText(false);
                                }
                            }), 0, spannableStringBuilder1.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A reply with no target reads "name:text". Otherwise the joining string and
                    // the target's name are inserted, and the target's name plus the colon becomes
                    // a second red span that opens the target's page.
                    if (replayBean.r == null) {
                        spannableStringBuilder1.append(":");
                    }
                    else {
                        spannableStringBuilder1.append(" 回复 ");
                        int start = spannableStringBuilder1.length();
                        spannableStringBuilder1.append(replayBean.r.n + ":");
                        spannableStringBuilder1
                                .setSpan(new RegexTextClickableSpan(replayBean.r.id, new RegexTextClickableSpan.OnTextViewClickListener() {
                                    @Override
                                    public void click(String s) {
                                        jumpToUser(replayBean.r.id, replayBean.r.store);
                                    }

                                    @Override
                                    public void setStyle(TextPaint textPaint) {
                                        textPaint.setColor(getResources().getColor(R.color.text_e15151));
                                        textPaint.setFakeBoldText(false);
                                    }
                                }), start, spannableStringBuilder1.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    spannableStringBuilder1.append(replayBean.c);
                    textView.setText(spannableStringBuilder1);
                    // Every reply row gets the shared movement method so its name spans respond to
                    // taps.
                    textView.setMovementMethod(circleMovementMethod);
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row tap counts only when the movement method reports it did not
                            // land on a name span. It calls the replay listener, and only if a
                            // comment listener has also been set.
                            if (onCommentListener != null && circleMovementMethod.isPassToTv()) {
                                if (replayListener != null)
                                    replayListener.replay(replayBean);
                            }
                        }
                    });
                }
                // Hides the rows left over from a longer earlier list. With 5 existing rows and 3
                // replies, i runs 5 then 4 and hides children 4 and 3, leaving 0 to 2 visible.
                for (int i = childCount;
                        i > size;
                        i--) {
                    replayContainer.getChildAt(i - 1).setVisibility(GONE);
                }
            }
        }
        catch (Exception ex) {
            // The whole bind is wrapped so that malformed data, such as a null list or a zero
            // image width, only gets logged instead of crashing the list.
            Logger.w(ex);
        }
    }

    /**
     * Opens the user page when store is "0" and the shop page for any other value. An empty id
     * does nothing, and a null store throws on equals. The new-task flag lets the start work even
     * when the view's context is not an activity.
     */
    private void jumpToUser(String id, String store) {
        if (!TextUtils.isEmpty(id)) {
            if (store.equals("0")) {//个人
                Intent intent = new Intent(App.app, UserActivity.class);
                intent.putExtra("user_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
            else {//商家
                Intent intent = new Intent(App.app, ShopActivity.class);
                intent.putExtra("user_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * The row listener calls the replay listener only when a comment listener is also set.
     */
    public void setOnReplayListener(onReplayListener replayListener) {
        this.replayListener = replayListener;
    }

    private onReplayListener replayListener;

    public void setOnJumpListener(onJumpListener onJumpListener) {
        this.onJumpListener = onJumpListener;
    }

    /**
     * The lead-in span click calls this listener without a null check, so hosts that show lead-in
     * text must set it before the user can tap.
     */
    private onJumpListener onJumpListener;

    /**
     * The heart listener gets tv_heart as its argument from refreshView and from the GangFeedBean
     * overload.
     */
    public void setOnHeartListener(FeedWidget.onHeartListener listener) {
        onHeartListener = listener;
    }

    /**
     * The comment listener gets the feed id from refreshView, but the author id from the
     * GangFeedBean overload. It also acts as a gate for reply row taps.
     */
    public void setOnCommentListener(FeedWidget.onCommentListener listener) {
        onCommentListener = listener;
    }

    private FeedWidget.onCommentListener onCommentListener;

    private FeedWidget.onHeartListener onHeartListener;

    public interface onHeartListener {
        void heart(View v);
    }

    /**
     * The choice listener is used only by the GangDetailBean overload, for a tap on the heart
     * text.
     */
    public void setOnChoiceListener(FeedWidget.onChoiceListener listener) {
        choiceListener = listener;
    }

    public interface onChoiceListener {
        /**
         * Gets the action view and the author bean, not the tapped view.
         */
        void choice(View v, UserSimpleBean userBean);
    }

    public interface onCommentListener {
        void comment(View v, String id);
    }

    private FeedWidget.onChoiceListener choiceListener;

    public interface onReplayListener {
        void replay(FeedDetailBean.ReplayBean replayBean);
    }

    public interface onJumpListener {
        /**
         * Gets the content view and the feed URL after the host pattern has been rewritten.
         */
        void jusp(View v, String url);

    }

    /**
     * Binds a group feed item. Tapping the item opens the group page by group id, the heart text
     * calls the choice listener, and the counts get text suffixes. Unlike refreshView, it shows no
     * tag or video state, does not size the image, always reloads the first image, and hides the
     * reply list and the reply area.
     */
    public void refreshGangView(final GangDetailBean gangDetailBean) {
        try {
            final UserSimpleBean bean;
            if (gangDetailBean.feedBean.gangFeedUBean != null) {
                bean = gangDetailBean.feedBean.gangFeedUBean;
                feedWidget.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(App.app, BangMainActivity.class);
                        // The group id is turned into a string for the extra, so whatever reads it
                        // gets a String.
                        intent.putExtra("bangId", gangDetailBean.gangBean.id + "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                });
                if (TextUtils.isEmpty(bean.p)) {
                    userPhoto.setImageDrawable(dfUserPhoto);
                }
                else {
                    GlideUtil.loadImageView(getContext(), bean.p, userPhoto, dfUserPhoto);
                }
                if (bean.iv == 1) {
                    levelIcon.setImageResource(R.mipmap.icon_vip);
                }
                else {
                    if (TextUtils.isEmpty(bean.lv)) {
                        levelIcon.setImageDrawable(null);
                    }
                    else {
                        GlideUtil.loadImageView(getContext(), bean.lv, levelIcon);
                    }
                }
                userPhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToUser(bean.id, bean.store);
                    }
                });

                if (StringUtils.isEmpty(bean.n)) {
                    userName.setText("烘焙新手" + bean.id);
                }
                else {
                    userName.setText(bean.n);
                }
                tv_heart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (choiceListener != null) {
                            choiceListener.choice(action, bean);
                        }
                    }
                });
            }
            else {
                userPhoto.setImageDrawable(dfUserPhoto);
                levelIcon.setImageDrawable(null);
                userName.setText("");
                action.setOnClickListener(null);
                userPhoto.setOnClickListener(null);
            }

            time.setText(TogetherCommon.getRelativeTime(gangDetailBean.gangBean.create_time));
            // Counts here carry text suffixes, while refreshView and the GangFeedBean overload
            // show bare numbers.
            tv_heart.setText(gangDetailBean.feedBean.lCount + "次赞");
            tv_comment.setText(gangDetailBean.feedBean.rCount + "评论");

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(gangDetailBean.feedBean.rn)) {
                spannableStringBuilder.append(gangDetailBean.feedBean.rn);
                spannableStringBuilder.setSpan(
                        new RegexTextClickableSpan(gangDetailBean.feedBean.url, new RegexTextClickableSpan.OnTextViewClickListener() {
                            @Override
                            public void click(String s) {
                                if (!TextUtils.isEmpty(s)) {
                                    // Unlike refreshView, this lead-in span calls the jump
                                    // listener for any non-empty tap value, with no tag check.
                                    onJumpListener.jusp(content, gangDetailBean.feedBean.url.replaceAll("www.feedsite.example", "a"));
                                }
                            }

                            @Override
                            public void setStyle(TextPaint textPaint) {
                                textPaint.setColor(getResources().getColor(R.color.text_007aff));
                            }
                        }), 0, gangDetailBean.feedBean.rn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setMovementMethod(circleMovementMethod);
            }
            spannableStringBuilder.append(gangDetailBean.feedBean.c);
            content.setText(spannableStringBuilder);
            if (gangDetailBean.feedBean.imgs.isEmpty()) {
                setDefaultHide();
            }
            else {
                this.imgs = gangDetailBean.feedBean.imgs;
                // setImagesViews runs on every bind here, so the same image is loaded again even
                // if it is already shown.
                setImagesViews();
            }

            // Group items never show replies. The reply area is hidden too, and refreshView never
            // makes it visible again.
            replayContainer.setVisibility(GONE);
            replay.setVisibility(GONE);

        }
        catch (Exception ex) {
            Logger.w(ex);
        }
    }

    /**
     * Binds a GangFeedBean the way refreshView binds a feed, with author, counts, lead-in span and
     * first image. It leaves out the tag icon, video state, image sizing, like icon, item tap and
     * replies. titleName and feedDetailBean are not updated, so the image tap handler still uses
     * the values from the last refreshView.
     */
    public void refreshGangView(final GangFeedBean feedBangDetailBean) {
        try {
            final UserSimpleBean bean;
            if (feedBangDetailBean.gangFeedUBean != null) {
                bean = feedBangDetailBean.gangFeedUBean;

                if (TextUtils.isEmpty(bean.p)) {
                    userPhoto.setImageDrawable(dfUserPhoto);
                }
                else {
                    GlideUtil.loadImageView(getContext(), bean.p, userPhoto, dfUserPhoto);
                }
                if (bean.iv == 1) {
                    levelIcon.setImageResource(R.mipmap.icon_vip);
                }
                else {
                    if (TextUtils.isEmpty(bean.lv)) {
                        levelIcon.setImageDrawable(null);
                    }
                    else {
                        GlideUtil.loadImageView(getContext(), bean.lv, levelIcon);
                    }
                }
                userPhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToUser(feedBangDetailBean.gangFeedUBean.id, feedBangDetailBean.gangFeedUBean.store);
                    }
                });
                if (StringUtils.isEmpty(bean.n)) {
                    userName.setText("烘焙新手" + bean.id);
                }
                else {
                    userName.setText(bean.n);
                }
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
                            // The comment listener gets the author's id here, not a feed id.
                            onCommentListener.comment(tv_comment, feedBangDetailBean.gangFeedUBean.id);
                        }
                    }
                });
            }
            else {
                userPhoto.setImageDrawable(dfUserPhoto);
                levelIcon.setImageDrawable(null);
                userName.setText("");
                action.setOnClickListener(null);
                userPhoto.setOnClickListener(null);
            }

            time.setText(TogetherCommon.getRelativeTime(feedBangDetailBean.time));
            tv_heart.setText(feedBangDetailBean.lCount + "");
            tv_comment.setText(feedBangDetailBean.rCount + "");

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(feedBangDetailBean.rn)) {
                spannableStringBuilder.append(feedBangDetailBean.rn);
                spannableStringBuilder.setSpan(new RegexTextClickableSpan(feedBangDetailBean.url, new RegexTextClickableSpan.OnTextViewClickListener() {
                    @Override
                    public void click(String s) {
                        Logger.d("clicked", "clicked" + s);
                        if (!TextUtils.isEmpty(s)) {
                            onJumpListener.jusp(content, feedBangDetailBean.url.replaceAll("www.feedsite.example", "a"));
                        }
                    }

                    @Override
                    public void setStyle(TextPaint textPaint) {
                        textPaint.setColor(getResources().getColor(R.color.text_007aff));
                    }
                }), 0, feedBangDetailBean.rn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                content.setMovementMethod(circleMovementMethod);
            }
            spannableStringBuilder.append(feedBangDetailBean.c);
            content.setText(spannableStringBuilder);

            if (feedBangDetailBean.imgs.isEmpty()) {
                setDefaultHide();
            }
            else {
                this.imgs = feedBangDetailBean.imgs;
                setImagesViews();
            }
        }
        catch (Exception ex) {
            Logger.w(ex);
        }
    }

    /**
     * Turns the tapped cell into its position within its row (columns 1 to 5 become 0 to 4) and
     * stores it under data_id. It then opens either the video player or the image browser at that
     * index.
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_1_1:
                case R.id.img_2_1:
                case R.id.img_3_1:
                case R.id.img_4_1:
                case R.id.img_5_1:

                    // The index goes in as a tag on the view itself, and it is read back below as
                    // an Integer extra.
                    v.setTag(R.id.data_id, 0);
                    break;

                case R.id.img_2_2:
                case R.id.img_3_2:
                case R.id.img_4_2:
                case R.id.img_5_2:
                    v.setTag(R.id.data_id, 1);
                    break;

                case R.id.img_3_3:
                case R.id.img_4_3:
                case R.id.img_5_3:
                    v.setTag(R.id.data_id, 2);
                    break;

                case R.id.img_4_4:
                case R.id.img_5_4:
                    v.setTag(R.id.data_id, 3);
                    break;

                case R.id.img_5_5:
                    v.setTag(R.id.data_id, 4);
                    break;
                default:
                    break;
            }
            ArrayList<String> images = new ArrayList<String>();
            ArrayList<String> titles = new ArrayList<String>();
            // Builds parallel lists of every URL in imgs and the same title for each, so the
            // browser gets one title per image.
            for (FeedDetailBean.FeedImg feedImg : imgs) {
                images.add(feedImg.i);
                titles.add(titleName);
            }

            // A video on the last refreshView's bean takes priority: any image tap plays the video
            // instead of browsing.
            if (feedDetailBean != null && !StringUtils.isEmpty(feedDetailBean.video)) {//视频
                getContext()
                        .startActivity(new Intent(App.app, PlayVideoActivity.class).putExtra("videoUrl", feedDetailBean.video).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            else {//图片
                // With no images nothing is started, so an image tap before any bind does nothing.
                if (!images.isEmpty()) {
                    Intent intent = new Intent(App.app, ImagesBrowseActivity.class);
                    intent.putExtra("images", images);
                    intent.putExtra("image_titles", titles);
                    intent.putExtra("image_index", (Integer) v.getTag(R.id.data_id));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        }
    };

    /**
     * The level icon next to the name: the fixed VIP icon, an image loaded from the level URL, or
     * empty.
     */
    private ImageView levelIcon;

    /**
     * The default avatar, loaded once during inflation. It is shown when a photo URL is empty and
     * used as the Glide fallback.
     */
    private Drawable dfUserPhoto;
}

/*
 * Binds one help-request post and its answers to an inflated layout: the author header, badges,
 * post text with a clickable prefix, the first image, an answer count and a reusable list of reply
 * rows. onFinishInflate must run first, because it looks up every child view and creates the
 * shared drawable and movement method; refreshView then fills those views and can be called again
 * with new data, reusing the reply rows it made before. Taps are passed to the listeners given
 * through the setters, or they start activities directly. Marking an answer as best goes through
 * setBestRequset, whose callback updates the bean's best flags on the view's thread and calls
 * refreshView again. The imgs and titleName fields are written by refreshView and read later by
 * the image click handler.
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
import com.ixtanix.together.bean.FeedDetailBean.FeedImg;
import com.ixtanix.together.bean.FeedDetailBean.ReplayBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.SelectBaseHelpActivity;
import com.ixtanix.together.ui.ImagesBrowseActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.ScreenUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.praisewidget.PraiseWidget;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * Has to be inflated from a layout that has children with the ids looked up in onFinishInflate; if
 * it is built in code, those fields stay null and refreshView fails inside its catch.
 */
public class FeedHelpDetailWidget extends LinearLayout {
    private RoundedImageView userPhoto;
    private ImageView img_best;
    private ImageView levelIcon;
    private TextView userName;
    private TextView content;
    private View lineView;
    private ImageButton img_showInfo;
    private ImageView img_1;
    private ImageView img_isTop;
    private TextView tv_pic_count;
    private TextView tv_answer_count;
    private TextView time;
    private Drawable dfUserPhoto;
    private PraiseWidget praiseWidget;
    private LinearLayout users;
    private LinearLayout replayContainer;
    private View action;
    private View replay;
    /**
     * Set on both the post text and each reply's name line, so that the clickable spans built in
     * refreshView get touch events.
     */
    private MyLinkMovementMethod circleMovementMethod;
    /**
     * Listener fields stay null until their setters are called; most click handlers check for null
     * before they dispatch.
     */
    private onJumpListener onJumpListener;
    private onReplayListener replayListener;
    private onChoiceListener choiceListener;
    private onDeleteListener deleteListener;
    /**
     * Example: on a 1080 px wide screen where dip2px(91) gives 273, the width is (1080 - 273) / 3
     * = 269 px.
     */
    private int imageWidth;
    /**
     * Images of the bean bound last, taken by reference. The img_1 click handler reads them to
     * build the browser's image list.
     */
    private ArrayList<FeedImg> imgs = new ArrayList<>();
    private final String TAG = FeedWidget.class.getSimpleName();
    /**
     * Created together with the view, so runnables posted here run on that thread. This lets
     * network callbacks touch views.
     */
    private Handler handler = new Handler();
    /**
     * Request now in flight. setBestRequset cancels it before it starts a new one, so only the
     * latest best-answer request delivers a result.
     */
    private Protocol protocol;//设置精华回复请求
    /**
     * Author name of the bound post, repeated as the title of every image in the browser; null
     * when the post has no author.
     */
    private String titleName;
    public FeedHelpDetailWidget(Context context) {
        super(context);
    }

    public FeedHelpDetailWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedHelpDetailWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Loaded once and reused as the avatar placeholder and fallback for the post author and
        // for every reply row.
        dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);

        imageWidth = (Device.getInstance(App.app).getDeviceWidth()
                - Device.dip2px(App.app, 91))
                / 3;
        circleMovementMethod = new MyLinkMovementMethod(R.color.indicator_969696);

        lineView = findViewById(R.id.line);
        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);
        img_best = (ImageView) findViewById(R.id.img_best);
        levelIcon = (ImageView) findViewById(R.id.level_icon);
        userName = (TextView) findViewById(R.id.user_name);
        content = (TextView) findViewById(R.id.content);
        img_showInfo = (ImageButton) findViewById(R.id.showInfo);
        img_1 = (ImageView) findViewById(R.id.img_1_1);
        img_isTop = (ImageView) findViewById(R.id.img_isTop);
        tv_pic_count = (TextView) findViewById(R.id.tv_pic_count);
        tv_answer_count = (TextView) findViewById(R.id.tv_answer_count);

        // Builds two parallel lists, one image URL and one title per image, and opens the browser
        // at the index stored in the view's tag under R.id.data_id.
        img_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> arrayList = new ArrayList<String>();
                ArrayList<String> titles = new ArrayList<>();
                for (FeedImg feedImg : imgs) {
                    arrayList.add(feedImg.i);
                    titles.add(titleName);
                }
                // With no images bound, the click does nothing.
                if (!arrayList.isEmpty()) {
                    Intent intent = new Intent(App.app, ImagesBrowseActivity.class);
                    intent.putExtra("images", arrayList);
                    intent.putExtra("image_titles", titles);
                    intent.putExtra("image_index", (Integer) v.getTag(R.id.data_id));
                    // Needed when the intent is started from a context that is not an Activity.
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
     * feedType 1, together with a logged-in viewer who wrote the post, turns on the best-answer
     * controls. Every step is inside one try, so any exception is only logged and the view keeps
     * whatever was set before the failure.
     */
    public void refreshView(final FeedDetailBean feedDetailBean, final int feedType, final Activity activityContext) {
        try {

            // The else branch resets every author-bound view and listener, so a reused widget does
            // not keep the previous post's author or click targets.
            if (feedDetailBean.u != null) {
                final UserSimpleBean bean = feedDetailBean.u;

                // A null reply argument tells the delete listener that the target is the post
                // itself.
                img_showInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) {
                            deleteListener.Delete(v, bean, null);
                        }
                    }
                });

                // The best-pick button shows only when the logged-in viewer is the post author and
                // feedType is 1.
                if (bean.id.equals(UserInfoInstance.getInstance(App.app).getId()) && feedType == 1&& UserInfoInstance.getInstance(App.app).hasLogin()) {
                    img_best.setVisibility(View.VISIBLE);
                    img_best.setOnClickListener(new View.OnClickListener() {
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
                    GlideUtil.loadImageView(getContext(), bean.p, userPhoto, dfUserPhoto);

                }
                // The VIP icon wins over the level image URL. With neither, the badge is cleared.
                if (bean.iv == 1) {
                    levelIcon.setImageResource(R.mipmap.icon_vip);
                } else if (TextUtils.isEmpty(bean.lv)) {
                    levelIcon.setImageDrawable(null);
                } else {
                    GlideUtil.loadImageView(getContext(), bean.lv, levelIcon);
                }
                userPhoto.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpToUser(feedDetailBean.u.id);
                    }
                });
                // The title keeps the raw name even when it is empty, while the label falls back
                // to a prefix plus the id; for example, id "42" shows "烘焙新手42".
                titleName = bean.n;
                if (StringUtils.isEmpty(bean.n)) {
                    userName.setText("烘焙新手" + bean.id);
                } else {
                    userName.setText(bean.n);
                }
                // The action view is passed along as well, so the listener can anchor its UI to
                // it.
                action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (choiceListener != null) {
                            choiceListener.choice(action, bean);
                        }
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
            time.setText(TogetherCommon.getRelativeTime(feedDetailBean.time));

            // Later checks overwrite the icon, so official beats recommended and recommended beats
            // answered. For example, solve=1 with level=2 shows the recommend icon, and isShow
            // only decides visibility.
            boolean isShow = false;
            if (feedDetailBean.solve == 1) {
                img_isTop.setImageResource(R.mipmap.icon_answer);
                isShow = true;
            }
            if (feedDetailBean.level != 0) {
                img_isTop.setImageResource(R.mipmap.icon_recommend);
                isShow = true;
            }
            if (feedDetailBean.u != null && feedDetailBean.u.role==1) {
                img_isTop.setImageResource(R.mipmap.icon_official);
                isShow = true;
            }
            if(isShow){
                img_isTop.setVisibility(View.VISIBLE);

            }else {
                img_isTop.setVisibility(View.GONE);

            }

            SpannableStringBuilder builder = new SpannableStringBuilder();

            // The optional prefix rn gets a blue clickable span over its full length, and the body
            // c is appended after it without a span.
            if (!TextUtils.isEmpty(feedDetailBean.rn)) {
                builder.append(feedDetailBean.rn);
                builder.setSpan(
                        new RegexTextClickableSpan(feedDetailBean.url,
                                new RegexTextClickableSpan.OnTextViewClickListener() {
                                    public void click(String text) {
                                        // Clicks are ignored when the prefix contains "#求助#".
                                        // Otherwise the URL goes to onJumpListener after
                                        // replaceAll, which treats the host text as a regular
                                        // expression, rewrites each match to "a".
                                        if (!TextUtils.isEmpty(text) && !feedDetailBean.rn.contains("#求助#")) {
                                            Logger.d("url","url：" + feedDetailBean.url.replaceAll("www.app-host.example","a"));
                                            onJumpListener.jusp(content, feedDetailBean.url.replaceAll("www.app-host.example","a"));
                                        }
                                    }

                                    public void setStyle(TextPaint ds) {
                                        ds.setColor(getResources()
                                                .getColor(R.color.text_007aff));
                                    }
                                }), 0, feedDetailBean.rn.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only set when a prefix exists; on a reused widget it stays set from an earlier
                // bind.
                content.setMovementMethod(circleMovementMethod);
            }
            builder.append(feedDetailBean.c);
            content.setText(builder);

            // Only the first image is shown. Its width is set to the screen width, its height
            // wraps, and its maximum height is ten times the width. The count label shows the
            // total, so three images show "3".
            if (!feedDetailBean.imgs.isEmpty()) {
                imgs = feedDetailBean.imgs;
                if (feedDetailBean.imgs.size() > 0) {
                    int width = ScreenUtils.getScreenWidth(activityContext);
                    ViewGroup.LayoutParams viewLayoutParams = img_1.getLayoutParams();
                    viewLayoutParams.width = width;
                    viewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    img_1.setLayoutParams(viewLayoutParams);
                    img_1.setMaxWidth(width);
                    img_1.setMaxHeight(width * 10);
                    String imgPath = feedDetailBean.imgs.get(0).i;
                    if (TextUtils.isEmpty(imgPath)) {
                        img_1.setImageDrawable(null);
                    } else {
                        GlideUtil.loadImageView(getContext(), imgPath, img_1);

                    }
                    tv_pic_count.setText(feedDetailBean.imgs.size() + "");
                }

            } else {
                // Still assigns imgs, so the click handler sees the empty list and opens nothing.
                imgs = feedDetailBean.imgs;
                img_1.setImageDrawable(null);
                tv_pic_count.setText("");
            }
            users.setVisibility(GONE);
            // For example, five replies show "共5条答案"; with none, a prompt text is shown instead.
            if (feedDetailBean.r.size() == 0) {
                tv_answer_count.setText("暂无答案，赶紧帮助TA吧");
            } else {
                tv_answer_count.setText("共" + feedDetailBean.r.size() + "条答案");

            }

            if (feedDetailBean.r.isEmpty()) {
                replayContainer.setVisibility(GONE);
            } else {
                replayContainer.setVisibility(VISIBLE);
                // Rows already in the container are reused and made visible, and missing ones are
                // inflated and added. Rows beyond the reply count are hidden after the loop, so
                // the child count only grows.
                int count = replayContainer.getChildCount();
                int replaySize = feedDetailBean.r.size();

                for (int i = 0; i < replaySize; i++) {
                    View view = null;
                    if (i < count) {
                        view = replayContainer.getChildAt(i);
                        view.setVisibility(VISIBLE);
                    } else {
                        view = LayoutInflater.from(activityContext).inflate(
                                R.layout.w_feed_replay, null);
                        replayContainer.addView(view);
                    }
                    TextView tv_name = (TextView) view.findViewById(R.id.user_name);
                    TextView tv_content = (TextView) view.findViewById(R.id.tv_replay_content);
                    RoundedImageView img_user  = (RoundedImageView) view.findViewById(R.id.user_photo);
                    ImageView img_level = (ImageView) view.findViewById(R.id.level_icon);
                    ImageView img_isBest = (ImageView) view.findViewById(R.id.img_isBest);
                    TextView tv_set_beast = (TextView) view.findViewById(R.id.tv_set_beast);
                    builder = new SpannableStringBuilder();
                    final ReplayBean replayBean = feedDetailBean.r.get(i);

                    // Writes the fallback name back into the bean, so later refreshes and
                    // listeners see the prefixed name.
                    if (StringUtils.isEmpty(replayBean.p.n)) {
                        replayBean.p.n="烘焙新手"+replayBean.p.id;
                    }
                    builder.append(replayBean.p.n);
                    // The span covers just the replier's name and carries the replier's id, which
                    // the click passes to jumpToUser.
                    builder.setSpan(
                            new RegexTextClickableSpan(replayBean.p.id,
                                    new RegexTextClickableSpan.OnTextViewClickListener() {
                                        public void click(String text) {
                                            jumpToUser(text);
                                        }

                                        public void setStyle(TextPaint ds) {
                                            ds.setColor(getResources()
                                                    .getColor(R.color.text_959595));
                                        }
                                    }), 0, builder
                                    .length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A null target gives "name:". Otherwise the line is "name回复target:" with a
                    // second span from the target's start to the end. For example, "A" replying to
                    // "B" gives "A回复B:" with spans 0–1 and 3–5.
                    if (replayBean.r == null) {
                        builder.append(":");
                    } else {
                        builder.append("回复");
                        int start = builder.length();
                        if (StringUtils.isEmpty(replayBean.r.n)) {
                            replayBean.r.n="烘焙新手";
                        }
                        builder.append(replayBean.r.n + ":");
                        builder.setSpan(
                                new RegexTextClickableSpan(replayBean.r.id,
                                        new RegexTextClickableSpan.OnTextViewClickListener() {
                                            public void click(String text) {
                                                jumpToUser(text);
                                            }

                                            public void setStyle(TextPaint ds) {
                                                ds.setColor(getResources()
                                                        .getColor(R.color.text_959595));
                                            }
                                        }), start, builder
                                        .length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // The three steps below run in order, and each may override the one before. In
                    // the end the set-best link shows only for a logged-in post author viewing a
                    // reply that is not already best; a best reply shows the badge instead.
                    if((feedDetailBean.u != null && feedDetailBean.u.id.equals(UserInfoInstance.getInstance(App.app).getId()) && feedType == 1&& UserInfoInstance.getInstance(App.app).hasLogin())){
                        tv_set_beast.setVisibility(View.VISIBLE);
                    }else {
                        tv_set_beast.setVisibility(View.GONE);
                    }
                    if(replayBean.best==1){
                        img_isBest.setVisibility(View.VISIBLE);
                        tv_set_beast.setVisibility(View.GONE);
                    }else {
                        img_isBest.setVisibility(View.INVISIBLE);
                        tv_set_beast.setVisibility(View.VISIBLE);
                    }
                    // Only the post author's rows get a click listener here. Rows reused from an
                    // earlier bind keep their old listener, but for other viewers the link is
                    // hidden.
                    if (UserInfoInstance.getInstance(App.app).hasLogin() && feedDetailBean.u != null &&feedDetailBean.u.id.equals(UserInfoInstance.getInstance(App.app).getId())){
                        tv_set_beast.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setBestRequset(activityContext, feedDetailBean, replayBean);
                            }
                        });
                    }else {
                        tv_set_beast.setVisibility(GONE);
                    }
                    tv_name.setText(builder);
                    tv_content.setText(replayBean.c);

                    if (TextUtils.isEmpty(replayBean.p.p)) {
                        img_user.setImageDrawable(dfUserPhoto);
                    } else {
                        GlideUtil.loadImageView(getContext(), replayBean.p.p, img_user,dfUserPhoto);
                    }
                    // Final copy captured by the row's click handlers.
                    final ReplayBean finalReplayBean = replayBean;
                    img_user.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToUser(finalReplayBean.p.id);
                        }
                    });
                    if (replayBean.p.iv == 1) {
                        img_level.setImageResource(R.mipmap.icon_vip);
                    } else if (TextUtils.isEmpty(replayBean.p.lv)) {
                        img_level.setImageDrawable(null);
                    } else {
                        GlideUtil.loadImageView(getContext(), replayBean.p.lv, img_level);

                    }
                    tv_name.setMovementMethod(circleMovementMethod);
                    // Nothing happens while no reply listener is set. Tapping your own reply, or
                    // any reply when the viewer's role is "2", sends it to the delete listener
                    // with the reply's author; any other reply opens a reply to it.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (replayListener != null) {
                                if (finalReplayBean.p.id.equals(UserInfoInstance.getInstance(App.app).getId()) || UserInfoInstance.getInstance(App.app).getRole().equals("2")) {//点击的是自己的回复，或当前角色为"2"时删除
                                    deleteListener.Delete(v, finalReplayBean.p, finalReplayBean);
                                } else {
                                    replayListener.replay(finalReplayBean);
                                }
                            }
                        }
                    });
                }
                // Hides trailing rows left over from a longer list. For example, with 5 children
                // and 3 replies, i=5 hides child 4 and i=4 hides child 3.
                for (int i = count; i > replaySize; i--)
                    replayContainer.getChildAt(i - 1).setVisibility(View.GONE);

            }

            // The reply section hides only when both fs and r are empty, while the divider shows
            // only when both are non-empty.
            if (feedDetailBean.fs.isEmpty() && feedDetailBean.r.isEmpty()) {
                replay.setVisibility(View.GONE);
            } else {
                replay.setVisibility(View.VISIBLE);
            }


            if (feedDetailBean.fs.isEmpty() || feedDetailBean.r.isEmpty())
                lineView.setVisibility(View.GONE);
            else
                lineView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Shows a progress dialog, cancels any earlier request, and then sends the post id and the
     * reply id. Both callbacks post to handler, so the progress is dismissed and the views are
     * touched on the view's thread.
     */
    private void setBestRequset(final Activity activityContext, final FeedDetailBean feedDetailBean, final ReplayBean replayBean) {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.setHelpBest(App.app, feedDetailBean.id, replayBean.id);
        // On success the server message is shown, every reply's best flag is cleared, only this
        // reply is flagged, and the view is rebound with feedType 1.
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                //其余回复全部设为非精华，只把当前回复设为精华
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        DamaiBaseBean bean = (DamaiBaseBean) o;
                        TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        for (int i = 0; i < feedDetailBean.r.size(); i++) {
                            feedDetailBean.r.get(i).best = 0;
                        }
                        replayBean.best = 1;
                        refreshView(feedDetailBean, 1, activityContext);
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();

                        // API errors show the server's message, and any other failure shows the
                        // generic network-error string.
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
     * Empty or null ids are ignored, so spans and avatars without an id do nothing.
     */
    private void jumpToUser(String id) {
        if (!TextUtils.isEmpty(id)) {
            Intent intent = new Intent(App.app, UserActivity.class);
            intent.putExtra("user_id", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
    /**
     * Passes the post's reply list, and the post id as "rid", to the screen that picks the best
     * answer.
     */
    private void jumpToSelectBase(FeedDetailBean replays) {
        if (replays!= null) {
            Intent intent = new Intent(App.app, SelectBaseHelpActivity.class);
            intent.putExtra("replays", replays.r);
            intent.putExtra("rid", replays.id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
    /**
     * bean is the author of the post or of the reply; replayBean is null when the post itself was
     * tapped.
     */
    public interface onDeleteListener {
        void Delete(View view, UserSimpleBean bean, ReplayBean replayBean);
    }

    public void setOnJumpListener(onJumpListener o) {
        onJumpListener = o;
    }

    /**
     * Receives the content view and the URL after the host rewrite.
     */
    public interface onJumpListener {
        void jusp(View view, String url);
    }

    public void setOnReplayListener(onReplayListener o) {
        replayListener = o;
    }

    /**
     * Called with the tapped reply when the viewer can only reply to it, not delete it.
     */
    public interface onReplayListener {
        void replay(ReplayBean bean);
    }

    public void setOnChoiceListener(onChoiceListener o) {
        choiceListener = o;
    }

    /**
     * Receives the action view and the post author.
     */
    public interface onChoiceListener {
        void choice(View view, UserSimpleBean bean);
    }

    public void setOnDeleteListener(onDeleteListener o) {
        deleteListener = o;
    }

    private static class ImageViewHolder {
        private ImageView img;
    }
}

/*
 * Binds one FeedSimpleBean into an inflated feed card. onFinishInflate looks up the child views
 * and attaches one shared click listener to every image slot. refreshView then fills in the text,
 * counts, time, like icon and first image for each bean. refreshView keeps the bean and its image
 * list in fields, and the shared listener reads them later to open either the video player or the
 * image browser. onFinishInflate must run before refreshView, because every view field is null
 * until then.
 */
package com.ixtanix.together.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedSimpleBean;
import com.ixtanix.together.new_ui.PlayVideoActivity;
import com.ixtanix.together.ui.ImagesBrowseActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.util.BigDecimalUtils;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.ScreenUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class UserFeedWidget extends LinearLayout {

    private TextView tv_comment;
    private TextView tv_heart;
    private ImageView img_heart;
    private TextView time;

    private RelativeLayout img_lay_1;
    private LinearLayout img_lay_2;
    private LinearLayout img_lay_3;
    private LinearLayout img_lay_4;
    private LinearLayout img_lay_5;

    private TextView tv_pic_count;
    private ImageView img_video;
    private ImageView img_1_1;

    private ImageView img_2_1;
    private ImageView img_2_2;

    private ImageView img_3_1;
    private ImageView img_3_2;
    private ImageView img_3_3;

    private ImageView img_4_1;
    private ImageView img_4_2;
    private ImageView img_4_3;
    private ImageView img_4_4;

    private ImageView img_5_1;
    private ImageView img_5_2;
    private ImageView img_5_3;
    private ImageView img_5_4;
    private ImageView img_5_5;

    private BaseAdapter adapter;
    private TextView content;
    private Drawable dfUserPhoto;
    /**
     * Pixel width of a three-column image cell, set once in onFinishInflate.
     */
    private int imageWidth;
    /**
     * Image list of the last bound bean. It starts empty so the click listener's loop works before
     * any bind. It is replaced only when a new bean has images, so after binding a bean without
     * images it still holds the previous bean's list.
     */
    private ArrayList<FeedSimpleBean.FeedImg> imgs = new ArrayList<>();
    private FeedSimpleBean feedDetailBean;

    public UserFeedWidget(Context context) {
        super(context);
    }

    public UserFeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserFeedWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tv_heart = findViewById(R.id.feed_heart);
        img_heart = findViewById(R.id.icon_feed_heart);
        tv_comment = findViewById(R.id.feed_comment);

        img_lay_1 = findViewById(R.id.img_lay_1);
        img_lay_2 = findViewById(R.id.img_lay_2);
        img_lay_3 = findViewById(R.id.img_lay_3);
        img_lay_4 = findViewById(R.id.img_lay_4);
        img_lay_5 = findViewById(R.id.img_lay_5);

        tv_pic_count = findViewById(R.id.tv_pic_count);
        img_video = findViewById(R.id.img_isVideo);

        img_1_1 = findViewById(R.id.img_1_1);

        img_2_1 = findViewById(R.id.img_2_1);
        img_2_2 = findViewById(R.id.img_2_2);

        img_3_1 = findViewById(R.id.img_3_1);
        img_3_2 = findViewById(R.id.img_3_2);
        img_3_3 = findViewById(R.id.img_3_3);

        img_4_1 = findViewById(R.id.img_4_1);
        img_4_2 = findViewById(R.id.img_4_2);
        img_4_3 = findViewById(R.id.img_4_3);
        img_4_4 = findViewById(R.id.img_4_4);

        img_5_1 = findViewById(R.id.img_5_1);
        img_5_2 = findViewById(R.id.img_5_2);
        img_5_3 = findViewById(R.id.img_5_3);
        img_5_4 = findViewById(R.id.img_5_4);
        img_5_5 = findViewById(R.id.img_5_5);

        // onClickListener is a field initializer, so it has already run in the constructor and is
        // non-null here. The same instance serves all fifteen slots and tells them apart by view
        // id.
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

        dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        // The device width less 101 dp is split into three. If dip2px gives 303 px at density 3 on
        // a 1080 px screen, the result is (1080 - 303) / 3 = 259.
        imageWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 104 - 3)) / 3;
        content = findViewById(R.id.content);
        time = findViewById(R.id.time);
    }

    public void refreshView(Context context, FeedSimpleBean feedDetailBean) {
        try {
            this.feedDetailBean = feedDetailBean;
            // A non-empty video URL makes the count label show the formatted duration instead of
            // the image count.
            if (!StringUtils.isEmpty(feedDetailBean.video)) {
                img_video.setVisibility(View.VISIBLE);
                tv_pic_count.setText(FormatNum.getDuration(feedDetailBean.duration) + "");
            } else {
                img_video.setVisibility(View.GONE);
                tv_pic_count.setText(feedDetailBean.imgs.size() + "");
            }
            // Starts the player with refreshView's context and without FLAG_ACTIVITY_NEW_TASK,
            // unlike the shared image listener, which starts from getContext() with that flag. The
            // listener is replaced on each bind, so it plays the current bean's video.
            img_video.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoUrl", feedDetailBean.video));
                }
            });

            // When present, the recipe name is placed first and made clickable; the feed text is
            // appended after it.
            SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(feedDetailBean.rn)) {
                contentBuilder.append(feedDetailBean.rn);
                // The span covers exactly the recipe name. SPAN_EXCLUSIVE_EXCLUSIVE keeps the feed
                // text appended afterwards from extending the clickable range. A click opens
                // RecipeDetailActivity with rid, and an empty id does nothing.
                contentBuilder.setSpan(new RegexTextClickableSpan(feedDetailBean.rid, new RegexTextClickableSpan.OnTextViewClickListener() {
                    @Override
                    public void click(String id) {
                        if (!TextUtils.isEmpty(id)) {
                            Intent intent = new Intent(App.app, RecipeDetailActivity.class);
                            intent.putExtra("recipe_id", id);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void setStyle(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.text_007aff));
                    }
                }), 0, feedDetailBean.rn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The span receives taps only through a movement method. When rn is empty the
                // method is not set here, and whatever an earlier call set stays in place.
                content.setMovementMethod(MyLinkMovementMethod.getInstance());
            }
            tv_heart.setText(feedDetailBean.lCount);
            tv_comment.setText(feedDetailBean.rCount);
            // For a role of "2" the feed id is shown after the comment count.
            if(UserInfoInstance.getInstance(App.app).getRole().equals("2")){
                tv_comment.setText(feedDetailBean.rCount+"      "+"id"+feedDetailBean.id);
            }

            contentBuilder.append(feedDetailBean.c);
            content.setText(contentBuilder);

            // With no images every layout row is hidden; otherwise img_1_1 is resized before its
            // image is loaded.
            if (feedDetailBean.imgs.isEmpty()) {
                setDefaultHide();
            } else {
                this.imgs = feedDetailBean.imgs;
                int screenWidth = ScreenUtils.getScreenWidth(context);
                ViewGroup.LayoutParams lp = img_1_1.getLayoutParams();
                lp.width = screenWidth;
                // The height scales the first image's h by screenWidth / w, keeping its aspect
                // ratio at full width. For example, screenWidth 1080, w 720 and h 960 give 1.5 ×
                // 960 = 1440.
                lp.height = (int) BigDecimalUtils.mul(BigDecimalUtils.div(Double.parseDouble(screenWidth + ""), Double.parseDouble(imgs.get(0).w + "")), Double.parseDouble(imgs.get(0).h + ""));
                img_1_1.setLayoutParams(lp);
                // setImagesViews runs only when the first URL differs from the tag stored on
                // img_1_1 under R.id.img_1_1. This class sets no such tag, so a null tag makes
                // equals false and the image loads.
                if (!imgs.get(0).i.equals(img_1_1.getTag(R.id.img_1_1))) {
                    setImagesViews();
                }
            }

            time.setText(TogetherCommon.getRelativeTime(feedDetailBean.time));

            // An is_zan of 0 shows the unliked heart; any other value shows the liked one.
            if (feedDetailBean.is_zan == 0) {
                img_heart.setImageResource(R.mipmap.heart_unchecked);
            } else {
                img_heart.setImageResource(R.mipmap.heart_checked);
            }

        } catch (Exception e) {
            // Any exception ends the refresh at that point and is only logged. Steps after the
            // failing one keep the values from the previous bind, such as the time and the heart
            // icon.
            Logger.w(e);
        }
    }

    private void setDefaultHide() {
        img_lay_1.setVisibility(View.GONE);
        img_lay_2.setVisibility(View.GONE);
        img_lay_3.setVisibility(View.GONE);
        img_lay_4.setVisibility(View.GONE);
        img_lay_5.setVisibility(View.GONE);
    }

    // Only the first image is shown, whatever the number of images
    private void setImagesViews() {
        // Hides all five rows first so that only img_lay_1 ends up visible.
        setDefaultHide();
        String url1 = imgs.get(0).i;
        img_lay_1.setVisibility(View.VISIBLE);
        // Clearing the drawable for an empty URL stops a reused view from showing the previous
        // image.
        if (TextUtils.isEmpty(url1)) {
            img_1_1.setImageDrawable(null);
        } else {
            GlideUtil.loadImageView(getContext(), url1, img_1_1);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Records the tapped slot's position in its row (0 to 4) as a tag. Every one of the
            // fifteen ids sets it, and it is read back below as the browser's start index.
            switch (v.getId()) {
                case R.id.img_1_1:
                case R.id.img_2_1:
                case R.id.img_3_1:
                case R.id.img_4_1:
                case R.id.img_5_1:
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
            }
            // Rebuilt from imgs on every tap so it reflects the latest bound bean.
            ArrayList<String> imgArr = new ArrayList<>();
            for (FeedSimpleBean.FeedImg feedImg : imgs) {
                imgArr.add(feedImg.i);
            }
            // A video takes precedence: tapping any image of a video feed opens the player rather
            // than the browser. The browser opens only when the image list is non-empty.
            if (!StringUtils.isEmpty(feedDetailBean.video)) {
                getContext().startActivity(new Intent(App.app, PlayVideoActivity.class).putExtra("videoUrl", feedDetailBean.video).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (!imgArr.isEmpty()) {
                Intent intent = new Intent(App.app, ImagesBrowseActivity.class);
                intent.putExtra("images", imgArr);
                intent.putExtra("image_index", (Integer) v.getTag(R.id.data_id));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    };

    private static class ImageViewHolder {
        private ImageView img;
    }

}

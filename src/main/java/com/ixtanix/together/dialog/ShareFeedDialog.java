/*
 * Shows a dialog that pages through a feed's images with dot indicators and shares the image on
 * screen through WXHelper (scenes 0 and 1) or QQ. The constructor stores its inputs and calls
 * show(), which runs onCreate to set the layout, create the Tencent client and wire the views. The
 * page listener writes currentPosition, and each share button reads it. The button loads that
 * image as a bitmap through Glide, composes it with name via MakeImages.creatShareBitmap, and
 * sends the result, saving it to a local file first for QQ. Each share is also logged as a
 * MobclickAgent event.
 */
package com.ixtanix.together.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.wxapi.WXHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShareFeedDialog extends Dialog {

    private ImageButton shareWX, shareFriend;
    private ImageButton shareCancel, shareQQ;
    private TextView tv_name;
    private Context context;
    private ArrayList<FeedDetailBean.FeedImg> imgs;
    private ViewPager viewPager;
    private LinearLayout containerView;
    /**
     * Index of the page on screen, starting at 0 before any swipe. It is written in onPageSelected
     * and read by the share buttons.
     */
    private int currentPosition = 0;
    /**
     * One ImageView per entry in imgs, built in initView and handed out by position by the pager
     * adapter.
     */
    private ArrayList<ImageView> views = new ArrayList<>();
    private Tencent mTencent;
    private String name;

    // 构造函数
    public ShareFeedDialog(Context context, int theme, ArrayList<FeedDetailBean.FeedImg> imgs, String name) {
        super(context, theme);
        this.context = context;
        this.imgs = imgs;
        this.name = name;
        // show() runs onCreate, so views exist and listeners are set once construction returns;
        // the fields above must be assigned before this call.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.d_share_feed);
        // Created in onCreate, before any click can reach shareToQQ.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        // 初始化控件
        initView();
    }

    /**
     * Returns whatever sendImageRequest reports; the last argument picks the scene.
     */
    private boolean weixin(Bitmap bitmap) {
        MobclickAgent.onEvent(context, "sharePlatform", "wxFriend");
        // scene 0: chat session
        boolean flag = WXHelper.sendImageRequest(App.app, bitmap, 0);

        return flag;
    }

    private void pengyouquan(Bitmap bitmap) {
        MobclickAgent.onEvent(context, "sharePlatform", "wxCircle");
        // scene 1: moments timeline
        WXHelper.sendImageRequest(App.app, bitmap, 1);
    }

    /**
     * Passed to shareToQQ. Its three callbacks have empty bodies, so completion, error and cancel
     * have no effect in the dialog.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * image is a local path from MakeImages.saveImage. The context given to the constructor must
     * be an Activity, because it is cast for shareToQQ.
     */
    private void shareToQQ(String image) {
        MobclickAgent.onEvent(context, "sharePlatform", "QQ");

        Bundle params = new Bundle();
        params.putString("imageLocalUrl", image.toString());
        params.putString("appName", context.getResources().getString(R.string.app_name));
        // request type 5: image share
        params.putInt("req_type", 5);
        mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
    }

    private void initView() {
        shareWX = (ImageButton) findViewById(R.id.share_wx);
        shareFriend = (ImageButton) findViewById(R.id.share_friend);
        shareCancel = (ImageButton) findViewById(R.id.share_cancel);
        shareQQ = (ImageButton) findViewById(R.id.share_qq);

        shareWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load is asynchronous: currentPosition is read at tap time, and the bitmap is
                // composed and sent only when onResourceReady fires.
                Glide.with(App.app).load(imgs.get(currentPosition).i).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap newMap = MakeImages.creatShareBitmap(context, resource, name);
                        weixin(newMap);
                    }
                });
            }
        });

        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(App.app).load(imgs.get(currentPosition).i).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap newMap = MakeImages.creatShareBitmap(context, resource, name);
                        pengyouquan(newMap);
                    }
                });
            }
        });

        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Glide.with(App.app).load(imgs.get(currentPosition).i).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap newMap = MakeImages.creatShareBitmap(context, resource, name);
                        // QQ takes a file path rather than a bitmap, so the composed image is
                        // saved first.
                        shareToQQ(MakeImages.saveImage(context, newMap));
                    }
                });
            }
        });

        shareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareFeedDialog.this.dismiss();
            }
        });

        tv_name = (TextView) findViewById(R.id.name);
        viewPager = (ViewPager) findViewById(R.id.share_viewPager);
        containerView = (LinearLayout) findViewById(R.id.navigation_container);
        // With fewer than two images the indicator row is hidden entirely.
        if (imgs.size() < 2) {
            containerView.setVisibility(View.GONE);
        }

        tv_name.setText("@" + name);
        for (int i = 0; i < imgs.size(); i++) {
            ImageView imageView = new ImageView(App.app);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(imageView);
        }

        // Existing indicator children are reused and made visible, and more are inflated only when
        // images outnumber them. For 3 children and 5 images, children 0 to 2 are shown and two
        // are added.
        for (int i = 0; i < imgs.size(); i++) {
            if (i < containerView.getChildCount()) {
                containerView.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
                containerView.addView(indicatoreView);
            }
        }
        // Hides surplus indicators from the end. With 4 children and 2 images, i runs 4 then 3,
        // hiding children 3 and 2.
        for (int i = containerView.getChildCount(); i > imgs.size(); i--) {
            containerView.getChildAt(i - 1).setVisibility(View.GONE);
        }

        viewPager.setAdapter(new PagerAdapter() {

            // POSITION_NONE makes the pager treat every item as changed on a data-set change, so
            // pages are rebuilt.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                if (position < 0) {
                    position = 0;
                }
                if (position > views.size()) {
                    position = views.size();
                }

                // A failed image lookup or load is only logged; the page is still added so the
                // pager keeps its count.
                ImageView itemView = views.get(position);
                try {
                    FeedDetailBean.FeedImg banner = imgs.get(position);
                    Logger.d("hearder", banner.i);
                    GlideUtil.loadImageView(context, banner.i, itemView, false);
                } catch (Exception e) {
                    Logger.w(e);
                }
                // While currentPosition is still 0, the first dot is marked focused. Later dots
                // are set only by onPageSelected.
                if (currentPosition == 0) {
                    ImageView imageView = (ImageView) containerView.getChildAt(0).findViewById(R.id.navigation_item_image);
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                try {
                    // Only detaches the view; the ImageView stays in views and is reattached if
                    // the page is created again.
                    container.removeView((View) object);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }


            @Override
            public int getCount() {

                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {

                // instantiateItem returns the page view itself, so an identity check matches page
                // to key.
                return view == o;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stores the index for the share buttons, then repaints every indicator child,
                // hidden ones included: focus on the selected one, normal on the rest.
                currentPosition = position;
                for (int i = 0; i < containerView.getChildCount(); i++) {

                    ImageView imageView = null;
                    if (i == position) {
                        imageView = (ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image);
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                    } else {
                        imageView = (ImageView) containerView.getChildAt(i).findViewById(R.id.navigation_item_image);
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_navigation_point_normal));

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

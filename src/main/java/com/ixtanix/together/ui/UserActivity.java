/*
 * Shows the homepage of the user named by "user_id". onCreate builds the segment pages (posts,
 * recipes, then whatever addViews appends) and starts getUserInfo; its answer becomes bean, which
 * refreshUserView draws and which follow, the admin sheet and the subclass hook onUserInfo all
 * read. Follow and admin taps do nothing until bean is set. Every network answer is posted to the
 * handler and ignored once isDestroy is set; onDestroy cancels the three requests and each page's
 * own loading. Subclasses such as ShopActivity change the pages through addViews and add store
 * content through onUserInfo.
 */
package com.ixtanix.together.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.dialog.AdminSettingPop;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.UserDishView;
import com.ixtanix.together.widget.UserFeedView;
import com.ixtanix.together.widget.UserRecipeView;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * A user's homepage, for the "user_id" extra: the header from /user/info, follow or unfollow, and
 * the user's posts, recipes and dishes. An admin also gets the VIP and fans-base sheet.
 */
public class UserActivity extends BaseActivity {
    /**
     * Required; an empty value closes the screen in onCreate.
     */
    protected String userId;
    /**
     * Null until /user/info answers; updated in place by follow and admin changes.
     */
    protected UserDetailBean bean;
    protected SegmentControlWidget widget;
    /**
     * Order here is page order in the segment control, and onDestroy walks this list to cancel
     * each page's requests.
     */
    protected ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    protected UserFeedView feedView;
    private UserRecipeView recipeView;
    private TextView tv_follow;
    private AdminSettingPop adminPop;
    private Protocol protocol;
    private Protocol followProtocol;
    private Protocol adminProtocol;
    /**
     * Shared with subclasses so their callbacks also post to the main thread.
     */
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user);
        userId = getIntent().getStringExtra("user_id");
        // The return stops the rest of onCreate, so no page or request is created without a user
        // id.
        if (TextUtils.isEmpty(userId)) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_follow = (TextView) findViewById(R.id.btn_follow);
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        // Role "2" is the admin, as in the feed widgets.
        View admin = findViewById(R.id.img_admin);
        admin.setVisibility(UserInfoInstance.getInstance(App.app).getRole().equals("2") ? View.VISIBLE : View.GONE);
        admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdminPop();
            }
        });
        widget = (SegmentControlWidget) findViewById(R.id.segment_control);
        feedView = new UserFeedView("动态", userId, this);
        recipeView = new UserRecipeView("食谱", userId, this);
        views.add(feedView);
        views.add(recipeView);
        // The subclass hook runs after posts and recipes are added and before the widget receives
        // the list, so its pages come third onward.
        addViews();
        widget.addViews(views);
        widget.refresh();
        getUserInfo();
    }

    /**
     * The pages after posts and recipes.
     */
    protected void addViews() {
        views.add(new UserDishView("作品", userId, this));
    }

    /**
     * Called once /user/info has answered; bean is set.
     */
    protected void onUserInfo() {
    }

    private void getUserInfo() {
        // Any earlier info request is cancelled so only one answer can set bean.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getUserDetail(App.app, userId);
        protocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        // bean is set before refreshUserView and onUserInfo, since both read it.
                        bean = (UserDetailBean) o;
                        refreshUserView();
                        onUserInfo();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    private void refreshUserView() {
        // Used as the placeholder while the photo loads.
        Drawable defaultPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        // An empty cover or photo url leaves the layout's image in place.
        if (!TextUtils.isEmpty(bean.c)) {
            GlideUtil.loadImageView(this, bean.c, (ImageView) findViewById(R.id.user_cover), getResources().getDrawable(R.drawable.default_cover));
        }
        if (!TextUtils.isEmpty(bean.p)) {
            GlideUtil.loadImageView(this, bean.p, (RoundedImageView) findViewById(R.id.user_photo), defaultPhoto);
        }
        ImageView img_level = (ImageView) findViewById(R.id.level_icon);
        // Badge precedence: store certification, then VIP (iv 1), then the level icon url; a store
        // account that is also VIP shows the store badge.
        if (bean.store != 0) {
            img_level.setImageResource(R.mipmap.icon_store_renzheng);
        } else if (bean.iv == 1) {
            img_level.setImageResource(R.mipmap.icon_vip);
        } else if (!TextUtils.isEmpty(bean.lv)) {
            GlideUtil.loadImageView(this, bean.lv, img_level);
        }
        ((TextView) findViewById(R.id.user_name)).setText(StringUtils.isEmpty(bean.n) ? "烘焙新手" + bean.id : bean.n);
        ((TextView) findViewById(R.id.tv_user_sign)).setText(StringUtils.isEmpty(bean.m) ? "Welcome To The Show" : bean.m);
        ((TextView) findViewById(R.id.tv_user_city)).setText(StringUtils.isEmpty(bean.ct) ? "烘焙星球" : bean.ct);
        // The follow counts and button are drawn separately so follow can redraw only them.
        refreshFollowView();
    }

    private void refreshFollowView() {
        ((TextView) findViewById(R.id.tv_user_follow)).setText(bean.gz + "");
        ((TextView) findViewById(R.id.tv_user_fans)).setText(bean.fs + "");
        // No follow button on one's own page.
        if (userId.equals(UserInfoInstance.getInstance(App.app).getId())) {
            // The logged-in user's own page hides the follow button.
            tv_follow.setVisibility(View.GONE);
        } else {
            tv_follow.setVisibility(View.VISIBLE);
            // f 1 means already followed, and then a tap unfollows.
            tv_follow.setText(bean.f == 1 ? "已关注" : "+关注");
        }
    }

    /**
     * Follows, or unfollows when bean.f is 1; the fans count moves with it once the server agrees.
     */
    private void follow() {
        // A tap before the user info has loaded is ignored.
        if (bean == null) {
            return;
        }
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            onLoginClick(getString(R.string.need_login));
            return;
        }
        TogetherCommon.showProgress(activityContext);
        if (followProtocol != null) {
            followProtocol.cancel();
            followProtocol = null;
        }
        // The direction is fixed when the request is sent: with f 1 unFollowUser is called, and on
        // success f becomes 0 and fans drops by one, say from 10 to 9.
        final boolean isFollow = bean.f != 1;
        // An earlier follow request was cancelled above, so only one follow request is in flight
        // at a time.
        followProtocol = isFollow ? TogetherWebAPI.followUser(App.app, userId) : TogetherWebAPI.unFollowUser(App.app, userId);
        followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
                        // errcode "2" (a lapsed sign-in) still reaches here, and then nothing changes.
                        if (((DamaiBaseBean) o).errcode.equals("0")) {
                            // Local state moves only after the server accepts, so a failed request
                            // leaves the button and counts as they were.
                            bean.f = isFollow ? 1 : 0;
                            bean.fs += isFollow ? 1 : -1;
                            refreshFollowView();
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
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    private void showAdminPop() {
        if (bean == null) {
            return;
        }
        // A new sheet is built on each tap with the current VIP flag.
        adminPop = new AdminSettingPop(this, bean.iv, new OnClickInterface() {
            @Override
            public void result(Object object) {
                adminPop.dismiss();
                int id = ((View) object).getId();
                // The VIP item toggles: with iv 1 it sends "0" and expects iv 0, otherwise it
                // sends "1" and expects 1.
                if (id == R.id.lay_setVip) {
                    adminRequest(TogetherWebAPI.setUserVIP(App.app, userId, bean.iv == 1 ? "0" : "1"), bean.iv == 1 ? 0 : 1);
                } else if (id == R.id.lay_setFansBase) {
                    showSetFansBase();
                }
            }
        });
        adminPop.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showSetFansBase() {
        final EditText et = new EditText(this);
        new AlertDialog.Builder(this).setTitle("请输入粉丝基数")
                .setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = et.getText().toString();
                        // Only empty input is rejected; any other text is sent to the server as
                        // typed.
                        if (input.equals("")) {
                            TogetherCommon.showToast(activityContext, "粉丝基数不能为空！", Toast.LENGTH_SHORT);
                        } else {
                            // The current iv is passed, so a fans-base change leaves the VIP flag
                            // as it was.
                            adminRequest(TogetherWebAPI.setUserFSBase(App.app, userId, input), bean.iv);
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Sends an admin change; on success the VIP flag the sheet offers to change becomes iv.
     */
    private void adminRequest(Protocol request, final int iv) {
        // Progress is shown here and dismissed by either callback.
        TogetherCommon.showProgress(activityContext);
        if (adminProtocol != null) {
            // A pending admin request is cancelled so a new change replaces it.
            adminProtocol.cancel();
        }
        adminProtocol = request;
        adminProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, Toast.LENGTH_SHORT);
                        bean.iv = iv;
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
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10008: a post opened from the posts page; 1 brings its new counts, 2 means deleted.
        if (requestCode == 10008) {
            // Result 1 with a detailBean updates that post in the posts page in place.
            if (resultCode == 1 && data != null && data.getSerializableExtra("detailBean") != null) {
                feedView.refreshView((FeedDetailBean) data.getSerializableExtra("detailBean"));
            } else if (resultCode == 2) {
                // Result 2 calls onShow(0) on the posts page.
                feedView.onShow(0);
            }
        } else if (requestCode == 10009 && resultCode == 1 && data != null && data.getSerializableExtra("recipeBean") != null) {
            // Result 1 from request 10009 with a recipeBean updates that recipe in the recipes
            // page.
            recipeView.refreshView((RecipeBean) data.getSerializableExtra("recipeBean"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is cancelled only if it was ever started.
        if (protocol != null) {
            protocol.cancel();
        }
        if (followProtocol != null) {
            followProtocol.cancel();
        }
        if (adminProtocol != null) {
            adminProtocol.cancel();
        }
        // Each page type has its own cancel method, so every known page type is matched by its
        // class.
        for (SegmentControlWidget.ViewPageModel view : views) {
            if (view instanceof UserFeedView) {
                ((UserFeedView) view).cancle();
            } else if (view instanceof UserRecipeView) {
                ((UserRecipeView) view).cancle();
            } else if (view instanceof UserDishView) {
                ((UserDishView) view).cancle();
            }
        }
        // Runnables still queued are dropped so no late answer runs against this closed screen.
        handler.removeCallbacksAndMessages(null);
    }
}

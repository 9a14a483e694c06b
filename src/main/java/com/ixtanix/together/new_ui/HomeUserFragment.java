/*
 * Builds the signed-in user's profile screen: a header with avatar, cover, level badge, counters
 * and club, plus a segmented pager of feed, recipe, optional shop detail and collection pages.
 * onCreateView, refresh and onResume all call getUserInfo, which fetches the user detail and hands
 * the result to the main-thread handler, where refreshUserView fills the header. When the user has
 * a store, that callback also starts the store ad request (getData into convertData) and the store
 * detail request (getStoreData into refreshTelephoneView). The loaded bean is shared state: the
 * share widget, the Tencent share call and the click handlers all read it later. initView must run
 * before any of this because it binds every view field the callbacks touch.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ADsBean;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MyFridendActivity;
import com.ixtanix.together.ui.SettingActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.CollectView;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.ShopDetailView;
import com.ixtanix.together.widget.UserFeedView;
import com.ixtanix.together.widget.UserRecipeView;
import com.ixtanix.together.widget.UserShareWidget;
import com.ixtanix.together.widget.XCRoundRectImageView;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Serves as the click listener for the three tab layouts handled in onClick, besides hosting the
 * profile header and pager.
 */
public class HomeUserFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout lay_userInfo;
    private RecyclerView recyclerView;
    private RelativeLayout lay_vipCard;
    private View rootView;
    private ImageView img_share, img_setting, img_level;

    private UserShareWidget shareWidget;

    //我的动态
    @ViewInject(id = R.id.user_img_dongtai)
    private ImageView img_dongtai;
    //我的作品
    @ViewInject(id = R.id.user_img_zuopin)
    private ImageView img_zuopin;
    @ViewInject(id = R.id.user_img_fangzi)
    private ImageView img_fangzi;

    /**
     * lay_zuopin, lay_dongtai and lay_fangzi are declared but never assigned in this class, so
     * they stay null here.
     */
    private RelativeLayout lay_zuopin;
    private LinearLayout lay_dongtai, lay_fangzi;

    private ScrollView srcollView;
    /**
     * Kept in a field so a later initView call can detach the previous listener before adding a
     * new one.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private SegmentControlWidget widget;
    private String userId;

    private ImageView userCover;
    private TextView name, groupName, tv_dengji, tv_sign, tv_city, tv_follow, tv_telephone, fansCount;
    private TextView message;
    private RoundedImageView userPhoto;
    private Drawable defaultCover, defaultPhoto;
    /**
     * Holds the latest store ad list; the adapter built in convertData reads it on every bind and
     * click.
     */
    private ADsBean storeBean;

    /**
     * Set by each user-detail callback and read by the header, share and click code, so anything
     * using it before the first result must tolerate null.
     */
    private UserDetailBean bean;
    private StoreDetailBean storeDetailBean;

    /**
     * One protocol per request type: protocol for user detail, protocolStore for store ads and
     * storeProtocol for store detail. Each is cancelled before it is replaced.
     */
    private Protocol protocol, protocolStore, storeProtocol;
    /**
     * Pager pages in order: feed, recipe, shop detail (only when the user has a store),
     * collection. For example, the collection page sits at index 3 with a store and at index 2
     * without one.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();

    /**
     * Twelve badge icons indexed directly by bean.lev, so lev must lie in 0 to 11 for
     * refreshUserView to pick one.
     */
    private int[] levelIcons = new int[]{
            R.mipmap.hz1, R.mipmap.hz2, R.mipmap.hz3, R.mipmap.hz4, R.mipmap.hz5,
            R.mipmap.hz6, R.mipmap.hz7, R.mipmap.hz8, R.mipmap.hz9, R.mipmap.hz10,
            R.mipmap.hz11, R.mipmap.hz12
    };

    int currentPosition = 0;

    @Override
    public void showFragment() {

    }

    /**
     * Created at construction with no Looper argument, so it posts to the thread that built the
     * fragment. storeHandler and handlerStore below are created the same way.
     */
    private Handler handler = new Handler();
    private Handler storeHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout params in the XML are not applied
        // against the container.
        rootView = inflater.inflate(R.layout.f_user, null);

        userId = UserInfoInstance.getInstance(App.app).getId();
        defaultCover = getResources().getDrawable(R.drawable.default_cover);
        defaultPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        // mTencent has to exist before shareToQQ runs, and shareToQQ is reached only through the
        // share widget callback set up in initView.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        // initView has to come first because widget and the other view fields used below and in
        // the callbacks are assigned there.
        initView();
        // Logged-out users get no pages and no fetch; their header stays as inflated until refresh
        // is called.
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            views.clear();
            views.add(new UserFeedView("动态", userId, getActivity()));
            views.add(new UserRecipeView("食谱", userId, getActivity()));
            if (UserInfoInstance.getInstance(App.app).getStore() != 0) {
                views.add(new ShopDetailView("详情", UserInfoInstance.getInstance(App.app).getStore() + "", getActivity()));
            }
            views.add(new CollectView("收藏", getActivity()));
            widget.addViews(views);
            widget.refresh();
            getUserInfo();
        }
        return rootView;
    }

    /**
     * Re-reads the current user id and rebuilds the header bindings and pager pages. Unlike
     * onCreateView it does not check the login state first, so the pages are built with whatever
     * id UserInfoInstance returns.
     */
    public void refresh() {


        userId = UserInfoInstance.getInstance(App.app).getId();
        initView();
        views.clear();
        views.add(new UserFeedView("动态", userId, getActivity()));
        views.add(new UserRecipeView("食谱", userId, getActivity()));
        if (UserInfoInstance.getInstance(App.app).getStore() != 0) {
            views.add(new ShopDetailView("详情", UserInfoInstance.getInstance(App.app).getStore() + "", getActivity()));
        }
        views.add(new CollectView("收藏", getActivity()));
        widget.addViews(views);
        widget.refresh();

        getUserInfo();
    }

    /**
     * Cancels any user-detail request still held in protocol before starting a new one.
     * onCreateView followed by onResume therefore leaves only the later request tracked.
     */
    public void getUserInfo() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getUserDetail(App.app, UserInfoInstance.getInstance(App.app).getId());
        protocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {

            @Override
            public void onResult(final Bean o) {
                // Before switching threads, tries to fetch the avatar through Glide at 108 by 108.
                // Any failure is only logged, and the bean is still posted with shareimg left as
                // it came.
                try {
                    bean = (UserDetailBean) o;
                    // Download the avatar so it can be used as the local share image
                    if (!TextUtils.isEmpty(bean.p)) {
                        // get() blocks until Glide has the file, so the UI update below waits for
                        // the download or its failure.
                        File file = Glide.with(App.app).load(bean.p).downloadOnly(108, 108).get();
                        if (file.exists()) {
                            bean.shareimg = file.getAbsolutePath();
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.w(e);
                } catch (ExecutionException e) {
                    Logger.w(e);
                } catch (Exception e) {
                    Logger.w(e);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped once the fragment is destroyed, so no view or
                        // activity is touched after teardown.
                        if (!isDestroy) {
                            bean = (UserDetailBean) o;
                            // Persists the club id and name so other screens reading
                            // UserInfoInstance see the fresh values.
                            UserInfoInstance.getInstance(App.app).saveUserGroup(App.app, bean.group);
                            UserInfoInstance.getInstance(App.app).saveUserGroupName(App.app, bean.groupname);
                            shareWidget.setDataBean(bean);
                            // The store requests read bean.store, which is why they start only
                            // after bean is assigned above.
                            if (UserInfoInstance.getInstance(App.app).getStore() != 0) {

                                getData();
                                getStoreData();
                            }
                            refreshUserView();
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
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }


    /**
     * Fetches store detail for bean.store and stores it on storeHandler's thread, where
     * refreshTelephoneView shows or hides the phone line.
     */
    private void getStoreData() {
        if (storeProtocol != null) {
            storeProtocol.cancel();
            storeProtocol = null;
        }
        storeProtocol = TogetherWebAPI.getStoreDetail(App.app, "" + bean.store);
        storeProtocol.startTrans(new OnJsonProtocolResult(StoreDetailBean.class) {

            @Override
            public void onResult(final Bean o) {
                storeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        storeDetailBean = (StoreDetailBean) o;
                        refreshTelephoneView();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                storeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.showExceptionToast(getActivity(), e, 0);
                    }
                });
            }
        });
    }


    private void refreshTelephoneView() {
        // Only the first entry of tes is used. An empty list or a missing detail bean hides the
        // line but keeps its space (INVISIBLE rather than GONE).
        if (storeDetailBean != null && storeDetailBean.tes.size() > 0) {
            tv_telephone.setVisibility(View.VISIBLE);
            tv_telephone.setText(storeDetailBean.tes.get(0).te);
            tv_telephone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission. The number is read again from storeDetailBean at click time.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storeDetailBean.tes.get(0).te));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        } else {
            tv_telephone.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the header from bean; it runs on the handler thread after each successful user-detail
     * fetch. Order matters: the store check further down runs after the VIP and level branch, so a
     * store owner's badge and title text always replace them.
     */
    private void refreshUserView() {
        if (!TextUtils.isEmpty(bean.c)) {
            GlideUtil.loadImageView(getActivity(), bean.c, userCover, defaultCover);
        }
        lay_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), EditUserActivity.class));
            }
        });
        // A VIP flag of 1 shows the VIP icon and sets no badge click listener. Any other value
        // shows the level icon, which opens BadgeActivity with that level as "index".
        if (UserInfoInstance.getInstance(App.app).getUserVip() == 1) {
            img_level.setImageResource(R.mipmap.icon_vip);
        } else {
            if (!TextUtils.isEmpty(bean.lev + "")){
                Logger.d("l", bean.lev + "");
                img_level.setImageResource(levelIcons[bean.lev]);
                img_level.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), BadgeActivity.class).putExtra("index", bean.lev));
                    }
                });
            }
        }
        name.setText(bean.n);
        if (!TextUtils.isEmpty(bean.p)) {
            GlideUtil.loadImageView(getActivity(), bean.p, userPhoto, defaultPhoto);
        }
        tv_dengji.setText(bean.l);
        // An empty signature or city falls back to fixed placeholder text rather than leaving the
        // view blank.
        if (StringUtils.isEmpty(bean.m)) {
            tv_sign.setText("Welcome To The Show");
        } else {
            tv_sign.setText(bean.m);
        }
        if (StringUtils.isEmpty(bean.ct)) {
            tv_city.setText("烘焙星球");
        } else {
            tv_city.setText(bean.ct);
        }
        tv_follow.setText(bean.gz + "");
        // Group id 0 means no club. Otherwise the name gets a ">" suffix and a click opens
        // BangMainActivity with the id passed as a string extra.
        if (bean.group == 0) {
            groupName.setText("尚未加入俱乐部");
        } else {
            groupName.setText(bean.groupname + ">");
            groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(App.app, BangMainActivity.class);
                    intent.putExtra("bangId", bean.group + "");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
        if (bean.store != 0) {
            tv_dengji.setText("官方认证加盟店");
            img_level.setImageResource(R.mipmap.icon_store_renzheng);
        } else {
            // Without a store the phone line is hidden here. With a store, visibility is left to
            // refreshTelephoneView once store detail arrives.
            tv_telephone.setVisibility(View.INVISIBLE);
        }

        fansCount.setText(bean.fs + "");
        rootView.findViewById(R.id.lay_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening messages also zeroes the badge and the stored frlc counter, so the next
                // refreshUserView starts from 0 as well.
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    startActivity(new Intent(App.app, MyMessagesActivity.class));
                    message.setText(0 + "");
                    TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                    if (exBean != null) {
                        exBean.frlc = 0;
                        TogetherEXRepository.getInstance(App.app).saveTogetherEXBean(exBean);
                    }
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.lay_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    startActivity(new Intent(getActivity(), MyFridendActivity.class).putExtra("type", 1));
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.lay_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    startActivity(new Intent(getActivity(), MyFridendActivity.class).putExtra("type", 2));
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        // The badge is reset to 0 and shows the combined counters from frlc, cc, fc and oc only
        // when frlc is nonzero.
        TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        message.setText(0 + "");
        if (exBean != null && !TextUtils.isEmpty(exBean.frlc + "")) {
            if (exBean.frlc != 0) {
                message.setText(exBean.frlc + exBean.cc + exBean.fc + exBean.oc + "");
            }
        }
    }

    /**
     * Logs a Umeng event, then toggles the share widget between shown and hidden, but only once a
     * user bean has loaded.
     */
    private void shareRecipe() {
        MobclickAgent.onEvent(getActivity(), "shareContent", "user");
        if (bean != null) {
            if (shareWidget.getVisibility() == View.GONE) {
                shareWidget.show();
            } else {
                shareWidget.hide();
            }

        }
    }

    /**
     * Binds every view field from rootView and wires the share, settings and VIP card buttons. It
     * is safe to call again on the same rootView because the pre-draw listener is swapped rather
     * than stacked.
     */
    private void initView() {
        ((HomeActivity) getActivity()).img_btn.setVisibility(View.INVISIBLE);
        lay_vipCard = (RelativeLayout) rootView.findViewById(R.id.lay_vipCard);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        lay_userInfo = (LinearLayout) rootView.findViewById(R.id.lay_userInfo);
        tv_telephone = (TextView) rootView.findViewById(R.id.tv_telephone);
        shareWidget = (UserShareWidget) rootView.findViewById(R.id.share_widget);
        // The share widget calls back into shareToQQ when its QQ target is picked. It starts
        // hidden, and the share icon only shows it.
        shareWidget.setActivity(getActivity(), 1, new OnClickInterface() {
            @Override
            public void result(Object object) {
                shareToQQ();
            }
        });
        shareWidget.setVisibility(View.GONE);

        rootView.findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWidget.show();
            }
        });
        rootView.findViewById(R.id.img_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 111 is matched in onActivityResult, where result 222 asks
                // HomeActivity to rebuild this tab.
                startActivityForResult(new Intent(getActivity(), SettingActivity.class), 111);
            }
        });
        srcollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Keep the segment widget as tall as the scroll view
        if (preDrawListener != null) {
            srcollView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // New params ask for another layout, so they are set only when the height differs.
                if (widget.getLayoutParams().height != srcollView.getMeasuredHeight())
                widget.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        srcollView.getMeasuredHeight()));
                // Returning true lets the current frame draw; when the height changed, the new
                // params take effect on the following pass.
                return true;
            }
        };
        srcollView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        userCover = (ImageView) rootView.findViewById(R.id.user_cover);
        name = (TextView) rootView.findViewById(R.id.user_name);
        groupName = (TextView) rootView.findViewById(R.id.user_group);
        tv_dengji = (TextView) rootView.findViewById(R.id.tv_user_dengji);
        tv_sign = (TextView) rootView.findViewById(R.id.tv_user_sign);
        tv_city = (TextView) rootView.findViewById(R.id.tv_user_city);
        tv_follow = (TextView) rootView.findViewById(R.id.tv_user_follow);

        fansCount = (TextView) rootView.findViewById(R.id.tv_user_fans);
        message = (TextView) rootView.findViewById(R.id.tv_user_message);
        userPhoto = (RoundedImageView) rootView.findViewById(R.id.user_photo);
        img_level = (ImageView) rootView.findViewById(R.id.level_icon);
        widget = (SegmentControlWidget) rootView.findViewById(R.id.segment_control);
        lay_vipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), VIPCardActivity.class));
            }
        });
    }

    private BaseUiListener qqShareListener = new BaseUiListener();

    private Tencent mTencent;

    /**
     * Does nothing until a user bean has loaded. Title, summary and image URL come from the bean's
     * n, m and p fields, and the target URL appends bean.id.
     */
    private void shareToQQ() {
        if (bean == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", bean.n);// 标题
        params.putString("summary", bean.m);// 摘要
        params.putString("targetUrl", "http://m.sample-app.example/user/view?id=" + bean.id);// 内容地址
        params.putString("imageUrl", bean.p);
        params.putString("appName", "示例应用");// 应用名称
        mTencent.shareToQQ(getActivity(), params, qqShareListener);
    }

    /**
     * Receives Tencent share results. Only success does more than log, asking the host activity to
     * run its share mission with the root view and type "other".
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ((BaseActivity) getActivity()).getMissionShare(rootView.findViewById(R.id.root), "other");
            Logger.d("share", "分享成功：" + o.toString());
        }

        @Override
        public void onError(UiError uiError) {
            Logger.d("share", "分享出错：" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            Logger.d("share", "取消分享");
        }
    }

    @Override
    public void onClick(View v) {
        // Hides all three tab indicators first so exactly one is visible after the switch.
        setDefaultHigh();
        switch (v.getId()) {
            case R.id.user_lay_dongtai:
                img_dongtai.setVisibility(View.VISIBLE);
                widget.changePage(0);
                break;
            case R.id.user_lay_zuopin:
                img_zuopin.setVisibility(View.VISIBLE);
                widget.changePage(1);
                break;
            case R.id.user_lay_fangzi:
                img_fangzi.setVisibility(View.VISIBLE);
                widget.changePage(1);
                break;
        }
    }

    private void setDefaultHigh() {
        img_dongtai.setVisibility(View.GONE);
        img_fangzi.setVisibility(View.GONE);
        img_zuopin.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                if (resultCode == 222) {
                    ((HomeActivity) getActivity()).refreshHomeMine();
                }
                break;
        }
        // Every result is forwarded to the Tencent SDK so qqShareListener gets share callbacks.
        // Request 10100 with the three listed result codes is also passed to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }

    private Handler handlerStore = new Handler();

    /**
     * Fetches the store's ad list for bean.store and, while the fragment is alive, stores it and
     * rebuilds the horizontal ad strip.
     */
    private void getData() {
        if (protocolStore != null) {
            protocolStore.cancel();
            protocolStore = null;
        }
        protocolStore = TogetherWebAPI.storeAD(App.app, "" + bean.store);
        protocolStore.startTrans(new OnJsonProtocolResult(ADsBean.class) {

            @Override
            public void onResult(final Bean o) {
                handlerStore.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            storeBean = (ADsBean) o;
                            convertData();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handlerStore.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });

            }
        });
    }

    /**
     * Each call installs a new layout manager and adapter, replacing the old ones. An empty ad
     * list hides the strip entirely.
     */
    private void convertData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (storeBean.ads.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = View.inflate(App.app, R.layout.item_hongbeitools_item, null);
                ToolViewHolder holder = new ToolViewHolder(view);
                holder.img_tool = (XCRoundRectImageView) view.findViewById(R.id.item_homgbeitools_img);
                return holder;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                try {
                    ToolViewHolder viewHolder = (ToolViewHolder) holder;
                    // Items with an empty image URL skip the load and keep the view as inflated.
                    // Errors in one item are logged and only leave that item unbound.
                    if (!TextUtils.isEmpty(storeBean.ads.get(position).iu)) {
                        viewHolder.img_tool.setVisibility(View.VISIBLE);
                        GlideUtil.loadImageView(getActivity(), storeBean.ads.get(position).iu, viewHolder.img_tool);
                    }
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured at bind time to look up the ad's jump
                            // link when clicked.
                            URLJumpHelper.jump(getActivity(), storeBean.ads.get(position).ju, "");
                        }
                    });

                } catch (Exception e) {
                    Logger.w(e);
                }
            }

            @Override
            public int getItemCount() {
                return storeBean.ads.size();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Publishes this fragment's root view and share type through App statics whenever it
        // becomes visible, so code elsewhere shares this screen.
        App.shareView = rootView.findViewById(R.id.root);
        App.shareType = "other";
        // Refetches user info on every resume, so counters and badges change after returning from
        // other screens.
        if(UserInfoInstance.getInstance(App.app).hasLogin()) {
            getUserInfo();
        }
    }

    /**
     * Holds the rounded image that onCreateViewHolder looks up once per item view, so binding
     * needs no further findViewById.
     */
    private static class ToolViewHolder extends RecyclerView.ViewHolder {
        private XCRoundRectImageView img_tool;

        public ToolViewHolder(View itemView) {
            super(itemView);
        }

    }
}

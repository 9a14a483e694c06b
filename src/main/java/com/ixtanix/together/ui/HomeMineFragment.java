/*
 * Renders the user's "mine" tab and keeps it in step with the login state held by
 * UserInfoInstance. Each showFragment or onResume calls updateUserInfo, which picks between the
 * logged-in layout and the default layout. When logged in, onResume also fetches fresh details
 * through getUserInfo, saves them, and redraws on the main thread. Tapping the cover asks the host
 * activity for a picture; onClickInterface passes the chosen path to onGetPicture, which uploads
 * it, stores the returned cover value and redraws. Network callbacks reach the UI only through the
 * shared handler, and onDestroy clears that handler's queue.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.SelecteImageActivity;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.bean.UserCoverBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.BangMainActivity;
import com.ixtanix.together.new_ui.BangSearchActivity;
import com.ixtanix.together.new_ui.CouponManageActivity;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.new_ui.FansManageActivity;
import com.ixtanix.together.new_ui.StoreInfoActivity;
import com.ixtanix.together.new_ui.UserCouponActivity;
import com.ixtanix.together.new_ui.VIPCardActivity;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.util.BitmapBlurUtil;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.MakeImages;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

/**
 * Most tiles check hasLogin first and otherwise ask the host, cast to BaseActivity, to prompt for
 * login with the need_login string. So the host must extend BaseActivity, and the cover tap also
 * needs it to be a SelecteImageActivity.
 */
public class HomeMineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView img_userCard, img_shopManage;
    private ImageView ivMessage;
    private TextView tv_message, tv_shopManage, tv_storeName, tv_fensi, tv_guanzhu, tv_card;
    private LinearLayout lay_userCard, lay_fensi, lay_guanzhu, lay_coupon, lay_none;
    /**
     * Used as a log tag; the network callbacks below log under the literal "test" instead.
     */
    private String TAG = HomeMineFragment.class.getSimpleName();
    private TextView tvCityName;
    private TextView user_sign;
    private TextView userNick;
    private ImageView userCover;
    private RoundedImageView userPhoto;
    private LinearLayout loginView;
    private Drawable daDefalutCover;
    private Drawable daDefaultPhoto;
    private ImageView levelIcon;
    private TextView groupInfo;

    /**
     * Holds one request at a time, shared by getUserInfo and callInShop. Each of them cancels
     * whatever is pending here before starting its own, so calling one drops the other's
     * unfinished request.
     */
    private Protocol protocol;
    /**
     * Holds the cover upload started by onGetPicture. It is cancelled both before a new upload
     * starts and in onDestroy.
     */
    private Protocol uploadUserCover;

    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper. Network
     * callbacks post through it so that view updates run there, and onDestroy empties its queue.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed to inflate, so layout parameters on the layout's root element are
        // not applied.
        View rootView = inflater.inflate(R.layout.f_home_mine, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Callback given to the host's image chooser. It expects a non-null result whose toString() is
     * the path of the picked image.
     */
    private OnClickInterface onClickInterface = new OnClickInterface() {
        @Override
        public void result(Object object) {
            onGetPicture(object.toString());
        }
    };

    @Override
    public void showFragment() {
        updateUserInfo();
    }

    /**
     * Chooses the layout from the cached login state only and makes no network call. It can
     * therefore run often: on showFragment, on onResume, and after each request finishes.
     */
    private void updateUserInfo(){
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            updateLoginView();
        } else {
            showDefaultView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserInfo();
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        // Cancels any request still pending in the shared field, so only the newest one can
        // deliver a result.
        if (null != protocol) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getUserDetail(App.app, UserInfoInstance.getInstance(App.app).getId());
        protocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(Bean bean) {
                // The cast and both saves sit inside the try, so a malformed response is only
                // logged. The redraw below still runs with whatever values were cached before.
                try {
                    UserDetailBean userInfoBean = (UserDetailBean) bean;
                    UserInfoInstance.getInstance(App.app).saveUserFollows(App.app, userInfoBean.fs);
                    UserInfoInstance.getInstance(App.app).saveGZ(App.app, userInfoBean.gz);
                } catch (Exception e) {
                    Logger.w(e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The redraw is skipped once isDestroy is set, because the views may no
                        // longer be attached by the time the posted runnable runs.
                        if (!isDestroy) {
                            updateUserInfo();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                // Errors are shown as a short toast on the main thread, and only while the
                // fragment is not destroyed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(HomeMineFragment.this.getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * 登录后的界面
     */
    private void updateLoginView() {
        // Hides the login prompt and shows the logged-in area and the text under the nickname.
        // showDefaultView reverses these three settings.
        loginView.setVisibility(View.GONE);
        lay_none.setVisibility(View.VISIBLE);
        user_sign.setVisibility(View.VISIBLE);
        userNick.setText(UserInfoInstance.getInstance(App.app).getN());
        user_sign.setText(UserInfoInstance.getInstance(App.app).getM());
        // The store label changes only when getStore() is nonzero. When it is 0, this method
        // leaves the label as it was, for example the text set by showDefaultView.
        if (UserInfoInstance.getInstance(App.app).getStore() != 0) {//店铺
            tv_storeName.setText("店铺设置");
        }
        // A group of 0 means no club, so the tap opens the club search screen. Any other value
        // opens that club's page instead.
        if (UserInfoInstance.getInstance(App.app).getGroup() == 0) {
            groupInfo.setText("尚未加入任何俱乐部");
            groupInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), BangSearchActivity.class));
                }
            });
        } else {
            groupInfo.setText(UserInfoInstance.getInstance(App.app).getGroupName());
            groupInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(App.app, BangMainActivity.class);
                    // The group id is sent as a string extra, so a group of 42 becomes "42".
                    intent.putExtra("bangId", "" + UserInfoInstance.getInstance(App.app).getGroup());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }
        // Repeats the tile setup from initView because the store state may have changed since
        // then. A nonzero store turns the card tile into fan management and the coupon tile into
        // coupon management, matching the activities their click handlers open.
        if (UserInfoInstance.getInstance(App.app).getStore() != 0) {
            lay_userCard.setVisibility(View.VISIBLE);
            img_userCard.setImageResource(R.mipmap.icon_fansmanager);
            tv_shopManage.setText("优惠券管理");
            tv_card.setText("粉丝管理");
            img_shopManage.setImageResource(R.mipmap.icon_coupon);
        } else {
            lay_userCard.setVisibility(View.VISIBLE);
            img_userCard.setImageResource(R.mipmap.card);
            tv_card.setText("会员卡和消费");
            tv_shopManage.setText("我的优惠券");
            img_shopManage.setImageResource(R.mipmap.icon_coupon);
        }
        // The counts are written through string concatenation, so a count of 0 is shown as "0" and
        // not left blank.
        tv_guanzhu.setText("" + UserInfoInstance.getInstance(App.app).getUserGZ());
        tv_fensi.setText("" + UserInfoInstance.getInstance(App.app).getFs());
        StringBuilder sb = new StringBuilder();
        sb.append(UserInfoInstance.getInstance(App.app).getL());
        tvCityName.setVisibility(View.GONE);
        tvCityName.setText(UserInfoInstance.getInstance(App.app).getCt());
        // The message icon shows the "new" variant only when the cached bean exists and its tc is
        // above 0. A missing bean, or a tc of 0 or less, gives the empty icon. Tapping ivMessage
        // sets tc back to 0.
        TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        if (exBean != null) {
            if (exBean.tc > 0) {
                ivMessage.setImageDrawable(getResources().getDrawable(R.drawable.menu_message_new));
            } else {
                ivMessage.setImageDrawable(getResources().getDrawable(R.drawable.menu_message_empty));
            }
        } else {
            ivMessage.setImageDrawable(getResources().getDrawable(R.drawable.menu_message_empty));
        }
        // The message count changes only when frlc is nonzero. A frlc of 0 leaves the previous
        // text, such as the "0" written by the user_lay_message click.
        if (exBean != null && !TextUtils.isEmpty(exBean.frlc + "") && exBean.frlc != 0) {
            tv_message.setText(exBean.frlc + "");
        }
        // The cover value is handled three ways. An empty value shows the default drawable. A
        // value without "http" is decoded as a local file on this thread. Anything else is
        // downloaded by Glide and blurred before it is shown.
        if (StringUtils.isEmpty(UserInfoInstance.getInstance(App.app).getC())) {
            userCover.setImageDrawable(daDefalutCover);
        } else {
            if (!UserInfoInstance.getInstance(App.app).getC().contains("http")) {
                // decodeFile runs synchronously with default options, so a large file is decoded
                // in full on the UI thread.
                Bitmap bm = BitmapFactory.decodeFile(UserInfoInstance.getInstance(App.app).getC(), null);
                userCover.setImageBitmap(bm);
            } else {
                Glide.with(App.app).load(UserInfoInstance.getInstance(App.app).getC()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Blurs a copy rather than the bitmap Glide delivered. The copy is
                        // mutable, and when getConfig() returns null it falls back to ARGB_8888.
                        final Bitmap resource = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
                        // This Handler is created inside Glide's result callback, so the blurred
                        // result is handled on that callback thread's Looper.
                        BitmapBlurUtil.addTask(resource, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                Bitmap drawable = (Bitmap) msg.obj;
                                // Saves the blurred image under the user id plus "bg_cover" and
                                // stores the returned path as the cover value. Later draws take
                                // the local-file branch if that path has no "http".
                                String localUrl = MakeImages.saveImage1(UserInfoInstance.getInstance(App.app).getId() + "bg_cover", drawable);
                                UserInfoInstance.getInstance(App.app).saveUserCover(HomeMineFragment.this.getActivity(), localUrl);
                                userCover.setImageBitmap(drawable);
                                // The mutable copy is recycled only after the handler has saved
                                // msg.obj and set it on the view.
                                resource.recycle();
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // A failed download falls back to the default cover, the same image used
                        // when the cover value is empty.
                        userCover.setImageDrawable(daDefalutCover);
                    }
                });
            }
        }
        // The avatar is loaded with daDefaultPhoto as its placeholder.
        GlideUtil.loadImageView(App.app, UserInfoInstance.getInstance(App.app).getP(), userPhoto, daDefaultPhoto);
        // When getUserVip() returns exactly 1, a fixed VIP icon is shown. Any other value loads
        // the level icon from getLevelIcon() instead.
        if (UserInfoInstance.getInstance(App.app).getUserVip() == 1) {
            levelIcon.setImageResource(R.mipmap.icon_vip);
        } else {
            GlideUtil.loadImageView(App.app, UserInfoInstance.getInstance(App.app).getLevelIcon(), levelIcon);
        }
    }

    /**
     * 默认的界面
     */
    private void showDefaultView() {
        // Resets the header to the logged-out state: default cover and avatar, a greeting in place
        // of the nickname, and the login prompt shown. It also empties the view tags.
        userCover.setImageDrawable(daDefalutCover);
        userCover.setTag("");
        userPhoto.setImageDrawable(daDefaultPhoto);
        userPhoto.setTag("");
        userNick.setText("你好");
        user_sign.setVisibility(View.GONE);
        loginView.setVisibility(View.VISIBLE);
        tv_storeName.setText("我要加盟");
        tvCityName.setVisibility(View.GONE);
        lay_none.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds the views and sets up the click handlers once per view creation. It must run before
     * any draw, because updateLoginView and showDefaultView use every field it assigns.
     */
    private void initView(View rootView) {
        tv_shopManage = (TextView) rootView.findViewById(R.id.user_tv_coupon);
        img_shopManage = (ImageView) rootView.findViewById(R.id.user_img_coupon);
        img_userCard = (ImageView) rootView.findViewById(R.id.user_img_card);
        tv_storeName = (TextView) rootView.findViewById(R.id.mine_store_name);
        lay_guanzhu = (LinearLayout) rootView.findViewById(R.id.user_lay_guanzhu);
        lay_fensi = (LinearLayout) rootView.findViewById(R.id.user_lay_fensi);
        lay_none = (LinearLayout) rootView.findViewById(R.id.lay_none);
        tv_fensi= (TextView) rootView.findViewById(R.id.user_tv_fensi);
        tv_guanzhu= (TextView) rootView.findViewById(R.id.user_tv_guanzhu);

        lay_fensi.setOnClickListener(this);
        lay_guanzhu.setOnClickListener(this);

        // The two default drawables are loaded here, once, and reused by both layouts and by the
        // cover-load failure path.
        daDefalutCover = getResources().getDrawable(R.drawable.default_cover);
        daDefaultPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        ivMessage = (ImageView) rootView.findViewById(R.id.message);
        tv_message = (TextView) rootView.findViewById(R.id.tv_message);
        tvCityName = (TextView) rootView.findViewById(R.id.city_name);
        userCover = (ImageView) rootView.findViewById(R.id.user_cover);
        // Choosing a new cover is offered only when logged in. The host is cast to
        // SelecteImageActivity, and the picked path comes back through onClickInterface.
        userCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((SelecteImageActivity) getActivity()).showChoseDialog(onClickInterface);
                }
            }
        });
        userPhoto = (RoundedImageView) rootView.findViewById(R.id.user_photo);
        userNick = (TextView) rootView.findViewById(R.id.user_nick);
        user_sign = (TextView) rootView.findViewById(R.id.user_sign);
        loginView = (LinearLayout) rootView.findViewById(R.id.login_view);
        levelIcon = (ImageView) rootView.findViewById(R.id.level_icon);
        groupInfo = (TextView) rootView.findViewById(R.id.group_info);
        lay_userCard = (LinearLayout) rootView.findViewById(R.id.user_lay_card);
        tv_card= (TextView) rootView.findViewById(R.id.tv_card);

        // Sets the initial message count from the cache before the first updateUserInfo. It
        // follows the same rule as updateLoginView: a frlc of 0 leaves the text unchanged.
        TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        if (exBean != null && !TextUtils.isEmpty(exBean.frlc + "") && exBean.frlc != 0) {
            tv_message.setText(exBean.frlc + "");
        }

        // Sets the tiles for the current store state even before the login state has been checked.
        if (UserInfoInstance.getInstance(App.app).getStore() != 0) {
            lay_userCard.setVisibility(View.VISIBLE);
            img_userCard.setImageResource(R.mipmap.icon_fansmanager);
            tv_shopManage.setText("优惠券管理");
            tv_card.setText("粉丝管理");
            img_shopManage.setImageResource(R.mipmap.icon_coupon);


        } else {
            lay_userCard.setVisibility(View.VISIBLE);
            img_userCard.setImageResource(R.mipmap.card);
            tv_card.setText("会员卡和消费");
            tv_shopManage.setText("我的优惠券");
            img_shopManage.setImageResource(R.mipmap.icon_coupon);
        }
        // The tile handlers below follow one pattern: if logged in, start the target activity,
        // otherwise ask the host to prompt for login.
        rootView.findViewById(R.id.feed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    Intent intent = new Intent(getActivity(), MyFeedActivity.class);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }


            }
        });

        rootView.findViewById(R.id.friend).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    // type 0 is the friend-list variant here, while onClick below sends 1 and 2
                    // for the follow and fan tiles.
                    Intent intent = new Intent(App.app, MyFridendActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.recipes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    Intent intent = new Intent(App.app, SeekRecipesActivity.class);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.dishs).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    Intent intent = new Intent(App.app, MyDishActivity.class);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.draft).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    Intent intent = new Intent(App.app, MyDraftActivity.class);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.collect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    Intent intent = new Intent(App.app, MyCollectActivity.class);
                    startActivity(intent);
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        // Users whose getStore() is 0 are sent to the open-store flow, and everyone else to the
        // store info screen.
        rootView.findViewById(R.id.open_store).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    if (UserInfoInstance.getInstance(App.app).getStore() == 0) {
                        Intent intent = new Intent(App.app, MyOpenStoreActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(App.app, StoreInfoActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        // Settings, like the login prompt below, open without a login check.
        rootView.findViewById(R.id.setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        rootView.findViewById(R.id.user_homePage).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    // The home page is the user page when getStore() is 0 and the shop page
                    // otherwise. Both receive the user's id as "user_id" and are started through
                    // getContext() with FLAG_ACTIVITY_NEW_TASK.
                    if (UserInfoInstance.getInstance(App.app).getStore() == 0) {
                        Intent intent = new Intent(App.app, UserActivity.class);
                        intent.putExtra("user_id", UserInfoInstance.getInstance(App.app).getId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(App.app, ShopActivity.class);
                        intent.putExtra("user_id", UserInfoInstance.getInstance(App.app).getId());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        loginView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        ivMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mail screen and then zeroes tc in the cached bean and saves it, so the
                // next redraw shows the empty message icon. Nothing changes if no bean is cached.
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    startActivity(new Intent(App.app, MailActivity.class));
                    TogetherEXBean exBean = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
                    if (exBean != null) {
                        exBean.tc = 0;
                        TogetherEXRepository.getInstance(App.app).saveTogetherEXBean(exBean);
                    }
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        rootView.findViewById(R.id.basic_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    startActivity(new Intent(HomeMineFragment.this.getActivity(), EditUserActivity.class));
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }

            }
        });
        // A store owner (getStore() nonzero) gets fan management here; other users get their
        // membership cards.
        rootView.findViewById(R.id.user_lay_card).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    if (UserInfoInstance.getInstance(App.app).getStore() == 0) {
                        startActivity(new Intent(HomeMineFragment.this.getActivity(), VIPCardActivity.class));
                    } else {
                        startActivity(new Intent(HomeMineFragment.this.getActivity(), FansManageActivity.class));
                    }
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }

            }
        });
        // The coupon tile splits the same way: store owners manage coupons, and other users see
        // their own.
        rootView.findViewById(R.id.user_lay_coupon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    if (UserInfoInstance.getInstance(App.app).getStore() == 0) {
                        startActivity(new Intent(HomeMineFragment.this.getActivity(), UserCouponActivity.class));
                    } else {
                        startActivity(new Intent(HomeMineFragment.this.getActivity(), CouponManageActivity.class));
                    }
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }

            }
        });
        rootView.findViewById(R.id.user_lay_message).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens mail, shows "0" at once, and zeroes and saves frlc. As a result, the next
                // updateLoginView leaves that "0" in place.
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    startActivity(new Intent(App.app, MailActivity.class));
                    tv_message.setText("0");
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
    }

    /**
     * Sends a store-entry request through the shared protocol field, so it cancels any pending
     * user-detail request. The response is only logged, and only when errcode equals "0".
     */
    private void callInShop() {
        if (null != protocol) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.putStoreEnter(App.app, UserInfoInstance.getInstance(App.app).getId(), "19");
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast runs inside the posted runnable. A response of another type
                        // would throw on the handler's thread, not inside the network callback.
                        DamaiBaseBean msg = (DamaiBaseBean) bean;
                        if (msg.errcode.equals("0")) {
                            Logger.d("test", "到店：" + msg.errcode + ":" + msg.msg);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("test", "到店：" + e.toString());
                    }
                });
            }
        });
    }

    /**
     * Runs the whole cover change in order: show progress, resize the file at path, cancel any
     * earlier upload, then upload. The progress dialog is dismissed only in the two callbacks
     * below.
     */
    public void onGetPicture(final String path) {

        TogetherCommon.showProgress(getActivity());
        TogetherCommon.resizeUserPhotoPic(path);
        if (null != uploadUserCover) {
            uploadUserCover.cancel();
            uploadUserCover = null;
        }
        uploadUserCover = DamaiWebAPI.eidtUserCover(App.app, path);
        uploadUserCover.startTrans(new OnJsonProtocolResult(UserCoverBean.class) {
            @Override
            public void onResult(Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // These callbacks check isDetached() rather than isDestroy, so they still
                        // run after the view is destroyed as long as the fragment stays attached.
                        if (!isDetached()) {
                            UserCoverBean userCoverBean = (UserCoverBean) bean;
                            // Stores the cover value returned by the server. The updateUserInfo
                            // call below then draws it through one of the branches in
                            // updateLoginView.
                            UserInfoInstance.getInstance(App.app).saveUserCover(App.app, userCoverBean.uc);

                            TogetherCommon.showToast(HomeMineFragment.this.getActivity(), userCoverBean.msg, Toast.LENGTH_SHORT);
                            TogetherCommon.dimissProgres();
                            // The local picture file is deleted only after a successful upload;
                            // the exception path leaves it in place.
                            FileHelper.deleteFile(path);
                            updateUserInfo();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the progress dialog is dismissed and the error shown, and the
                        // stored cover stays as it was.
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(HomeMineFragment.this.getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an unfinished upload before anything else runs. removeCallbacksAndMessages(null)
        // then drops every runnable still queued on the handler, so none of them touches views
        // after destruction.
        if (null != uploadUserCover) {
            uploadUserCover.cancel();
            uploadUserCover = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Only the follow and fan tiles use this listener. Any other id falls through to the
        // default case and does nothing.
        switch (v.getId()){
            case R.id.user_lay_guanzhu:
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    // The follow tile opens the friend screen with type 1.
                    startActivity(new Intent(getActivity(),MyFridendActivity.class).putExtra("type", 1));
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
                break;
            case R.id.user_lay_fensi:
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    // The fan tile opens the same screen with type 2.
                    startActivity(new Intent(getActivity(),MyFridendActivity.class).putExtra("type", 2));
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Builds the settings screen, whose content depends on whether a user is logged in and, if so,
 * whether the account has a store. Logged-in users get a draft count, links to profile, drafts,
 * favourites and store or membership screens, and a logout button; everyone gets the Bluetooth and
 * push-voice switches, web pages for about, help and feedback, image cache clearing, and the
 * version label. Switch state is read from and written to App.app.helper. Cache clearing reports
 * back through the handler field, which refreshes the shown cache size. Logging out signs the user
 * out, broadcasts a LoginOutEvent on the default EventBus, sets result code 222 and closes the
 * screen.
 */
package com.ixtanix.together.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.new_ui.ShopManageActivity;
import com.ixtanix.together.new_ui.StoreInfoActivity;
import com.ixtanix.together.new_ui.UserCouponActivity;
import com.ixtanix.together.new_ui.VIPCardActivity;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.ImageCatchUtil;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.Utils;
import com.ixtanix.together.util.eventbus.LoginOutEvent;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    @ViewInject(id = R.id.basic_info)
    private LinearLayout lay_baseInfo;
    @ViewInject(id = R.id.draft)
    private LinearLayout lay_draft;
    @ViewInject(id = R.id.collect)
    private LinearLayout lay_collect;
    @ViewInject(id = R.id.my_vip_card)
    private RelativeLayout lay_vipCard;
    @ViewInject(id = R.id.my_coupon)
    private RelativeLayout lay_myCoupon;
    @ViewInject(id = R.id.store_edit)
    private RelativeLayout lay_store_edit;
    @ViewInject(id = R.id.my_jiameng)
    private RelativeLayout lay_jiameng;
    @ViewInject(id = R.id.store_setting)
    private RelativeLayout lay_store_setting;
    @ViewInject(id = R.id.lay_login_show)
    private LinearLayout lay_logig_show;


    @ViewInject(id = R.id.lay_simpleStore)
    private LinearLayout lay_simpleStore;
    @ViewInject(id = R.id.lay_simpleUser)
    private LinearLayout lay_simpleUser;


    @ViewInject(id = R.id.tv_draft_count)
    private TextView tv_draft_count;
    /**
     * Recipe drafts of the logged-in user, used here only to show how many there are.
     */
    private ArrayList<RecipeBean> drafts = new ArrayList<>();
    @ViewInject(id = R.id.switch_blueTooth)
    private Switch s_blutTooth;
    @ViewInject(id = R.id.switch_pushVoice)
    private Switch s_pushVoice;
    private RelativeLayout push_msg;

    @ViewInject(id = R.id.tv_showCacheSize)
    private TextView tv_showCacheSize;

    @ViewInject(id = R.id.tv_version)
    private TextView tv_version;

    private ImageView pushSwitch;
    private TextView login_out;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_setting);
        initView();
    }

    /**
     * Wires all views once; the logged-in state is read at creation, so logging in elsewhere does
     * not change this screen until it is created again.
     */
    private void initView() {
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            drafts = DraftRepository.getInstance(App.app).getRecipeDrafts();
            // A null or empty draft list shows the plain label; otherwise the count is appended,
            // e.g. three drafts give the label with 3 in brackets.
            if (drafts == null || drafts.isEmpty()) {
                tv_draft_count.setText("草稿箱");
            } else {
                tv_draft_count.setText("草稿箱（" + drafts.size() + "）");
            }
            lay_logig_show.setVisibility(View.VISIBLE);
            // A store value of 0 shows the plain-user section and hides the store section; any
            // other value does the reverse.
            if (UserInfoInstance.getInstance(App.app).getStore() == 0) {
                lay_simpleStore.setVisibility(View.GONE);
                lay_simpleUser.setVisibility(View.VISIBLE);

            } else {
                lay_simpleStore.setVisibility(View.VISIBLE);
                lay_simpleUser.setVisibility(View.GONE);
            }
            lay_baseInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the profile, draft and favourites entries check login again on click,
                    // falling back to the login prompt with the need-login text.
                    if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                        startActivity(new Intent(activityContext, EditUserActivity.class));
                    } else {
                        onLoginClick(getResources().getString(R.string.need_login));
                    }
                }
            });
            lay_draft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                        startActivity(new Intent(activityContext, MyDraftActivity.class));
                    } else {
                        onLoginClick(getResources().getString(R.string.need_login));
                    }
                }
            });
            lay_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                        startActivity(new Intent(activityContext, MyCollectActivity.class));
                    } else {
                        onLoginClick(getResources().getString(R.string.need_login));
                    }
                }
            });
            lay_store_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activityContext, ShopManageActivity.class));
                }
            });
            lay_jiameng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activityContext, MyOpenStoreActivity.class));
                }
            });
            lay_myCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activityContext, UserCouponActivity.class));
                }
            });
            lay_vipCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activityContext, VIPCardActivity.class));
                }
            });
            lay_store_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(activityContext, StoreInfoActivity.class));
                }
            });
        } else {//未登录
            lay_logig_show.setVisibility(View.GONE);
        }


        // Initial states are set before the listeners are attached, so restoring the saved value
        // does not trigger a write back to the helper.
        s_blutTooth.setChecked(App.app.helper.isOpenBluetooth());
        s_pushVoice.setChecked(App.app.helper.isPushVoice());
        s_blutTooth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.app.helper.setOpenBlueTooth(isChecked);
            }
        });
        s_pushVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.app.helper.setPushVoice(isChecked);
            }
        });


        push_msg = (RelativeLayout) findViewById(R.id.push_msg);
        findViewById(R.id.about_me).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                URLJumpHelper.jump(activityContext, "http://m.recipes.example/appinfo/aboutus", "");
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                URLJumpHelper.jump(activityContext, "http://m.recipes.example/appinfo/help", "");
            }
        });
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                URLJumpHelper.jump(activityContext, "http://m.recipes.example/appinfo/feedback", "");
            }
        });

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler field is already set here, because field initializers run at
                // construction, before onCreate calls initView.
                ImageCatchUtil.getInstance().clearImageDiskCache(handler);
            }
        });
        // Shows the current cache size as returned, converted to text by string concatenation.
        tv_showCacheSize.setText(ImageCatchUtil.getInstance().getCacheSize() + "");

        pushSwitch = (ImageView) findViewById(R.id.push_switch);

        login_out = (TextView) findViewById(R.id.login_out);
        // The logout button is visible only while logged in.
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            login_out.setVisibility(View.VISIBLE);
        } else {
            login_out.setVisibility(View.GONE);
        }
        login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout happens only after confirmation; the negative button just dismisses the
                // dialog.
                TogetherCommon.builder(activityContext).setMessage("确定要退出登录吗?")
                        .setTitle("提示")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Login is checked again so a user already signed out by the time
                                // of confirming does not trigger the event or the result.
                                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                                    onQuitClick();
                                    EventBus.getDefault().post(new LoginOutEvent()); // 退出登录成功
                                    // Result code 222 tells the calling screen that the user
                                    // logged out.
                                    setResult(222);
                                    finish();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        });

        tv_version.setText("V " + Utils.getVerCodeName(activityContext) + "(2017011401)");
    }

    /**
     * Receives the cache-clearing report; every message, whatever its content, re-reads the cache
     * size and shows the success toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tv_showCacheSize.setText(ImageCatchUtil.getInstance().getCacheSize() + "");
            TogetherCommon.showToast(activityContext, "缓存清理成功!", 0);
        }
    };

    /**
     * Signs the user out through the shared UserInfoInstance; callers post the logout event
     * afterwards.
     */
    private void onQuitClick() {
        UserInfoInstance.getInstance(App.app).logout();
    }
}

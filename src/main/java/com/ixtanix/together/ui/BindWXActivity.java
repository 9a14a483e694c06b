/*
 * Binds a WeChat user, passed in as the bean extra, to a phone account. The user picks a country
 * code, requests a text or voice verification code and taps next; submit checks both fields,
 * loginByPhone logs in with phone and code, and on success thirdPartLogin sends the WeChat profile
 * with the same phone. The bind result is saved as the current user, then the screen either
 * returns result 200 or opens the profile editor when the user has no tags. The phone goes out as
 * typed for +86, otherwise as code and number joined by a dash. Callbacks post UI work to handler
 * and skip it once isDestroy is set.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.CountryActivity;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.util.CountDownTimerUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.eventbus.LoginInEvent;
import com.ixtanix.together.widget.TimeButton;
import com.ixtanix.together.wxapi.WXUserBean;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class BindWXActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id= R.id.password)
    private EditText ed_code;//验证码
    @ViewInject(id= R.id.phone)
    private EditText ed_phone;//电话
    @ViewInject(id= R.id.get_code)
    private TimeButton timeButton;
    @ViewInject(id= R.id.phone_id)
    private TextView phone_id;
    /**
     * Each protocol field holds its request in flight so that a repeated call cancels the older
     * one first.
     */
    private Protocol thirdProtocol,loginByPhoneProtocol;
    private Protocol getVerifyCodeProtocol;

    private CountDownTimerUtils countDownTimerUtils;
    /**
     * Picks voice or text code; set by the button tapped and read again when the result arrives,
     * to choose the toast.
     */
    private boolean isGetVoiceCode = false;
    private TextView tv_voiceCode, tv_getVoiceCode;
    private LinearLayout lay_getVoideCode;
    private Handler handler = new Handler();

    private WXUserBean bean;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_bindwx);
        // thirdPartLogin reads unionid, sex, nickname and headimgurl from this profile.
        bean = (WXUserBean) getIntent().getSerializableExtra("bean");

        tv_getVoiceCode = (TextView) findViewById(R.id.tv_getVoiceCode);
        tv_voiceCode = (TextView) findViewById(R.id.tv_voiceCode);
        tv_getVoiceCode.setOnClickListener(this);
        lay_getVoideCode = (LinearLayout) findViewById(R.id.lay_getVoiceCode);

        countDownTimerUtils = new CountDownTimerUtils(tv_voiceCode, tv_getVoiceCode, 61000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
    }

    /**
     * Trims both fields and stops at the first empty one with a toast, so the phone is checked
     * before the code.
     */
    private boolean submit() {
        // validate
        String phone = ed_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
            return false;
        }

        String password = ed_code.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 100 is matched in onActivityResult to take the chosen country code.
            case R.id.lay_selectCountry:
                Intent i = new Intent(activityContext, CountryActivity.class);
                startActivityForResult(i, 100);
                break;
            case R.id.get_code: {
                // Text code: the flag is cleared before getCaptcha reads it. The tap starts the
                // button countdown, shows the voice-code row and starts its timer before the
                // request goes out.
                isGetVoiceCode = false;

                String phoneStr = ed_phone.getText().toString();
                if (TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                timeButton.start();
                lay_getVoideCode.setVisibility(View.VISIBLE);
                countDownTimerUtils.start();

                if (phone_id.getText().toString().equals("+86")) {
                    getCaptcha(phoneStr);
                } else {
                    // Other countries send the code without its plus and a dash, so +852 and
                    // 12345678 become 852-12345678.
                    getCaptcha(phone_id.getText().toString().replace("+", "") + "-" + phoneStr);
                }

            }
            break;
            case R.id.tv_getVoiceCode:
                // Voice code follows the same path with the flag set, so getCaptcha asks for type
                // 2 instead of 1.
                isGetVoiceCode = true;

                String phoneStr = ed_phone.getText().toString();

                if (TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                timeButton.start();
                lay_getVoideCode.setVisibility(View.VISIBLE);
                countDownTimerUtils.start();
                if (phone_id.getText().toString().equals("+86")) {
                    getCaptcha(phoneStr);
                } else {
                    getCaptcha(phone_id.getText().toString().replace("+", "") + "-" + phoneStr);
                }
                break;
            case R.id.btn_next:
                // Next logs in with the same phone format as the code request; the WeChat bind
                // starts only after that login succeeds.
                if (submit()) {
                    if (phone_id.getText().toString().equals("+86")) {
                        loginByPhone(ed_phone.getText().toString(), ed_code.getText().toString());
                    } else {
                        loginByPhone(phone_id.getText().toString().replace("+", "") + "-" + ed_phone.getText().toString(),
                                ed_code.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result 120 from request 100 updates the code; the returned id has no plus, so "86"
        // is shown as +86.
        if (requestCode == 100 && resultCode == 120) {
            String id = data.getStringExtra("id");
            phone_id.setText("+" + id);
        }
    }
    protected void getCaptcha(String phoneContent) {

        TogetherCommon.showProgress(activityContext);
        // The progress shown above stays up until one of the callbacks dismisses it.
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }
        // Type 2 is requested for the voice call and 1 for the text message.
        if (isGetVoiceCode) {
            getVerifyCodeProtocol = DamaiWebAPI.getBindCode(App.app, phoneContent, "2");
        } else {
            getVerifyCodeProtocol = DamaiWebAPI.getBindCode(App.app, phoneContent, "1");
        }

        getVerifyCodeProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is shown once the activity is destroyed.
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        final DamaiBaseBean bean = (DamaiBaseBean) o;
                        // The voice case shows a fixed notice that a call is coming; the text case
                        // shows the server's msg.
                        if (isGetVoiceCode) {
                            TogetherCommon.showToast(activityContext, "即将拨打您的电话，请注意接听！", Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        // WebAPIException messages are shown as they are; any other failure shows
                        // the IOExceptionPoint string.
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
    private void thirdPartLogin() {
        if (thirdProtocol != null) {
            thirdProtocol.cancel();
            thirdProtocol = null;
        }
        // Formats the phone the same way as the login, so the bind uses the number that just
        // logged in.
        String bindPhone = phone_id.getText().toString().equals("+86") ? ed_phone.getText().toString()
                : phone_id.getText().toString().replace("+", "") + "-" + ed_phone.getText().toString();
        thirdProtocol = DamaiWebAPI.oauthbind(App.app, bean.unionid, "1", bean.sex, bean.nickname, bean.headimgurl, bindPhone);
        thirdProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(Bean o) {
                final UserDetailBean bean = (UserDetailBean) o;
                // Saving the user, the toast and the LoginInEvent happen before the isDestroy
                // check, so they run even if the screen has closed.
                UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, bean);
                TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new LoginInEvent());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        try {
                            // This dismisses the progress that loginByPhone showed, since the
                            // login success path leaves it up.
                            TogetherCommon.dimissProgres();
                            // Users with saved tags return 200 to the caller; users with none go
                            // to EditUserActivity first, and the screen finishes in both cases.
                            if (UserInfoInstance.getInstance(App.app).getTags().size() != 0) {
                                setResult(200);
                                finish();
                            } else {
                                startActivity(new Intent(BindWXActivity.this, EditUserActivity.class)
                                        .putExtra("isWebView", false));
                                finish();
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });

            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    private void loginByPhone(final String phone, String password) {
        TogetherCommon.showProgress(activityContext);
        if (loginByPhoneProtocol != null) {
            loginByPhoneProtocol.cancel();
            loginByPhoneProtocol = null;
        }
        Logger.d("log", phone);
        loginByPhoneProtocol = DamaiWebAPI.loginByPhone(App.app, phone, password);
        loginByPhoneProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                try {
                    UserDetailBean bean = (UserDetailBean) o;
                    // The saved phone is the formatted one, with code and dash for other
                    // countries; a failure here is logged and the flow still continues.
                    UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, bean);
                    UserInfoInstance.getInstance(App.app).saveUserPhoneNumber(App.app, phone);
                } catch (Exception e) {
                    Logger.w(e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            UserDetailBean bean = (UserDetailBean) o;
                            // The push alias becomes the user id; the empty callback ignores the
                            // outcome.
                            JPushInterface.setAlias(activityContext, bean.id, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {

                                }
                            });
                            EventBus.getDefault().post(new LoginInEvent());
                            // The WeChat bind runs only after this login, and its callbacks handle
                            // the remaining progress and navigation.
                            thirdPartLogin();
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });

            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            // A failed login dismisses the progress and shows the error; no bind
                            // is attempted.
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        } catch (Exception e1) {
                            Logger.w(e1);

                        }
                    }
                });
            }
        });
    }
}

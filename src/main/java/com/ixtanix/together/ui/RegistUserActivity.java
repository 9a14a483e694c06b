/*
 * Registration screen that collects phone number, nickname, password and verification code, asks
 * for a code through getCaptcha and submits the sign-up through registUser. Both network calls
 * cancel any previous request of the same kind and show a progress dialog. They hand their results
 * to the main thread through the shared Handler, where the isDestroy flag keeps them away from a
 * finished activity. A successful sign-up stores the returned user detail in UserInfoInstance,
 * posts a LoginTypeEvent on the EventBus and closes the screen. initView wires clear buttons that
 * show while their field has text, plus a tappable agreement link.
 */
package com.ixtanix.together.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.Tools;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.eventbus.LoginTypeEvent;
import com.ixtanix.together.widget.praisewidget.SpannableStringBuilderAllVer;
import com.ixtanix.user.UserInfoInstance;

import org.greenrobot.eventbus.EventBus;

public class RegistUserActivity  extends BaseActivity{

    private EditText phoneNumber;
    private EditText userNick;
    private EditText password;
    private EditText verifyCode;
    /**
     * Separate handles let a code request and a sign-up run independently, and each can be
     * cancelled on a repeat or in onDestroy.
     */
    private Protocol getVerifyCodeProtocol;
    private Protocol registUserProtocol;
    /**
     * Created when the activity is constructed on the main thread, so every posted Runnable runs
     * there.
     */
    private Handler handler = new Handler();
    private View clearNick;
    private View clearPhone;
    private View clearPwd;
    /**
     * Used both as the URLSpan target and as the address handed to URLJumpHelper.
     */
    private final static String USER_AGREEMENT = "http://m.app.example/platapp/agreement";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_regist_user);
        initView();
    }

    /**
     * Expects trimmed values and a password already passed through Tools.MD5encode by the caller.
     */
    private void registUser(String userMobile, String userName, String userPwd, String Captcha) {
        TogetherCommon.showProgress(activityContext);
        if (registUserProtocol != null) {
            registUserProtocol.cancel();
            registUserProtocol = null;
        }

        registUserProtocol = DamaiWebAPI.userSingUp(App.app, userMobile, userName, userPwd, Captcha);
        registUserProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {

            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                TogetherCommon.dimissProgres();
                                UserDetailBean userDetailBean = (UserDetailBean) bean;
                                // The user is saved before the event is posted, so receivers of
                                // LoginTypeEvent can already read the saved user.
                                UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, userDetailBean);
                                TogetherCommon.showToast(activityContext, userDetailBean.msg, 0);
                                EventBus.getDefault().post(new LoginTypeEvent("login_by_phone"));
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
                        try {
                            if (!isDestroy) {
                                TogetherCommon.dimissProgres();
                                // A WebAPIException's own message is shown as is; any other
                                // exception gets the generic IOExceptionPoint string.
                                if (e instanceof WebAPIException) {
                                    Toast.makeText(activityContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Resources.NotFoundException e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks phone, nickname, password and code in that order; the first field that is empty after
     * trimming shows a toast and returns false, so whitespace-only input counts as empty.
     */
    private boolean canRegist() {
        boolean canRegist = false;
        if (TextUtils.isEmpty(phoneNumber.getEditableText().toString().trim())) {
            Toast.makeText(activityContext, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userNick.getEditableText().toString().trim())) {
            Toast.makeText(activityContext, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password.getEditableText().toString().trim())) {
            Toast.makeText(activityContext, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(verifyCode.getEditableText().toString().trim())) {
            Toast.makeText(activityContext, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else {
            canRegist = true;
        }

        return canRegist;
    }

    /**
     * The server's message is toasted whether or not a code was sent; nothing here blocks repeated
     * taps beyond cancelling the earlier request.
     */
    protected void getCaptcha(String userMobile) {
        TogetherCommon.showProgress(activityContext);
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }

        getVerifyCodeProtocol = DamaiWebAPI.singUpVerifyCode(App.app, userMobile);
        getVerifyCodeProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean resultObj = (DamaiBaseBean) bean;
                            TogetherCommon.showToast(activityContext, resultObj.msg, 0);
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
                            if (e instanceof WebAPIException) {
                                TogetherCommon.showToast(activityContext, e.getMessage(), 0);
                            } else {
                                TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), 0);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }
        if (registUserProtocol != null) {
            registUserProtocol.cancel();
            registUserProtocol = null;
        }
        // Clears queued Runnables so a late result cannot show toasts or finish an already
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        clearNick = findViewById(R.id.clear_nick);
        clearNick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                userNick.setText("");
            }
        });
        clearPhone = findViewById(R.id.clear_phone);
        clearPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNumber.setText("");
            }
        });
        clearPwd = findViewById(R.id.clear_password);
        clearPwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                password.setText("");
            }
        });
        // The clear listeners above refer to the EditTexts assigned below, which is fine because
        // they only run on a click after initView returns.
        phoneNumber = (EditText) findViewById(R.id.phone_number);
        phoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has at least one character; its
                // initial visibility comes from the layout.
                if (s.toString().length() > 0) {
                    clearPhone.setVisibility(View.VISIBLE);
                } else {
                    clearPhone.setVisibility(View.GONE);
                }
            }
        });
        userNick = (EditText) findViewById(R.id.user_nick);
        userNick.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearNick.setVisibility(View.VISIBLE);
                } else {
                    clearNick.setVisibility(View.GONE);
                }
            }
        });
        password = (EditText) findViewById(R.id.password);
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    clearPwd.setVisibility(View.VISIBLE);
                } else {
                    clearPwd.setVisibility(View.GONE);
                }
            }
        });
        verifyCode = (EditText) findViewById(R.id.verify_code);
        findViewById(R.id.get_verify).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the phone number is required for a code; the other fields are checked only
                // at registration.
                if (TextUtils.isEmpty(phoneNumber.getEditableText().toString().trim())) {
                    Toast.makeText(activityContext, "请输入手机号", Toast.LENGTH_LONG).show();
                } else {
                    getCaptcha(phoneNumber.getEditableText().toString().trim());
                }
            }
        });
        findViewById(R.id.regist).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canRegist()) {
                    // Every value is trimmed, and the password is also passed through
                    // Tools.MD5encode before it is sent.
                    registUser(phoneNumber.getEditableText().toString().trim(), userNick.getEditableText().toString().trim(), Tools.MD5encode(password.getEditableText().toString().trim()), verifyCode.getEditableText().toString().trim());
                }
            }
        });
        String agree = "我已同意";
        SpannableStringBuilderAllVer builder = new SpannableStringBuilderAllVer();
        builder.append(agree);
        builder.append("注册协议", new URLSpan(USER_AGREEMENT) {

            @Override
            public void onClick(View widget) {
                URLJumpHelper.jump(activityContext, USER_AGREEMENT, "");
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span starts at agree.length(), so it covers only the appended link text, e.g.
        // characters 4 to 8 for a 4-character prefix and 4-character link.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_e25251)), agree.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView aggrement = (TextView) findViewById(R.id.user_agreement);
        aggrement.setText(builder);
        // LinkMovementMethod is needed for URLSpan clicks to fire; the overridden onClick routes
        // the tap through URLJumpHelper instead of the default URL handling.
        aggrement.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

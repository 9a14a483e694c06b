/*
 * Runs the login screen, which signs a user in with a phone number and verification code or
 * through WeChat OAuth, then sends them on to finish setting up their profile. A phone login goes
 * from loginByPhone to saving the user; if the profile still lacks a name it goes on to
 * getAppConfigCity and setUserCity, which opens EditUserActivity. A WeChat login starts in
 * loginByWeixin and resumes when a LoginTypeEvent arrives, then runs requestWXAccessToken,
 * requestWXUserInfo and thirdPartLogin in turn. Each request is kept in a Protocol field that is
 * cancelled before it is sent again and in onDestroy. Every callback posts its UI work through
 * handler and checks isDestroy first.
 */
package com.ixtanix.together.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OkHttp;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Param;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CitysBean;
import com.ixtanix.together.bean.LoginTextBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.CountryActivity;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.respository.HomeCitysRepository;
import com.ixtanix.together.util.CountDownTimerUtils;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.eventbus.LoginInEvent;
import com.ixtanix.together.util.eventbus.LoginTypeEvent;
import com.ixtanix.together.widget.TimeButton;
import com.ixtanix.together.wxapi.WXHelper;
import com.ixtanix.together.wxapi.WXOAuthBean;
import com.ixtanix.together.wxapi.WXUserBean;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built when the activity is constructed, so it is bound to the main looper. Each network
     * callback posts its UI work here, and onDestroy clears the queue so no queued runnable runs
     * after teardown.
     */
    private Handler handler = new Handler();
    private ImageView bottom_img;
    private TextView descripe;
    /**
     * Read from the "webview" extra. After a login that needs no further setup, it makes the
     * screen send the web-view jump broadcast. It is also forwarded to EditUserActivity as the
     * "isWebView" extra.
     */
    private boolean isWebViewCall = false;
    private boolean isTheardLogin = false;
    /**
     * First holds the city list cached by HomeCitysRepository, whose version v is sent with the
     * config request. It is then replaced by the server's CitysBean.
     */
    private CitysBean bean;
    private TextView tv_getVoiceCode;
    private TextView tv_voiceCode;
    private TimeButton timeButton;
    private TimeButton btn_getCode;
    private String TAG = LoginActivity.class.getSimpleName();
    @ViewInject(id = R.id.lay_selectCountry)
    private RelativeLayout lay_country;


    /**
     * The EventBus registration here must stay in place while a WeChat auth is pending, because
     * the authorization code only reaches this screen through onEventMainThread. onDestroy
     * unregisters it.
     */
    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_login);
        EventBus.getDefault().register(this);
        isWebViewCall = getIntent().getBooleanExtra("webview", false);

        initView();
        getLoginText();
    }

    /**
     * Shared by both code buttons and restarted on each request. It runs 61000 ms in 1000 ms
     * ticks, so it ticks about 61 times before onFinish. onDestroy cancels it.
     */
    private CountDownTimerUtils countDownTimerUtils;
    private LinearLayout lay_getVoideCode;
    /**
     * Set by onClick just before getCaptcha. It picks the code type sent to the server: "2" when
     * true, "1" when false.
     */
    private boolean isGetVoiceCode = false;

    private void initView() {
        bottom_img = (ImageView) findViewById(R.id.bottom_img);
        tv_getVoiceCode = (TextView) findViewById(R.id.tv_getVoiceCode);
        tv_voiceCode = (TextView) findViewById(R.id.tv_voiceCode);
        tv_getVoiceCode.setOnClickListener(this);
        lay_getVoideCode = (LinearLayout) findViewById(R.id.lay_getVoiceCode);
        timeButton = (TimeButton) findViewById(R.id.get_code);
        // 初始化时间工具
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

        //获取屏幕的宽
         WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        //获得屏幕宽度
        double width = wm.getDefaultDisplay().getWidth();
        // Keeps the bottom image at a 750:322 aspect ratio across the full screen width. For
        // example, a width of 1080 gives 1080 / 750 * 322 = 463.68, which is cast down to 463
        // pixels below.
        double height=width/750*322;
        System.out.println("width=========="+width);
        System.out.println("height=========="+height);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)width,(int)height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//父控件底部
        bottom_img.setLayoutParams(lp);
        userPhoto = (ImageView) findViewById(R.id.user_photo);
        descripe = (TextView) findViewById(R.id.descripe);
        phone = (EditText) findViewById(R.id.phone);
        // Prefills the phone field with the number saved by the last successful phone login.
        phone.setText(UserInfoInstance.getInstance(App.app).getPn());
        password = (EditText) findViewById(R.id.password);
        // Only proceeds when submit() finds both fields non-empty. For "+86" the bare trimmed
        // number is sent; otherwise the country code without "+" is joined to it with a hyphen, so
        // "+852" and "12345678" become "852-12345678".
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submit()) {
                    if (phone_id.getText().toString().equals("+86")) {
                        loginByPhone(phone.getText().toString().trim(), password.getText().toString().trim());
                    } else {
                        loginByPhone(phone_id.getText().toString().replace("+", "") + "-" + phone.getText().toString().trim(), password.getText().toString().trim());
                    }
                }

            }
        });
        findViewById(R.id.login_wx)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginByWeixin();
                    }
                });
        findViewById(R.id.rigist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        activityContext, RegistUserActivity.class));
            }
        });
        findViewById(R.id.forget_passord).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        activityContext, ForgetPasswordActivity.class));
            }
        });
    }

    @ViewInject(id = R.id.phone_id)
    private TextView phone_id;
    private EditText phone, password;
    private Protocol loginByPhoneProtocol, getLoginTextProtocol;

    /**
     * Shows a progress dialog and cancels any login still in flight, so only one login response
     * can act on the screen. The phone argument is the combined country-code form and is saved as
     * the user's phone number on success.
     */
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
                    // Saving runs on the callback's thread, before the UI step is posted. A
                    // failure here is only logged, and the posted step still runs with the same
                    // bean.
                    final UserDetailBean bean = (UserDetailBean) o;
                    UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, bean);
                    UserInfoInstance.getInstance(App.app).saveUserPhoneNumber(App.app, phone);
                } catch (Exception e) {
                    Logger.w(e);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                UserDetailBean bean = (UserDetailBean) o;
                                // Registers the user id as the push alias for this device; the
                                // result callback is ignored.
                                JPushInterface.setAlias(activityContext, bean.id, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {

                                    }
                                });
                                TogetherCommon.dimissProgres();
                                TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                                // Broadcasts the login to other subscribers before this screen
                                // decides where to go.
                                EventBus.getDefault().post(new LoginInEvent());
                                // A non-empty getN value in the saved user info ends the flow
                                // here. Otherwise the user still needs a city and profile, so the
                                // city lookup runs and eventually opens EditUserActivity.
                                if (!StringUtils.isEmpty(UserInfoInstance.getInstance(App.app).getN())) {
                                    if (isWebViewCall) {
                                        // Lets a listening web view continue once login completes.
                                        // It is sent only when the screen was opened with the
                                        // "webview" flag.
                                        Intent msgIntent = new Intent("com.ddtapp.together.webview.jump");
                                        sendBroadcast(msgIntent);
                                        finish();
                                    } else {
                                        finish();
                                    }
                                } else {
                                    getCitys();
                                }
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                // Failures only close the progress dialog and show the exception toast, leaving
                // the user on this screen to retry.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                TogetherCommon.dimissProgres();
                                TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }


    /******************************************
     * 获取所有的城市信息
     *****************************************/
    private Protocol getAppConfigProtocol;

    private void getCitys() {
        getAppConfigCity();
    }


    /**
     * 获取所有的城市信息
     */
    private void getAppConfigCity() {
        // Sends the cached config version, or "0" when nothing is cached, under the "scsv" key.
        // Presumably the server uses this to decide whether to return a fresh list.
        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }
         bean = HomeCitysRepository.getInstance(App.app).getCitys();
        String nv;
        if (bean == null) {
            nv = "0";
        } else {
            nv = bean.v;
        }
        getAppConfigProtocol = TogetherWebAPI.geAppConfig(App.app, "scsv", nv);
        getAppConfigProtocol.startTrans(new OnJsonProtocolResult(CitysBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) return;
                        // The response replaces the field. It is cached only when it carries a
                        // selectedCitysBean, so a response without one keeps the old cache.
                        bean = (CitysBean) o;
                        if (bean != null) {
                            if (bean.selectedCitysBean != null) {
                                HomeCitysRepository.getInstance(App.app).saveCitys(bean);
                            }
                            // The located city name comes from LocationMgr's cache. It is empty
                            // when there is no cached location, which skips the search below.
                            LocationMgr.LocationCacheBean located = LocationMgr.getInstance().getChche();
                            String name = located == null ? "" : located.name;
                            if (!StringUtils.isEmpty(name) && bean.selectedCitysBean != null) {
                                Logger.d("name", name);
                                boolean isGet = false;
                                // Scans each group in scs and each city in the group's cs for an
                                // exact match on name n. The first match is sent to setUserCity,
                                // and the return ends the runnable so the fallback below is
                                // skipped.
                                for (int i = 0; i < bean.selectedCitysBean.scs.size(); i++) {
                                    for (int j = 0; j < bean.selectedCitysBean.scs.get(i).cs.size(); j++) {
                                        if (name.equals(bean.selectedCitysBean.scs.get(i).cs.get(j).n)) {
                                            setUserCity(bean.selectedCitysBean.scs.get(i).cs.get(j));
                                            return;
                                        }
                                    }
                                }
                                // When no listed city matches the located name, the city id and
                                // name stored by LocalCityHelper are used instead.
                                if (!isGet) {
                                    CityBean bean = new CityBean();
                                    bean.cid = LocalCityHelper.getLocalCityId(App.app);
                                    bean.n = LocalCityHelper.getLocalCityName(App.app);
                                    setUserCity(bean);
                                }
                            } else {
                                // Takes the same local fallback when there is no located name or
                                // the response has no city list.
                                CityBean bean = new CityBean();
                                bean.cid = LocalCityHelper.getLocalCityId(App.app);
                                bean.n = LocalCityHelper.getLocalCityName(App.app);
                                setUserCity(bean);
                            }
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                // A failed config request still continues the setup, using the locally stored
                // city.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) return;
                        CityBean bean = new CityBean();
                        bean.cid = LocalCityHelper.getLocalCityId(App.app);
                        bean.n = LocalCityHelper.getLocalCityName(App.app);
                        setUserCity(bean);
                    }
                });
            }
        });
    }

    private Protocol setCityProtocol;

    /**
     * Sends the chosen city id, then always moves on to EditUserActivity and closes this screen.
     * Only a successful response saves the city name n into the user info; a failure opens the
     * next screen without saving it.
     */
    private void setUserCity(final CityBean bean) {
        TogetherCommon.showProgress(activityContext);
        if (setCityProtocol != null) {
            setCityProtocol.cancel();
            setCityProtocol = null;
        }
        setCityProtocol = DamaiWebAPI.setCity(App.app, bean.cid);
        setCityProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            DamaiBaseBean bean1 = (DamaiBaseBean) o;
                            TogetherCommon.dimissProgres();
                            UserInfoInstance.getInstance(App.app).saveUserCityName(App.app, bean.n);
                            startActivity(new Intent(LoginActivity.this, EditUserActivity.class).putExtra("isWebView", isWebViewCall));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            startActivity(new Intent(LoginActivity.this, EditUserActivity.class).putExtra("isWebView", isWebViewCall));
                            finish();
                        }
                    }
                });
            }
        });
    }


    private ImageView userPhoto;

    private Protocol getVerifyCodeProtocol;

    /**
     * Checks the trimmed phone and second field only for emptiness. The toast for an empty second
     * field asks for a verification code.
     */
    private boolean submit() {
        // validate
        String phoneS = phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneS)) {
            Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
            return false;
        }

        String passwordS = password.getText().toString().trim();
        if (TextUtils.isEmpty(passwordS)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }

        // validate end
        return true;
    }

    /**
     * Type "login_by_phone" closes this screen. Type "login_by_weixin" starts the token exchange
     * with the code from the auth response. Any exception, such as a null type, is caught and
     * logged.
     */
    @Subscribe
    public void onEventMainThread(final LoginTypeEvent event) {
        if (!isDestroy) {
            try {
                if (event.getLoginType().equals("login_by_phone")) {
                    finish();
                }
                if (event.getLoginType().equals("login_by_weixin")) {
                    requestWXAccessToken(event.getAuthResp().code);
                }
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * Exchanges the WeChat authorization code for an access token by calling the public OAuth
     * endpoint with the app id and credentials from WXHelper. The callback supplies no request
     * body and no headers. The progress dialog shown here stays up through the user-info and
     * third-party login steps until one of them dismisses it.
     */
    private void requestWXAccessToken(String code) {
        TogetherCommon.showProgress(activityContext);
        String temp = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        final String url = String.format(temp, WXHelper.getAppID(App.app), WXHelper.getSecret(App.app), code);
        OkHttp okHttp = new OkHttp(new com.ixtanix.core.net.Callback() {

            // One buffer per request. It collects the response chunks in arrival order, so
            // onFinished can decode the whole body.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            @Override
            public RequestBody getRequestBody() {
                return null;
            }

            @Override
            public Context getContext() {
                return App.app;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onConnect() {

            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showToast(activityContext, "授权失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onProgress(byte[] data, int progress) {
                try {
                    baos.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                try {
                    // Decodes the collected body as UTF-8 JSON. It passes the token and openid to
                    // the user-info request. A parse failure goes to onException, which shows the
                    // authorization-failed toast.
                    String string = new String(baos.toByteArray(), "utf-8");
                    final JSONObject jsonObject = new JSONObject(string);
                    WXOAuthBean bean = new WXOAuthBean();
                    bean.onParseJson(jsonObject);
                    requestWXUserInfo(bean.access_token, bean.openid, bean.expires_in);
                } catch (Exception e) {
                    e.printStackTrace();
                    onException(e);
                }
            }

            @Override
            public void onShutdown() {

            }

            @Override
            public Param getHeader() {
                return null;
            }

            @Override
            public void onWrite(OutputStream outputStream) {

            }
        });
        okHttp.start();
    }

    /**
     * Fetches the WeChat profile with the access token and openid. Its callback mirrors
     * requestWXAccessToken: chunks are buffered and parsed when the response finishes.
     */
    private void requestWXUserInfo(String access_token, String openid, String expires_in) {
        String temp = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
        final String url = String.format(temp, access_token, openid);
        OkHttp okHttp = new OkHttp(new com.ixtanix.core.net.Callback() {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            @Override
            public RequestBody getRequestBody() {
                return null;
            }

            @Override
            public Context getContext() {
                return App.app;
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onConnect() {

            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showToast(activityContext, "授权失败", Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            public void onProgress(byte[] data, int progress) {
                try {
                    baos.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                try {
                    String string = new String(baos.toByteArray(), "utf-8");
                    final JSONObject jsonObject = new JSONObject(string);
                    final WXUserBean bean = new WXUserBean();
                    bean.onParseJson(jsonObject);
                    // A non-empty error code in the body is treated as a failure by raising a
                    // plain IOException through onException.
                    if (!TextUtils.isEmpty(bean.errocode)) {
                        onException(new IOException());
                    } else {
                        // The unionid identifies the account to the server, and WX_OPEN_PART marks
                        // the login as a WeChat login. The whole WXUserBean is passed along so a
                        // failed login can hand it to the binding screen.
                        thirdPartLogin(bean.unionid, WX_OPEN_PART, bean.nickname, bean.sex, bean.headimgurl,
                           bean);
                    }
                } catch (Exception e) {
                    Logger.w(e);
                    onException(e);
                }
            }

            @Override
            public void onShutdown() {

            }

            @Override
            public Param getHeader() {
                return null;
            }

            @Override
            public void onWrite(OutputStream outputStream) {

            }
        });
        okHttp.start();
    }

    /**
     * Platform code sent to thirdLogin as the string "1".
     */
    private static final int WX_OPEN_PART = 1;
    private Protocol thirdProtocol;

    /**
     * Logs in to the app's server with the WeChat identity and cancels any earlier third-party
     * request first. Success saves the user; failure sends the user to bind the WeChat account
     * instead.
     */
    private void thirdPartLogin(final String unionid, final int openPart, final String nickname, final String sex, final String headimgurl, final WXUserBean bean) {
        if (thirdProtocol != null) {
            thirdProtocol.cancel();
            thirdProtocol = null;
        }
        thirdProtocol = DamaiWebAPI.thirdLogin(App.app, unionid, openPart + "", sex, nickname, headimgurl);
        thirdProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            try {
                                TogetherCommon.dimissProgres();
                                UserDetailBean bean = (UserDetailBean) o;
                                UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, bean);
                                TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                                EventBus.getDefault().post(new LoginInEvent());
                                // A user who already has tags is done, and the flow ends like the
                                // phone login. A user with no tags is sent to EditUserActivity to
                                // complete the profile.
                                if (UserInfoInstance.getInstance(App.app).getTags().size() != 0) {
                                    if (isWebViewCall) {
                                        Intent msgIntent = new Intent("com.ddtapp.together.webview.jump");
                                        sendBroadcast(msgIntent);
                                        finish();
                                    } else {
                                        finish();
                                    }
                                } else {

                                    startActivity(new Intent(LoginActivity.this, EditUserActivity.class).putExtra("isWebView", isWebViewCall));
                                    finish();
                                }
                            } catch (Exception e) {
                                Logger.w(e);
                            }
                        }

                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                // Any error from the server, not just one about an unbound account, shows its
                // toast and then leads to the binding screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                            toBindWeiXin(bean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the WeChat profile to BindWXActivity as the "bean" extra and closes this screen.
     * Passing it as an extra requires WXUserBean to be Serializable or Parcelable.
     */
    private void toBindWeiXin(WXUserBean bean) {
        startActivity(new Intent(this, BindWXActivity.class).putExtra("bean", bean));
        finish();
    }


    /**
     * Cancels every outstanding request and the countdown, then drops queued runnables so no UI
     * step runs on a destroyed screen. It also sets App.isFirstLogin to true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (thirdProtocol != null) {
            thirdProtocol.cancel();
            thirdProtocol = null;
        }
        if (loginByPhoneProtocol != null) {
            loginByPhoneProtocol.cancel();
            loginByPhoneProtocol = null;
        }
        if (getLoginTextProtocol != null) {
            getLoginTextProtocol.cancel();
            getLoginTextProtocol = null;
        }
        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }
        if (setCityProtocol != null) {
            setCityProtocol.cancel();
            setCityProtocol = null;
        }
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        App.isFirstLogin = true;
    }

    /**
     * Replaces the descripe text only when the server returns a non-empty t. A failure is ignored,
     * so the layout's own text stays.
     */
    private void getLoginText() {
        if (getLoginTextProtocol != null) {
            getLoginTextProtocol.cancel();
            getLoginTextProtocol = null;
        }
        getLoginTextProtocol = TogetherWebAPI.getLoginText(App.app);
        getLoginTextProtocol.startTrans(new OnJsonProtocolResult(LoginTextBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginTextBean bean = (LoginTextBean) o;
                        if (!TextUtils.isEmpty(bean.t)) {
                            descripe.setText(bean.t);
                        }
                    }
                });
            }
            @Override
            public void onException(Exception e) {
            }
        });
    }

    /**
     * Both code cases reject an empty phone field, start the button and voice countdowns, reveal
     * the voice-code row, and build the number the same way as the login button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 100 is matched in onActivityResult to fill the country code.
            case R.id.lay_selectCountry:
                startActivityForResult(new Intent(activityContext, CountryActivity.class), 100);
                break;
            // Requests a text code, so isGetVoiceCode is cleared before getCaptcha reads it.
            case R.id.get_code:
                isGetVoiceCode = false;
                String phoneStr = phone.getText().toString();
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
            // Requests a voice code; the flag set here makes getCaptcha send type "2".
            case R.id.tv_getVoiceCode:
                isGetVoiceCode = true;
                String phoneStr1 = phone.getText().toString();
                if (TextUtils.isEmpty(phoneStr1)) {
                    Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                timeButton.start();
                lay_getVoideCode.setVisibility(View.VISIBLE);
                countDownTimerUtils.start();
                if (phone_id.getText().toString().equals("+86")) {
                    getCaptcha(phoneStr1);
                } else {
                    getCaptcha(phone_id.getText().toString().replace("+", "") + "-" + phoneStr1);
                }
                break;
        }
    }

    /**
     * Cancels any pending code request so only the latest one can update the screen. A
     * WebAPIException shows its own message, while any other error shows the generic
     * IOExceptionPoint string.
     */
    protected void getCaptcha(final String phoneContent) {
        TogetherCommon.showProgress(activityContext);
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }
        if (isGetVoiceCode) {
            getVerifyCodeProtocol = DamaiWebAPI.getLoginCode(App.app, phoneContent, "2");
        } else {
            getVerifyCodeProtocol = DamaiWebAPI.getLoginCode(App.app, phoneContent, "1");
        }
        getVerifyCodeProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean bean = (DamaiBaseBean) o;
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
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            if (e instanceof WebAPIException) {
                                TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                TogetherCommon.showToast(activityContext,
                                        getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the country picker's result code 120. The "id" extra gets a "+" prefix, so
        // "852" becomes "+852", and the login and code paths strip that "+" again when they build
        // the number.
        if (requestCode == 100 && resultCode == 120) {
            String id = data.getStringExtra("id");
            phone_id.setText("+" + id);
        }
    }

    /**
     * Asks the WeChat app for authorization with the "snsapi_userinfo" scope. No result returns
     * here; the flow only continues when a LoginTypeEvent of type "login_by_weixin" is delivered
     * to onEventMainThread.
     */
    private void loginByWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        IWXAPI api = WXAPIFactory.createWXAPI(App.app, WXHelper.getAppID(App.app));
        api.sendReq(req);
    }
}

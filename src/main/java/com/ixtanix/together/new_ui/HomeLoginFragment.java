/*
 * Runs the home screen's login panel: phone-number-plus-code login, WeChat OAuth login, and a
 * first-time city setup after a phone login. Clicks are checked and turned into Protocol requests
 * built by DamaiWebAPI and TogetherWebAPI, whose results are posted through one Handler before
 * views change, mostly behind the inherited isDestroy flag. WeChat login spans several steps:
 * loginByWeixin sends the auth request, an EventBus LoginTypeEvent brings back the code, and two
 * chained OkHttp calls turn it into a token and a profile before thirdPartLogin signs in with the
 * server. Each Protocol field holds the one in-flight request of its kind and is cancelled before
 * a replacement starts. Successful logins save the user through UserInfoInstance, post
 * LoginInEvent and ask the HomeActivity host to refresh.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.ixtanix.core.net.Callback;
import com.ixtanix.core.net.OkHttp;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Param;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CitysBean;
import com.ixtanix.together.bean.LoginTextBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.HomeCitysRepository;
import com.ixtanix.together.ui.BindWXActivity;
import com.ixtanix.together.ui.ForgetPasswordActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.ui.RegistUserActivity;
import com.ixtanix.together.ui.SettingActivity;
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
 * Expects to be hosted by HomeActivity, because the login success paths cast getActivity() to it
 * to call refreshHomeMine.
 */
public class HomeLoginFragment extends BaseFragment {

    private ImageView userPhoto;
    private TextView phone_id;
    private RelativeLayout lay_country;
    private EditText phone;
    private EditText password;
    private TextView descripe;
    private InputMethodManager imm;
    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the fragment. Network callbacks post Runnables here so that view updates run on that thread
     * rather than on whatever thread delivers the callback.
     */
    private Handler handler = new Handler();
    /**
     * Forwarded as the isWebView extra to RecommendActivity and EditUserActivity. When it is true
     * and getN() is non-empty, a phone login also sends the webview jump broadcast.
     */
    private boolean isWebViewCall = false;
    private boolean isTheardLogin = false;//进行微信授权登录
    /**
     * Sent to DamaiWebAPI.thirdLogin as the string "1" through openPart + "".
     */
    private final static int WX_OPEN_PART = 1;
    private String TAG = LoginActivity.class.getSimpleName();
    private View rootView;

    private Protocol getAppConfigProtocol;
    /**
     * City list cache. It is loaded from HomeCitysRepository in getAppConfigCity and replaced only
     * when a response carries selectedCitysBean.
     */
    private CitysBean bean;
    private Protocol setCityProtocol;
    private CountDownTimerUtils countDownTimerUtils;
    private TimeButton timeButton;//获取验证码
    private Protocol loginByPhoneProtocol;
    private Protocol getLoginTextProtocol;
    private Protocol getVerifyCodeProtocol;
    /**
     * Chooses code delivery in getCaptcha: true requests type "2" and shows a fixed notice, false
     * requests type "1" and shows the server message. It is set by whichever button was clicked
     * last and is read again when the response arrives.
     */
    private boolean isGetVoiceCode = false;
    private ImageView bottom_img;
    private TextView tv_getVoiceCode;
    private LinearLayout lay_getVoideCode;
    private TextView tv_voiceCode;

    @Override
    public void showFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_login, null);
        // Registered here so that LoginTypeEvent can reach onEventMainThread once the view exists.
        EventBus.getDefault().register(this);
        // initView runs before getLoginText so that descripe exists when the text arrives. imm is
        // assigned after both, and the click handlers use it only once the user taps.
        initView();
        getLoginText();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return rootView;
    }

    /**
     * Fetches the panel's description text and shows bean.t in descripe. On failure nothing
     * changes, so the layout's own text remains.
     */
    private void getLoginText() {
        if (getLoginTextProtocol != null) {
            getLoginTextProtocol.cancel();
            getLoginTextProtocol = null;
        }
        getLoginTextProtocol = TogetherWebAPI.getLoginText(App.app);
        getLoginTextProtocol.startTrans(new OnJsonProtocolResult(LoginTextBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LoginTextBean bean = (LoginTextBean) o;
                        // The Runnable sets the text on the handler's thread; an empty t leaves
                        // the current text in place.
                        if(!TextUtils.isEmpty(bean.t)){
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
     * Handles login results delivered by EventBus. A phone login only refreshes the host, while a
     * WeChat login carries the auth response whose code starts the token exchange. Any exception,
     * including one from a host that is not HomeActivity, is logged and swallowed, and nothing
     * runs once isDestroy is set.
     */
    @Subscribe
    public void onEventMainThread(LoginTypeEvent event) {
        if (!isDestroy) {
            try {
                if (event.getLoginType().equals("login_by_phone")) {
                    ((HomeActivity) getActivity()).refreshHomeMine();
                }
                if (event.getLoginType().equals("login_by_weixin")) {
                    // The code from the auth response becomes the code parameter of the
                    // access_token request.
                    requestWXAccessToken(event.getAuthResp().code);
                }
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }



    /**
     * Exchanges the WeChat authorization code for an access token through WeChat's OAuth
     * access_token endpoint, using the app ID and secret from WXHelper. The progress dialog shown
     * here stays up until a thirdPartLogin callback or one of the exception handlers dismisses it.
     */
    private void requestWXAccessToken(String code) {
        TogetherCommon.showProgress(getActivity());
        String temp = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
        final String url = String.format(temp, WXHelper.getAppID(App.app), WXHelper.getSecret(App.app), code);

        OkHttp okHttp = new OkHttp(new Callback() {
            // Collects the response body across onProgress calls; onFinished decodes it only after
            // the transfer ends.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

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
                            TogetherCommon.showToast(getActivity(), "授权失败", 0);
                        }
                    }
                });
            }

            @Override
            public void onWrite(OutputStream out) {

            }

            @Override
            public void onProgress(byte[] bytes, int i) {
                try {
                    baos.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

                try {
                    // Decodes the bytes as UTF-8, parses them into WXOAuthBean and passes
                    // access_token, openid and expires_in to requestWXUserInfo. A decode or parse
                    // failure is only printed.
                    String string = new String(baos.toByteArray(), "utf-8");
                    JSONObject jsonObject = new JSONObject(string);
                    WXOAuthBean bean = new WXOAuthBean();
                    bean.onParseJson(jsonObject);
                    requestWXUserInfo(bean.access_token, bean.openid, bean.expires_in);
                } catch (Exception e) {
                    e.printStackTrace();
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
            public RequestBody getRequestBody() {
                return null;
            }
        });
        okHttp.start();
    }


    /**
     * Second WeChat step: fetches the user profile for the token and openid. The successful path
     * calls thirdPartLogin directly from onFinished, without going through the handler.
     */
    private void requestWXUserInfo(String access_token, String openid, String expires_in) {

        String temp = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
        final String url = String.format(temp, access_token, openid);
        OkHttp okHttp = new OkHttp(new Callback() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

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
                            TogetherCommon.showToast(getActivity(), "授权失败", 0);
                        }
                    }
                });
            }

            @Override
            public void onWrite(OutputStream out) {

            }

            @Override
            public void onProgress(byte[] bytes, int i) {

                try {
                    baos.write(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {

                try {
                    String string = new String(baos.toByteArray(), "utf-8");
                    JSONObject jsonObject = new JSONObject(string);
                    WXUserBean bean = new WXUserBean();
                    bean.onParseJson(jsonObject);
                    // A parsed response with a non-empty errocode is treated as a failure and sent
                    // to onException, which shows the failure toast. Otherwise unionid, nickname,
                    // sex and headimgurl go to thirdPartLogin, and the whole bean is kept for the
                    // binding screen.
                    if (!TextUtils.isEmpty(bean.errocode)){
                        onException(new IOException());
                    }else {
                        thirdPartLogin(bean.unionid, WX_OPEN_PART, bean.nickname, bean.sex, bean.headimgurl, bean);
                    }
                } catch (Exception e) {
                    Logger.w(e);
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
            public RequestBody getRequestBody() {
                return null;
            }
        });
        okHttp.start();
    }

    private Protocol thirdProtocol;

    /**
     * Signs in to the app server with the WeChat identity. On success it saves the user, toasts
     * the server message, posts LoginInEvent, opens RecommendActivity when the saved tag set is
     * empty, refreshes the host and hides the keyboard. On failure it shows the exception and
     * opens BindWXActivity with the WeChat profile.
     */
    private void thirdPartLogin(final String unionid, final int openPart, String nickname, final String sex, String headimgurl, final WXUserBean bean) {
        if (thirdProtocol != null) {
            thirdProtocol.cancel();
            thirdProtocol = null;
        }
        // openPart + "" turns WX_OPEN_PART into "1"; the other arguments come straight from the
        // WeChat profile.
        thirdProtocol = DamaiWebAPI.thirdLogin(App.app, unionid, openPart + "", sex, nickname, headimgurl);
        thirdProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            try {
                                TogetherCommon.dimissProgres();
                                UserDetailBean bean = (UserDetailBean) o;
                                UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, bean);
                                TogetherCommon.showToast(getActivity(), bean.msg, 0);
                                EventBus.getDefault().post(new LoginInEvent());
                                //标签
                                if(UserInfoInstance.getInstance(App.app).getTags().size()==0){
                                    startActivity(new Intent(getActivity(),RecommendActivity.class).putExtra("isWebView",isWebViewCall));
                                }
                                ((HomeActivity)getActivity()).refreshHomeMine();
                                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                            } catch (Exception e) {
                                Logger.w(e);
                            }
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
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                            // Runs after the toast for every failure of this request, whatever the
                            // exception.
                            toBindWeiXin(bean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses request code 100, the same code as the country picker. onActivityResult tells the two
     * apart only by resultCode 120.
     */
    private void toBindWeiXin(WXUserBean bean) {
        startActivityForResult(new Intent(getActivity(), BindWXActivity.class).putExtra("bean", bean), 100);
    }

    /**
     * Finds the views and attaches the listeners. The shared onClickListener handles the country
     * row, the get-code button and the voice-code link, and separate listeners cover settings,
     * login, WeChat, register and forgotten password.
     */
    private void initView() {
        phone_id = (TextView) rootView.findViewById(R.id.phone_id);//+86
        lay_country = (RelativeLayout) rootView.findViewById(R.id.lay_selectCountry);//选择国家
        phone_id.setOnClickListener(onClickListener);
        lay_country.setOnClickListener(onClickListener);
        bottom_img = (ImageView) rootView.findViewById(R.id.bottom_img);
        tv_getVoiceCode = (TextView) rootView.findViewById(R.id.tv_getVoiceCode);
        tv_voiceCode = (TextView) rootView.findViewById(R.id.tv_voiceCode);
        tv_getVoiceCode.setOnClickListener(onClickListener);
        lay_getVoideCode = (LinearLayout) rootView.findViewById(R.id.lay_getVoiceCode);
        timeButton = (TimeButton) rootView.findViewById(R.id.get_code);
        timeButton.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.img_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        // Drives tv_voiceCode and tv_getVoiceCode with the arguments 61000 and 1000; both
        // overrides only defer to the base class.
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

        WindowManager wm = (WindowManager) getActivity().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // Sizes bottom_img to the full display width with a 750:322 ratio. For example, a
        // 1080-pixel-wide display gives 1080 / 750 * 322 = 463.68, which the int cast truncates to
        // 463.
        double width = (double) wm.getDefaultDisplay().getWidth();
        double height = width / 750 * 322;
        System.out.println("width==========" + width);
        System.out.println("height==========" + height);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width, (int) height);
        // Replacing the layout params drops any rules the layout file set, so bottom alignment is
        // added again here.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_img.setLayoutParams(lp);

        userPhoto = (ImageView) rootView.findViewById(R.id.user_photo);//用户头像
        descripe = (TextView) rootView.findViewById(R.id.descripe);
        phone = (EditText) rootView.findViewById(R.id.phone);
        // Prefills the number field from UserInfoInstance.getPn().
        phone.setText(UserInfoInstance.getInstance(App.app).getPn());
        password = (EditText) rootView.findViewById(R.id.password);
        rootView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                if (submit()) {
                    // Hides the keyboard first, then logs in only when submit() accepts both
                    // fields. With "+86" the bare trimmed number is sent. Any other prefix is sent
                    // without its plus and joined with a dash, so "+852" and "12345678" become
                    // "852-12345678".
                    if (phone_id.getText().toString().equals("+86")) {
                        loginByPhone(phone.getText().toString().trim(), password.getText().toString().trim());
                    } else {
                        loginByPhone(phone_id.getText().toString().replace("+", "") + "-" + phone.getText().toString().trim(), password.getText().toString().trim());
                    }

                }
            }
        });
        rootView.findViewById(R.id.login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loginByWeixin();
            }
        });

        rootView.findViewById(R.id.rigist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RegistUserActivity.class));
            }
        });

        rootView.findViewById(R.id.forget_passord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
            }
        });

    }

    /**
     * Logs in with the composed number and the password field. On success it sets the JPush alias
     * to bean.id, dismisses progress, toasts the server message and posts LoginInEvent. A
     * non-empty getN() then only sends the broadcast when isWebViewCall is set, while an empty one
     * starts city setup through getCitys. The host is refreshed on both paths.
     */
    private void loginByPhone(final String phone, final String password) {
        TogetherCommon.showProgress(getActivity());
        if (loginByPhoneProtocol != null) {
            loginByPhoneProtocol.cancel();
            loginByPhoneProtocol = null;
        }
        Logger.d("log", phone);
        loginByPhoneProtocol = DamaiWebAPI.loginByPhone(App.app, phone, password);
        loginByPhoneProtocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(Bean o) {

                try {
                    // These saves run before the Runnable is posted and outside the isDestroy
                    // check, so the login and number are stored even if the view is gone when the
                    // response arrives.
                    UserDetailBean bean = (UserDetailBean) o;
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
                                // Ties JPush delivery on this device to the logged-in user id; the
                                // callback ignores the result.
                                JPushInterface.setAlias(getActivity(), bean.id, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {

                                    }
                                });
                                TogetherCommon.dimissProgres();
                                TogetherCommon.showToast(getActivity(), bean.msg, 0);
                                EventBus.getDefault().post(new LoginInEvent());

                                if (!StringUtils.isEmpty(UserInfoInstance.getInstance(App.app).getN())) {
                                    if (isWebViewCall) {
                                        Intent msgIntent = new Intent("com.ddtapp.together.webview.jump");
                                        getActivity().sendBroadcast(msgIntent);
                                    }
                                } else {

                                    // With an empty getN(), the city step runs and always ends by
                                    // opening EditUserActivity, whether setting the city succeeds
                                    // or fails.
                                    getCitys();
                                }
                                ((HomeActivity)getActivity()).refreshHomeMine();
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }

                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                TogetherCommon.dimissProgres();
                                TogetherCommon.showExceptionToast(getActivity(), e, 0);
                            }
                        } catch (Exception e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    private void getCitys() {

        getAppConfigCity();

    }

    /**
     * Requests the "scsv" config, sending the cached version, then picks a city for the user. The
     * LocalCityHelper city is used when no location name is cached, there is no city list, no name
     * matches, or the request fails.
     */
    private void getAppConfigCity() {

        if (getAppConfigProtocol != null) {
            getAppConfigProtocol.cancel();
            getAppConfigProtocol = null;
        }

        bean = HomeCitysRepository.getInstance(App.app).getCitys();
        String nv;
        // With no cached list the version sent is "0"; otherwise the cached v is sent, so a cache
        // with v "12" sends "12".
        if (bean == null) {
            nv = "0";
        } else {
            nv = bean.v;
        }

        getAppConfigProtocol = TogetherWebAPI.geAppConfig(App.app, "scsv", nv);
        getAppConfigProtocol.startTrans(new OnJsonProtocolResult(CitysBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A response without selectedCitysBean leaves the cached bean in place,
                        // and that bean may be null.
                        if (o != null) {
                            if (((CitysBean) o).selectedCitysBean != null) {
                                bean = (CitysBean) o;
                                HomeCitysRepository.getInstance(App.app).saveCitys(bean);
                            }
                            // The cached location's name is compared with each city n in each
                            // group's cs list. The first match goes to setUserCity and the
                            // Runnable returns, which skips the fallback. For example, if
                            // scs[1].cs[3].n equals the name, that city is chosen.
                            LocationMgr.LocationCacheBean located = LocationMgr.getInstance().getChche();
                            String name = located == null ? "" : located.name;
                            if (!StringUtils.isEmpty(name) && bean != null && bean.selectedCitysBean != null) {
                                Logger.d("name", name);
                                boolean isGet = false;
                                for (int i = 0; i < bean.selectedCitysBean.scs.size(); i++) {
                                    for (int j = 0; j < bean.selectedCitysBean.scs.get(i).cs.size(); j++) {
                                        if (name.equals(bean.selectedCitysBean.scs.get(i).cs.get(j).n)) {
                                            setUserCity(bean.selectedCitysBean.scs.get(i).cs.get(j));
                                            return;
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                                if (!isGet) {
                                    CityBean bean1 = new CityBean();
                                    bean1.cid = LocalCityHelper.getLocalCityId(App.app);
                                    bean1.n = LocalCityHelper.getLocalCityName(App.app);
                                    setUserCity(bean1);
                                }
                            } else {
                                // No location name or no city list: the city id and name from
                                // LocalCityHelper are used instead.
                                CityBean bean1 = new CityBean();
                                bean1.cid = LocalCityHelper.getLocalCityId(App.app);
                                bean1.n = LocalCityHelper.getLocalCityName(App.app);
                                setUserCity(bean1);
                            }
                        }

                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed config request also falls back to the LocalCityHelper city, so
                        // setup still continues to setUserCity.
                        CityBean bean1 = new CityBean();
                        bean1.cid = LocalCityHelper.getLocalCityId(App.app);
                        bean1.n = LocalCityHelper.getLocalCityName(App.app);
                        setUserCity(bean1);
                    }
                });
            }
        });
    }

    /**
     * Sends the chosen city id to the server. On success it stores the city name locally and opens
     * EditUserActivity; on failure it opens EditUserActivity without storing the name. Both paths
     * pass isWebViewCall along.
     */
    private void setUserCity(final CityBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (setCityProtocol != null) {
            setCityProtocol.cancel();
            setCityProtocol = null;
        }

        setCityProtocol = DamaiWebAPI.setCity(App.app, bean.cid);
        setCityProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            DamaiBaseBean bean1 = (DamaiBaseBean) o;
                            TogetherCommon.dimissProgres();
                            // bean here is the CityBean argument, so its name is saved only after
                            // the server has accepted its id.
                            UserInfoInstance.getInstance(App.app).saveUserCityName(App.app, bean.n);
                            startActivity(new Intent(getActivity(), EditUserActivity.class).putExtra("isWebView", isWebViewCall));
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
                            startActivity(new Intent(getActivity(), EditUserActivity.class).putExtra("isWebView", isWebViewCall));
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts WeChat authorization with the snsapi_userinfo scope, which the later userinfo request
     * depends on. The reply does not come back here; it arrives as a LoginTypeEvent with the auth
     * response.
     */
    private void loginByWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        IWXAPI api = WXAPIFactory.createWXAPI(App.app, WXHelper.getAppID(App.app));
        api.sendReq(req);
    }

    /**
     * Rejects an empty trimmed phone number or password with a short toast. The phone number is
     * checked first, so only one message appears.
     */
    private boolean submit() {
        String phoneS = phone.getText().toString().trim();
        if (TextUtils.isEmpty(phoneS)) {
            Toast.makeText(getActivity(), "请输入电话", Toast.LENGTH_SHORT).show();
            return false;
        }
        String passwordS = password.getText().toString().trim();
        if (TextUtils.isEmpty(passwordS)) {
            Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Shared listener for the country row, the get-code button and the voice-code link. An id
     * without a matching case does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_selectCountry:
                    // The picker's reply returns with resultCode 120 and an "id" extra that
                    // onActivityResult shows as the prefix.
                    startActivityForResult(new Intent(getActivity(), CountryActivity.class), 100);
                    break;
                case R.id.get_code:
                    // Text-code request: the flag is cleared first so getCaptcha sends type "1".
                    // An empty number toasts and breaks before the timers start. Otherwise
                    // timeButton, the voice-code row and the countdown start before the request is
                    // sent, so they keep running even if it fails.
                    isGetVoiceCode = false;
                    String phoneStr = phone.getText().toString();
                    if (TextUtils.isEmpty(phoneStr)) {
                        Toast.makeText(getActivity(), "请输入电话", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        timeButton.start();
                        lay_getVoideCode.setVisibility(View.VISIBLE);
                        countDownTimerUtils.start();
                    }
                    if (phone_id.getText().toString().equals("+86")) {
                        getCaptcha(phoneStr);
                    } else {
                        getCaptcha(phone_id.getText().toString().replace("+", "") + "-" + phoneStr);
                    }

                    break;
                case R.id.tv_getVoiceCode:
                    // Same steps as get_code, but the flag is set so getCaptcha sends type "2" and
                    // the success toast shows the fixed notice.
                    isGetVoiceCode = true;
                    String phoneStr1 = phone.getText().toString();
                    if (TextUtils.isEmpty(phoneStr1)) {
                        Toast.makeText(getActivity(), "请输入电话", Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        timeButton.start();
                        lay_getVoideCode.setVisibility(View.VISIBLE);
                        countDownTimerUtils.start();
                    }
                    if (phone_id.getText().toString().equals("+86")) {
                        getCaptcha(phoneStr1);
                    } else {
                        getCaptcha(phone_id.getText().toString().replace("+", "") + "-" + phoneStr1);
                    }
                    break;
            }
        }
    };

    /**
     * Requests a login code for phoneContent. On failure, a WebAPIException shows its own message
     * and any other exception shows the IOExceptionPoint string. On success, the voice path shows
     * a fixed notice and the text path shows the server's msg.
     */
    protected void getCaptcha(final String phoneContent) {
        TogetherCommon.showProgress(getActivity());
        if (getVerifyCodeProtocol != null) {
            getVerifyCodeProtocol.cancel();
            getVerifyCodeProtocol = null;
        }
        // Type "2" follows a click on the voice link, "1" a click on the get-code button.
        if (isGetVoiceCode) {
            getVerifyCodeProtocol = DamaiWebAPI.getLoginCode(App.app, phoneContent, "2");
        } else {
            getVerifyCodeProtocol = DamaiWebAPI.getLoginCode(App.app, phoneContent, "1");
        }

        getVerifyCodeProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            if (e instanceof WebAPIException) {
                                TogetherCommon.showToast(getActivity(), e.getMessage(), 0);
                            } else {
                                TogetherCommon.showToast(getActivity(), getResources().getString(R.string.IOExceptionPoint), 0);
                            }
                        }

                    }
                });
            }

            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean bean = (DamaiBaseBean) o;
                            if (isGetVoiceCode) {
                                TogetherCommon.showToast(getActivity(), "即将拨打您的电话，请注意接听！", Toast.LENGTH_SHORT);
                            } else {
                                TogetherCommon.showToast(getActivity(), bean.msg, Toast.LENGTH_SHORT);
                            }

                        }


                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 serves both the country picker and WeChat binding. resultCode 120
        // carries the chosen country code in "id", shown with a leading plus, so "852" becomes
        // "+852". Any other result, including a cancelled picker, refreshes the host and hides the
        // keyboard only if a user is now logged in.
        if (requestCode == 100) {
            if (resultCode == 120) {
                String id = data.getStringExtra("id");
                phone_id.setText("+" + id);
            } else {
                if (UserInfoInstance.getInstance(App.app).hasLogin()){
                    ((HomeActivity)getActivity()).refreshHomeMine();
                    if(imm != null && getActivity() != null) {
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}

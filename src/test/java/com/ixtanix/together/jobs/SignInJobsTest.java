/*
 * Drives the sign-in flows through the real screens against the inherited test server: SMS and
 * voice codes, country choice, WeChat OAuth, registration, password reset and change, interest
 * tags and a rejected token. Most tests act on views, wait on a condition passed to settle, and
 * then check three things: the toast or next screen, the stored UserInfoInstance, and what the
 * server reports through post. Codes are always read back with server.codeFor, so no test has to
 * know a code in advance. The shared steps sit in signIn, register, weChatAtServer and
 * weChatAnswer. weChatAtServer changes the static HTTP client that later tests also use.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.net.OkHttpManager;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.CountryActivity;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.new_ui.HomeLoginFragment;
import com.ixtanix.together.new_ui.HomeUserFragment;
import com.ixtanix.together.new_ui.RecommendActivity;
import com.ixtanix.together.respository.HomeCitysRepository;
import com.ixtanix.together.ui.BindWXActivity;
import com.ixtanix.together.ui.ChangePasswordActivity;
import com.ixtanix.together.ui.ForgetPasswordActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.ui.RegistUserActivity;
import com.ixtanix.together.wxapi.WXEntryActivity;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** From the home screen's mine tab: phone and WeChat sign-in, register, passwords, interest tags. */
public class SignInJobsTest extends MineTabTest {

    /** Signs in on the login tab with the code the server sent to the number. */
    private static void signIn(View login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        login.findViewById(R.id.get_code).performClick();
        // Both halves are awaited: the server has issued the code, and the app has already reacted
        // to the reply, before the code is typed.
        settle(() -> server.codeFor(mobile) != null && "验证码已发送".equals(toast()));
        ((EditText) login.findViewById(R.id.password)).setText(server.codeFor(mobile));
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void smsCodeSignsInAndTheMineTabShowsTheUser() throws Exception {
        HomeActivity home = mineTab();
        signIn(shown(home, HomeLoginFragment.class), "13800000002");
        // Reaching HomeUserFragment with the server's nickname for account 2 shows that the
        // sign-in replaced the login fragment.
        shows(home, HomeUserFragment.class, "烘焙小助手");

        UserInfoInstance user = UserInfoInstance.getInstance(App.app);
        assertEquals("2", user.getId());
        // A post with the stored id and token that returns errcode "0" shows the kept token is one
        // the server accepts, not just a local flag.
        assertEquals("0", post(new String[]{"2", user.getToken()}, "/user/unreadmessages").getString("errcode"));
        String mine = texts(shown(home, HomeUserFragment.class));
        // The tab's full text is the assertion message, so a failure prints what was shown.
        assertTrue(mine, mine.contains("一起做面包") && mine.contains("上海") && mine.contains("面包帮>"));
    }

    @Test
    public void anEmptyNumberGetsNoCodeAndAWrongCodeDoesNotSignIn() throws Exception {
        HomeActivity home = mineTab();
        View login = shown(home, HomeLoginFragment.class);
        login.findViewById(R.id.get_code).performClick();
        // The toast is checked straight after the click, with no settle, so the empty-number check
        // answers without waiting on the server.
        assertEquals("请输入电话", toast());

        ((EditText) login.findViewById(R.id.phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("000000");
        // The code 000000 was never requested for this number in this test.
        login.findViewById(R.id.login).performClick();
        settle(() -> "验证码错误".equals(toast()));
        // Both the stored login state and the screen must stay signed out.
        assertFalse(UserInfoInstance.getInstance(App.app).hasLogin());
        assertTrue(shown(home, HomeLoginFragment.class) != null);
    }

    @Test
    public void aVoiceCodeToAHongKongNumberSignsUpAndSetsTheLocatedCity() throws Exception {
        // The new account's city is taken from this fix. The finally block clears it and the
        // cached location so later tests start without one.
        LocationClient.setDeviceLocation(new BDLocation(30.27, 120.15, "杭州"));
        try {
            HomeActivity home = mineTab();
            View login = shown(home, HomeLoginFragment.class);
            login.findViewById(R.id.lay_selectCountry).performClick();
            // The for-result request's intent is used twice: to build the picker, and to route the
            // picker's result back to home.
            Intent pick = opened(home, CountryActivity.class).intent;
            CountryActivity countries = Robolectric.buildActivity(CountryActivity.class, pick).setup().get();
            ListView list = (ListView) countries.findViewById(R.id.listview);
            // Rows come from the adapter rather than the list's children, so every row is
            // reachable. The match is on the row's whole text: name, then dialing code.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).equals("香港\n852\n")) row.findViewById(R.id.city_name).performClick();
            }
            // Activities built separately do not pass results to each other, so the picker's
            // result code and intent are handed to home by hand.
            shadowOf(home).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
            assertEquals("+852", ((TextView) login.findViewById(R.id.phone_id)).getText().toString());

            ((EditText) login.findViewById(R.id.phone)).setText("61234567");
            login.findViewById(R.id.tv_getVoiceCode).performClick();
            settle(() -> "即将拨打您的电话，请注意接听！".equals(toast()));
            ((EditText) login.findViewById(R.id.password)).setText(server.codeFor("852-61234567"));
            login.findViewById(R.id.login).performClick();
            // A number the server had not seen opens the profile editor rather than returning to
            // the tab.
            EditUserActivity editor = next(home, EditUserActivity.class);
            assertEquals("杭州", ((TextView) editor.findViewById(R.id.editUser_tv_city)).getText().toString());
            assertEquals("852-61234567", UserInfoInstance.getInstance(App.app).getPn());
            // ct is the city the server stored for the new account, checked against the located
            // one.
            assertEquals("杭州", post(null, "/user/info", "id", UserInfoInstance.getInstance(App.app).getId()).getJSONObject("result").getString("ct"));
        } finally {
            LocationClient.setDeviceLocation(null);
            LocationMgr.getInstance().saveCache(null);
        }
    }

    @Test
    public void aNewUserWithoutALocationFixSignsInWithTheCityPickedAtStart() throws Exception {
        CityBean city = new CityBean(); // picked on an earlier start; the phone has no fix
        city.cid = "1";
        city.n = "北京";
        // With no device location, this saved local city is the only source for the new account's
        // city.
        LocalCityHelper.saveLocalCity(App.app, city);
        HomeActivity home = mineTab();
        signIn(shown(home, HomeLoginFragment.class), "13912340010");
        EditUserActivity editor = next(home, EditUserActivity.class);
        assertEquals("北京", ((TextView) editor.findViewById(R.id.editUser_tv_city)).getText().toString());
        assertEquals("北京", post(null, "/user/info", "id", UserInfoInstance.getInstance(App.app).getId()).getJSONObject("result").getString("ct"));
    }

    @Test
    public void aNewUserSigningInOnTheLoginScreenGetsTheCityAndEditsTheProfile() throws Exception {
        HomeCitysRepository.getInstance(App.app).clear(); // no city list kept from an earlier sign-in
        CityBean city = new CityBean(); // picked on an earlier start; the phone has no fix
        city.cid = "1";
        city.n = "北京";
        LocalCityHelper.saveLocalCity(App.app, city);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13912340030");
        // The code is asked for straight from the server, with t set to "1", instead of through a
        // button on this screen.
        post(null, "/user/loginverifycode", "m", "13912340030", "t", "1");
        ((EditText) login.findViewById(R.id.password)).setText(server.codeFor("13912340030"));
        login.findViewById(R.id.login).performClick();
        EditUserActivity editor = next(login, EditUserActivity.class);
        assertEquals("北京", ((TextView) editor.findViewById(R.id.editUser_tv_city)).getText().toString());
        assertEquals("北京", post(null, "/user/info", "id", UserInfoInstance.getInstance(App.app).getId()).getJSONObject("result").getString("ct"));
    }

    /** WeChat's two OAuth paths go to the replacement server, which answers them. */
    private static void weChatAtServer() throws Exception {
        // Called first so that the static client field is read after the manager has run.
        OkHttpManager.getInstance();
        Field field = OkHttpManager.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        // get(null) works because the field is static. Every later request the manager sends goes
        // through the client set below.
        OkHttpClient client = (OkHttpClient) field.get(null);
        // The method returns when the client already has interceptors, so calls from several tests
        // do not stack the rewrite.
        if (!client.interceptors().isEmpty()) return;
        final HttpUrl to = HttpUrl.parse(host());
        field.set(null, client.newBuilder().addInterceptor(chain -> {
            Request r = chain.request();
            if (r.url().host().equals("api.weixin.qq.com")) {
                r = r.newBuilder().url(r.url().newBuilder().scheme("http").host(to.host()).port(to.port()).build()).build();
            }
            return chain.proceed(r);
        }).build());
    }

    /** Taps the WeChat button; WeChat's answer (the intent it starts) is returned, not yet delivered. */
    private static Intent weChatAnswer(View login) {
        login.findViewById(R.id.login_wx).performClick();
        // The intent is taken from the application's queue of started activities. The caller
        // decides when WXEntryActivity runs with it.
        Intent answer = shadowOf(App.app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void weChatSignInBindsAPhoneAndTheMineTabShowsTheWeChatName() throws Exception {
        weChatAtServer();
        HomeActivity home = mineTab();
        // Running WXEntryActivity with the intent delivers the answer. An unbound WeChat account
        // leads home to open BindWXActivity for a result.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(shown(home, HomeLoginFragment.class))).setup();
        ShadowActivity.IntentForResult open = opened(home, BindWXActivity.class);
        assertEquals("请绑定手机号", toast());

        BindWXActivity bind = Robolectric.buildActivity(BindWXActivity.class, open.intent).setup().get();
        type(bind, R.id.phone, "13912340005");
        bind.findViewById(R.id.get_code).performClick();
        settle(() -> server.codeFor("13912340005") != null);
        type(bind, R.id.password, server.codeFor("13912340005"));
        bind.findViewById(R.id.btn_next).performClick();
        // The binding screen finishes and starts the profile editor. Its result is then handed
        // back to home, as for any activity built apart.
        settle(bind::isFinishing);
        opened(bind, EditUserActivity.class);
        shadowOf(home).receiveResult(open.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());

        String name = post(null, "/user/info", "id", UserInfoInstance.getInstance(App.app).getId()).getJSONObject("result").getString("n");
        // Only the prefix of the server-made name is fixed, so the exact name is read back from
        // the server before the tab is checked.
        assertTrue(name, name.startsWith("微信用户"));
        shows(home, HomeUserFragment.class, name);
    }

    @Test
    public void aBoundWeChatUserWithoutTagsPicksInterestTags() throws Exception {
        weChatAtServer();
        HomeActivity home = mineTab();
        Intent answer = weChatAnswer(shown(home, HomeLoginFragment.class));
        // The code in the intent's wx_resp_code extra is exchanged at the server's OAuth path for
        // a token whose unionid names this WeChat account.
        JSONObject token = post(null, "/sns/oauth2/access_token", "code", answer.getStringExtra("wx_resp_code"));
        String[] bound = account("13912340008");
        // The unionid is bound to an existing phone account before WXEntryActivity runs. The
        // WeChat sign-in therefore lands on that account, which has no tags yet.
        post(bound, "/user/oauthbind", "uid", token.getString("unionid"), "op", "1", "n", "麦子", "m", "13912340008");

        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        RecommendActivity tags = next(home, RecommendActivity.class);
        // The signed-in id is the bound account's, not a newly made one.
        assertEquals(bound[0], UserInfoInstance.getInstance(App.app).getId());
        GridView cells = (GridView) tags.findViewById(R.id.recommend_gridView);
        // Cells are picked by 0-based position. Position 3 becomes tag id "4" and position 5
        // becomes tag id "6", as the server check below expects.
        cells.getAdapter().getView(3, null, cells).performClick();
        cells.getAdapter().getView(5, null, cells).performClick();
        tags.findViewById(R.id.recommend_next_tip).performClick();
        settle(tags::isFinishing);

        opened(tags, EditUserActivity.class);
        // Stored tags keep the order in which they were tapped.
        assertEquals("蛋糕", UserInfoInstance.getInstance(App.app).getTags().get(0).tn);
        assertEquals("面包", UserInfoInstance.getInstance(App.app).getTags().get(1).tn);
        JSONObject me = post(null, "/user/info", "id", bound[0]).getJSONObject("result");
        assertEquals("4", me.getJSONArray("tags").getJSONObject(0).getString("id"));
        assertEquals("6", me.getJSONArray("tags").getJSONObject(1).getString("id"));
    }

    @Test
    public void registeringSignsTheNewAccountIn() throws Exception {
        HomeActivity home = mineTab();
        shown(home, HomeLoginFragment.class).findViewById(R.id.rigist).performClick();
        RegistUserActivity regist = next(home, RegistUserActivity.class);
        register(regist, "13912340006", "新面包师");
        settle(regist::isFinishing);
        assertEquals("注册成功", toast());
        assertEquals("新面包师", UserInfoInstance.getInstance(App.app).getN());
        // Signing in at the server with the hashed password proves the account exists with the
        // password the form sent.
        assertEquals("0", post(null, "/user/signin", "email", "13912340006", "password", md5("abc123")).getString("errcode"));

        // Back on home, the mine tab must show the new account's name.
        backHome();
        shows(home, HomeUserFragment.class, "新面包师");
    }

    @Test
    public void aTakenNumberCannotRegisterAgain() throws Exception {
        // The screen is built directly, since only the refusal is checked.
        RegistUserActivity regist = Robolectric.buildActivity(RegistUserActivity.class).setup().get();
        register(regist, "13800000002", "又一个");
        settle(() -> "该手机号已注册".equals(toast()));
        // The form stays open and nothing is stored as signed in.
        assertFalse(regist.isFinishing());
        assertFalse(UserInfoInstance.getInstance(App.app).hasLogin());
    }

    @Test
    public void aForgottenPasswordIsResetThenChanged() throws Exception {
        HomeActivity home = mineTab();
        shown(home, HomeLoginFragment.class).findViewById(R.id.forget_passord).performClick();
        ForgetPasswordActivity reset = next(home, ForgetPasswordActivity.class);
        type(reset, R.id.phone_number, "13800000001");
        reset.findViewById(R.id.get_verify).performClick();
        settle(() -> server.codeFor("13800000001") != null);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.verify_code, server.codeFor("13800000001"));
        reset.findViewById(R.id.confirm).performClick();
        settle(reset::isFinishing);
        assertEquals("密码已重置", toast());
        // The server accepts the new password before the change below starts from it.
        assertEquals("0", post(null, "/user/signin", "email", "13800000001", "password", md5("newpass1")).getString("errcode"));

        // This account's credentials are put in use, so ChangePasswordActivity acts for the same
        // number.
        use(account("13800000001"));
        // nothing starts it: the manifest's entry is its one join
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.old_password, "newpass1");
        type(change, R.id.new_password, "newpass2");
        change.findViewById(R.id.confirm).performClick();
        settle(change::isFinishing);
        assertEquals("密码已修改", toast());
        // Signing in with newpass2 shows the change reached the server.
        assertEquals("0", post(null, "/user/signin", "email", "13800000001", "password", md5("newpass2")).getString("errcode"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        String[] me = account("13912340009");
        // The account's password is set to a known value first, sending an empty old password.
        post(me, "/user/changepwd", "op", "", "np", md5("right"));
        use(me);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.old_password, "wrong");
        type(change, R.id.new_password, "other");
        change.findViewById(R.id.confirm).performClick();
        settle(() -> "原密码错误".equals(toast()));
        assertFalse(change.isFinishing());
        // The refused change left the server's password as it was.
        assertEquals("0", post(null, "/user/signin", "email", "13912340009", "password", md5("right")).getString("errcode"));
    }

    @Test
    public void anExpiredTokenSignsTheUserOutAndTheMineTabOffersSignIn() throws Exception {
        // An existing id paired with a token the server never issued.
        use(new String[]{"2", "expired"});
        homes.add(Robolectric.buildActivity(HomeActivity.class).setup());
        HomeActivity home = homes.get(0).get();
        // the sign-out runs on the network's thread, one stored field after another
        settle(() -> !UserInfoInstance.getInstance(App.app).hasLogin() && UserInfoInstance.getInstance(App.app).getToken().isEmpty());
        // Once signed out, opening the mine tab must bring back the login fragment.
        home.findViewById(R.id.bar_mine).performClick();
        settle(() -> shown(home, HomeLoginFragment.class) != null);
    }

    /** Fills the registration form with the number, the code the server sent it, the name and password abc123, and sends it. */
    private static void register(RegistUserActivity regist, String mobile, String nick) throws Exception {
        type(regist, R.id.phone_number, mobile);
        // The code is requested before the rest of the form is filled. Its arrival at the server
        // is awaited before it is typed.
        regist.findViewById(R.id.get_verify).performClick();
        settle(() -> server.codeFor(mobile) != null);
        type(regist, R.id.user_nick, nick);
        // The fixed password lets callers sign in at the server with md5("abc123").
        type(regist, R.id.password, "abc123");
        type(regist, R.id.verify_code, server.codeFor(mobile));
        regist.findViewById(R.id.regist).performClick();
    }

    /** The password as the app sends it. */
    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        // MD5 of the UTF-8 bytes written as uppercase hex, two digits per byte, 32 characters in
        // all. %02X pads, and a byte is shown unsigned, so 10 gives "0A" and -1 gives "FF".
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}

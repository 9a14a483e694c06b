package com.ixtanix.together.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.new_ui.MapPointActivity;
import com.ixtanix.together.new_ui.StoreInfoActivity;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.util.LoopService;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.user.UserInfoInstance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Issue 8's screens, each opened from its starter and doing its work against the replacement server. */
public class WebStoreLoopScreensTest extends JobTest {

    @Before
    public void setUp() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)"); // set by the phone, read by OkHttp
        UserInfoInstance.instance = null;
    }

    @Test
    public void webViewRegisterLinkLogsInAndReloadsThePage() throws Exception {
        URLJumpHelper.jump(App.app, "http://127.0.0.1:8765/page/article1", "文章", "home");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://127.0.0.1:8765/page/article1?pagereferer=home", page.getLastLoadedUrl());
        assertEquals("文章", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        page.getWebViewClient().shouldOverrideUrlLoading(webView, "together://m.app.example/recipedetail?id=7");
        assertEquals(Uri.parse("together://a/recipedetail?id=7"), shadowOf(App.app).getNextStartedActivity().getData());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "together://a/ykgotoregister?from=page");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000002");
        post("/user/loginverifycode", "m=13800000002&t=1");
        ((EditText) login.findViewById(R.id.password)).setText(server.codeFor("13800000002"));
        login.findViewById(R.id.login).performClick();
        waitFor(() -> page.getReloadInvocations() == 1);
        assertEquals("2", UserInfoInstance.getInstance(App.app).getId());
    }

    @Test
    public void mapPointSavesTheStoreLocationAndStoreInfoReloads() throws Exception {
        login("13800000001");
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
        TextView point = (TextView) info.findViewById(R.id.storeInfo_tv_mapAddress);
        waitFor(() -> point.getText().toString().equals("39.90,116.40"));
        info.findViewById(R.id.storeInfo_lay_mapAddress).performClick();
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        MapPointActivity map = Robolectric.buildActivity(MapPointActivity.class, open).setup().get();
        ((EditText) map.findViewById(R.id.ed_lat)).setText("31.23");
        ((EditText) map.findViewById(R.id.ed_lon)).setText("121.47");
        map.findViewById(R.id.comment).performClick();
        waitFor(map::isFinishing);
        assertEquals(1, shadowOf(map).getResultCode());
        shadowOf(info).receiveResult(open, 1, null);
        waitFor(() -> point.getText().toString().equals("31.23,121.47"));
    }

    @Test
    public void loopServiceCachesUnreadCountsAndTellsHome() throws Exception {
        login("13800000001");
        String fan = post("/user/login", "m=13800000002&vc=" + code("13800000002"));
        post("/user/follow", "userid=2&token=" + token(fan) + "&fid=1");
        Robolectric.buildService(LoopService.class).create().startCommand(0, 1);
        waitFor(() -> !shadowOf(App.app).getBroadcastIntents().isEmpty());
        assertEquals("com.ixtanix.together.JPush.MESSAGE_RECEIVED_ACTION", shadowOf(App.app).getBroadcastIntents().get(0).getAction());
        TogetherEXBean counts = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        assertEquals(1, counts.fc);
    }

    @Test
    public void franchiseEntryOpensTheApplicationPage() {
        MyOpenStoreActivity open = Robolectric.buildActivity(MyOpenStoreActivity.class).setup().get();
        assertEquals("http://m.recipes.example/appinfo/joinus", shadowOf((WebView) open.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("我要加盟", ((TextView) open.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.share).getVisibility());
    }

    private void login(String mobile) throws Exception {
        UserDetailBean user = new UserDetailBean();
        user.parseJson(post("/user/login", "m=" + mobile + "&vc=" + code(mobile)));
        UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, user);
    }

    private String code(String mobile) throws Exception {
        post("/user/loginverifycode", "m=" + mobile + "&t=1");
        return server.codeFor(mobile);
    }

    private static String token(String loginAnswer) throws Exception {
        return new org.json.JSONObject(loginAnswer).getJSONObject("result").getString("token");
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

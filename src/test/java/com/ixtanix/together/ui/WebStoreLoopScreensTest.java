/*
 * Robolectric tests follow each screen from the place that starts it, such as a link handed to
 * URLJumpHelper, a settings or shop entry, a list row or a picker, and build the next activity
 * from the intent that was started. Tests that need a signed-in user call login, which asks the
 * server for a code, reads it back through server.codeFor and saves the user details from the
 * login answer. Results pass between screens through receiveResult, and link handling is driven by
 * calling the page's WebViewClient directly. Checks that depend on the server poll with waitFor,
 * and city finds a city's view by walking the view tree.
 */
package com.ixtanix.together.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.new_ui.BakingShopActivity;
import com.ixtanix.together.new_ui.CouponManageActivity;
import com.ixtanix.together.new_ui.MapPointActivity;
import com.ixtanix.together.new_ui.PlayVideoActivity;
import com.ixtanix.together.new_ui.ShootingPointActivity;
import com.ixtanix.together.new_ui.ShopManageActivity;
import com.ixtanix.together.new_ui.StoreInfoActivity;
import com.ixtanix.together.new_ui.WXOfficialDetailActivity;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.util.LoopService;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.user.UserInfoInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;


/** The web view, map point, loop service, franchise page, coupon management, city picker, article, video and make-skill screens, each opened from its starter and doing its work against the replacement server. */
public class WebStoreLoopScreensTest extends JobTest {

    @Test
    public void webViewRegisterLinkLogsInAndReloadsThePage() throws Exception {
        // jump starts the web screen from the application context, so its intent is read from the
        // application's shadow.
        URLJumpHelper.jump(App.app, host() + "/page/article1", "文章", "home");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.web);
        ShadowWebView page = shadowOf(webView);
        // The referer given to jump is added to the page URL as pagereferer.
        assertEquals(host() + "/page/article1?pagereferer=home", page.getLastLoadedUrl());
        assertEquals("文章", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

        // A together link with any host is started as an app link on host a, with its path and
        // query kept, and is not loaded in the page.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "together://m.app.example/recipedetail?id=7");
        assertEquals(Uri.parse("together://a/recipedetail?id=7"), shadowOf(App.app).getNextStartedActivity().getData());
        // The register link opens the login screen from the web screen.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "together://a/ykgotoregister?from=page");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000002");
        // Asks the server for a login code so that codeFor can return it.
        post(null, "/user/loginverifycode", "m", "13800000002", "t", "1");
        ((EditText) login.findViewById(R.id.password)).setText(server.codeFor("13800000002"));
        login.findViewById(R.id.login).performClick();
        // A successful login makes the page reload exactly once, and the saved user id is the one
        // of that mobile.
        waitFor(() -> page.getReloadInvocations() == 1);
        assertEquals("2", UserInfoInstance.getInstance(App.app).getId());
    }

    @Test
    public void mapPointSavesTheStoreLocationAndStoreInfoReloads() throws Exception {
        login("13800000001");
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class).setup().get();
        TextView point = (TextView) info.findViewById(R.id.storeInfo_tv_mapAddress);
        // The starting point must be shown before the map screen opens, so the later change can be
        // told apart from it.
        waitFor(() -> point.getText().toString().equals("39.90,116.40"));
        info.findViewById(R.id.storeInfo_lay_mapAddress).performClick();
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        MapPointActivity map = Robolectric.buildActivity(MapPointActivity.class, open).setup().get();
        ((EditText) map.findViewById(R.id.ed_lat)).setText("31.23");
        ((EditText) map.findViewById(R.id.ed_lon)).setText("121.47");
        // The map screen sends the point and finishes with result code 1. Handing that code back
        // with no data is enough for store info to load again and show the new point.
        map.findViewById(R.id.comment).performClick();
        waitFor(map::isFinishing);
        assertEquals(1, shadowOf(map).getResultCode());
        shadowOf(info).receiveResult(open, 1, null);
        waitFor(() -> point.getText().toString().equals("31.23,121.47"));
    }

    @Test
    public void loopServiceCachesUnreadCountsAndTellsHome() throws Exception {
        login("13800000001");
        // A follow from another account gives the signed-in user one unread item for the service
        // to pick up.
        post(account("13800000002"), "/user/follow", "fid", "1");
        // The service is created and started once with flags 0 and start id 1, and its work runs
        // in the background, so the broadcast is polled.
        Robolectric.buildService(LoopService.class).create().startCommand(0, 1);
        waitFor(() -> !shadowOf(App.app).getBroadcastIntents().isEmpty());
        assertEquals("com.ixtanix.together.JPush.MESSAGE_RECEIVED_ACTION", shadowOf(App.app).getBroadcastIntents().get(0).getAction());
        TogetherEXBean counts = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        // The service also stores the counts in the repository, where fc holds the one follow.
        assertEquals(1, counts.fc);
    }

    @Test
    public void franchiseEntryOfSettingsOpensTheApplicationPage() throws Exception {
        login("13800000002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_jiameng).performClick();
        MyOpenStoreActivity open = Robolectric.buildActivity(MyOpenStoreActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The join page is loaded from the test host, with the screen's title and the share button
        // hidden.
        assertEquals(host() + "/page/joinus", shadowOf((WebView) open.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals("我要加盟", ((TextView) open.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void couponManageListsTheStoresCouponsAndDeletesOne() throws Exception {
        login("13800000001");
        // The coupon is added as user 1 with the token login saved, so it belongs to shop 1, which
        // the management screen lists.
        post(new String[]{"1", UserInfoInstance.getInstance(App.app).getToken()}, "/coupon/add", "shop_id", "1", "type", "2", "price", "500.0", "deal_time", "1893456000");
        ShopManageActivity shop = Robolectric.buildActivity(ShopManageActivity.class).setup().get();
        shop.findViewById(R.id.user_lay_coupon).performClick();
        CouponManageActivity manage = Robolectric.buildActivity(CouponManageActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView list = (ListView) manage.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 1);
        // The new coupon's row shows it has been claimed zero times.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("已领取：0"));
        // The long-click listener is called directly at position 0 to open the delete
        // confirmation, whose positive button deletes the coupon.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getCount() == 0);
        // The server's list for shop 1 must be empty, so the delete was sent and not just removed
        // from the view.
        assertEquals(0, post(null, "/coupon/shop_get_list", "shop_id", "1").getJSONArray("result").length());
    }

    @Test
    public void cityPickerReturnsTheChosenCityToTheShopList() throws Exception {
        BakingShopActivity shops = Robolectric.buildActivity(BakingShopActivity.class).setup().get();
        shops.findViewById(R.id.city).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(shops).getNextStartedActivityForResult();
        // The shop list must ask the city picker for a result under this request code.
        assertEquals(10005, pick.requestCode);
        EditFindCityActivity cities = Robolectric.buildActivity(EditFindCityActivity.class, pick.intent).setup().get();
        View root = cities.getWindow().getDecorView();
        waitFor(() -> city(root, "上海") != null);
        city(root, "上海").performClick();
        // Clicking a city sets RESULT_OK at once. Handing that result back makes the shop list
        // show the city name and store the city's id, 2, locally.
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
        shadowOf(shops).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("上海", ((TextView) shops.findViewById(R.id.city_name)).getText().toString());
        assertEquals("2", LocalCityHelper.getLocalCityId(App.app));
    }

    @Test
    public void articleOfAnOfficialAccountOpensInTheArticleView() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent account = new Intent(App.app, WXOfficialDetailActivity.class).putExtra("wxofficial_name", "烘焙日报").putExtra("wxofficial_title", "每天一篇烘焙知识");
        WXOfficialDetailActivity articles = Robolectric.buildActivity(WXOfficialDetailActivity.class, account).setup().get();
        ListView list = (ListView) articles.findViewById(R.id.list);
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first row after the headers is the first article, and a freshly built row's click
        // starts its web view.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        WXOfficialWebViewActivity web = Robolectric.buildActivity(WXOfficialWebViewActivity.class, shadowOf(articles).getNextStartedActivity()).setup().get();
        assertEquals(host() + "/page/article2", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        // texts returns the title-area text in order, each line ended by a newline: the title
        // given in the intent, then the account name.
        assertEquals("每天一篇烘焙知识\n烘焙日报\n", texts((View) web.findViewById(R.id.tv_title).getParent()));
    }

    @Test
    public void videoOfAPostPlaysInTheVideoView() throws Exception {
        login("13800000002");
        String video = host() + "/video/knead.mp4";
        // Published as user 2 with a cover image and a video URL, so the detail screen treats the
        // post as a video.
        String id = post(new String[]{"2", UserInfoInstance.getInstance(App.app).getToken()}, "/feed/publishfeed", "content", "看我揉面",
                "imgs", "[\"" + host() + "/img/cover.png\"]", "video", video).getJSONObject("result").getString("id");
        Intent post = new Intent(App.app, FeedDetailActivity.class).putExtra("feed_id", id).putExtra("feed_type", 0);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, post).setup().get();
        View play = detail.findViewById(R.id.img_isVideo);
        // The play mark shows only once the feed has loaded with its video.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ShadowVideoView screen = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(video, screen.getVideoURIString());
        // The player is given the feed's video URL and starts playback as soon as it is set up.
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
    }

    @Test
    public void makeSkillLinkOpensThePowerPointPage() throws Exception {
        URLJumpHelper.jump(App.app, "together://a/makeskill?id=1&title=制作技巧", "");
        Intent link = shadowOf(App.app).getNextStartedActivity();
        // The link intent is resolved through the package manager to check which activity it
        // targets, and is then used to build that activity.
        assertEquals(ShootingPointActivity.class.getName(), App.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ShootingPointActivity host = Robolectric.buildActivity(ShootingPointActivity.class, link).setup().get();
        // The host must hold the PowerPointFragment by tag before its text is waited on.
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("PowerPointFragment") != null);
        waitFor(() -> texts(host.findViewById(R.id.fragment_container)).contains("打发蛋白"));
    }

    public static View city(View view, String name) {
        // Depth-first, checking a parent before its children, and returns the first view whose tag
        // is a CityBean with that name. It returns null when none matches, which lets waitFor poll
        // while the list loads.
        if (view.getTag() instanceof CityBean && ((CityBean) view.getTag()).n.equals(name)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = city(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void login(String mobile) throws Exception {
        // The code request must come first, because codeFor reads the code this request made.
        post(null, "/user/loginverifycode", "m", mobile, "t", "1");
        UserDetailBean user = new UserDetailBean();
        // The login answer is parsed into a user and saved, so UserInfoInstance then reports the
        // id and token that the screens and later requests use.
        user.parseJson(post(null, "/user/login", "m", mobile, "vc", server.codeFor(mobile)).toString());
        UserInfoInstance.getInstance(App.app).saveUserDetailBean(App.app, user);
    }
}

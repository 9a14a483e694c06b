/*
 * Robolectric tests that walk the coupon, member-card and settings screens end to end against the
 * server that JobTest's post and account helpers reach. Each test seeds coupons with direct API
 * posts or publishes one through the form. It then builds each next screen from the intent the
 * previous one queued, and waits with waitFor for asynchronous loads before comparing the screen's
 * texts. The coupon and position helpers find a list row by a whole line of its text, so the
 * checks still hold when other tests have added coupons to the same shop.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.StoreJobsTest.list;
import static com.ixtanix.together.jobs.StoreJobsTest.shopManage;
import static com.ixtanix.together.jobs.StoreJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.CouponAllListActivity;
import com.ixtanix.together.new_ui.CouponManageActivity;
import com.ixtanix.together.new_ui.SendCouponActivity;
import com.ixtanix.together.new_ui.ShopManageActivity;
import com.ixtanix.together.new_ui.UserCouponActivity;
import com.ixtanix.together.new_ui.VIPCardActivity;
import com.ixtanix.together.new_ui.VIPCardDetailActivity;
import com.ixtanix.together.new_ui.VipPayInfoActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.SettingActivity;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.StoreDetailActivity;
import com.ixtanix.together.ui.WebViewActivity;
import com.ixtanix.together.util.FormatNum;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.together.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Coupons, the member card and the franchise entry. */
public class CouponJobsTest extends JobTest {

    /**
     * Publishes a threshold coupon through the form, then finds it in the manager's list; the
     * manager is kept as a controller so it can be paused and resumed later.
     */
    @Test
    public void theOwnerPublishesACouponThatCouponManagementLists() throws Exception {
        ShopManageActivity shop = shopManage("13800000001");
        shop.findViewById(R.id.user_lay_coupon).performClick();
        // Each screen is built from the intent its predecessor queued, so the extras the app
        // passed along reach the new screen.
        ActivityController<CouponManageActivity> manage = Robolectric.buildActivity(CouponManageActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
        manage.get().findViewById(R.id.send).performClick();
        SendCouponActivity send = Robolectric.buildActivity(SendCouponActivity.class, shadowOf(manage.get()).getNextStartedActivity()).setup().get();
        ((EditText) send.findViewById(R.id.ed_full)).setText("100");
        ((EditText) send.findViewById(R.id.ed_price)).setText("10");
        send.findViewById(R.id.lay_endTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months here are zero-based, so 11 selects the twelfth month, which the preview shows as
        // month 12.
        date.updateDate(2030, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any main-thread work queued by the dialog's confirm runs
        // before the preview is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The creation line carries the device's current day, so the expected text is built with
        // the same formatter instead of a fixed day.
        String today = FormatNum.getSystemData();
        assertEquals("满减\n满100元即减10元\n甜心烘焙坊\n有效期至：2030-12-31\n创建时间：" + today + "\n", texts(send.findViewById(R.id.w_coupon)));
        send.findViewById(R.id.btn_sendCoupon).performClick();
        // The form closes itself once the publish completes, so waiting for it to finish orders
        // the toast check after the server's answer.
        waitFor(send::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The test relies on the manager refreshing its list on resume; building a new manager
        // would not cover that path.
        manage.pause().resume(); // back on the coupon list
        ListView list = (ListView) manage.get().findViewById(R.id.list);
        waitFor(() -> coupon(list, "满100元即减10元") != null);
        // The list row adds a claimed count, zero for a new coupon, between the shop name and the
        // expiry.
        assertEquals("满减\n满100元即减10元\n甜心烘焙坊\n已领取：0\n有效期至：2030-12-31\n创建时间：" + today + "\n", texts(coupon(list, "满100元即减10元")));
    }

    /**
     * Switches the form to the instant-reduction type and checks that both the preview and the
     * server's list carry the decimal amount.
     */
    @Test
    public void anInstantReductionCouponShowsAndPublishesItsAmount() throws Exception {
        ShopManageActivity shop = shopManage("13800000001");
        shop.findViewById(R.id.user_lay_coupon).performClick();
        CouponManageActivity manage = Robolectric.buildActivity(CouponManageActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.send).performClick();
        SendCouponActivity send = Robolectric.buildActivity(SendCouponActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        // The type chooser is an AlertDialog list; clicking position 1, its second item, selects
        // instant reduction, whose preview needs only an amount.
        send.findViewById(R.id.lay_type).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 立减
        ((EditText) send.findViewById(R.id.ed_price)).setText("19.9");
        assertTrue(texts(send.findViewById(R.id.w_coupon)).startsWith("立减\n任意消费立减19.9元\n"));
        send.findViewById(R.id.btn_sendCoupon).performClick();
        waitFor(send::isFinishing);
        // Other tests publish into the same shop, so the server's list is scanned for this
        // description instead of read by index; the |= keeps a match once it is found.
        JSONArray coupons = post(null, "/coupon/shop_get_list", "shop_id", "1", "type", "1").getJSONArray("result");
        boolean published = false;
        for (int i = 0; i < coupons.length(); i++) {
            published |= coupons.getJSONObject(i).getString("desc").equals("任意消费立减19.9元");
        }
        assertTrue(coupons.toString(), published);
    }

    /**
     * Seeds a coupon, then a customer goes from the store page to that store's coupons, follows
     * the store, claims the coupon and shares it.
     */
    @Test
    public void aCustomerFollowsTheStoreClaimsItsCouponAndSharesIt() throws Exception {
        // Price is sent in hundredths: 800.0 is listed below as a reduction of 8 yuan.
        post(account("13800000001"), "/coupon/add", "shop_id", "1", "type", "2", "price", "800.0", "deal_time", "2030-12-31");
        signIn("13900000054");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, new Intent().putExtra("store_id", "1")).setup().get();
        AbsListView rows = list(detail);
        // Waits until the adapter holds more than two rows, so position 1 exists and has data.
        waitFor(() -> rows.getAdapter().getCount() > 2);
        rows.getAdapter().getView(1, null, rows).performClick(); // the row of the store's owner
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> shop.findViewById(R.id.lay_store).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.tv_coupon).performClick();
        CouponAllListActivity coupons = Robolectric.buildActivity(CouponAllListActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        ListView list = (ListView) list(coupons);
        // coupon() builds rows afresh from the adapter, so each check calls it again rather than
        // keeping an earlier row.
        waitFor(() -> coupon(list, "任意消费立减8元") != null);
        assertEquals("立减\n任意消费立减8元\n甜心烘焙坊\n有效期至：2030-12-31\n先关注后领券\n关注店铺\n", texts(coupon(list, "任意消费立减8元")));
        // For a customer who does not follow yet, the row's button follows the store; after the
        // follow succeeds the same button claims, and the row's last two lines change.
        coupon(list, "任意消费立减8元").findViewById(R.id.tv_getCoupon).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(coupon(list, "任意消费立减8元")).endsWith("先领券后用券\n领取\n"));
        coupon(list, "任意消费立减8元").findViewById(R.id.tv_getCoupon).performClick();
        waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The wait covers both the row turning up again in the list and its claimed state.
        waitFor(() -> coupon(list, "任意消费立减8元") != null && texts(coupon(list, "任意消费立减8元")).endsWith("有效期至：2030-12-31\n已领取\n"));

        int at = position(list, "任意消费立减8元");
        // The item click passes a freshly built row view; what sharing shows is left to the list's
        // own listener.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0); // share it
        View tips = coupons.findViewById(R.id.v_coupon_tips), share = coupons.findViewById(R.id.share_widget);
        // A tip overlay comes before the share panel and must be dismissed to reveal it.
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.findViewById(R.id.tv_iknow).performClick();
        assertEquals(View.VISIBLE, share.getVisibility());
        share.findViewById(R.id.weixin).performClick();
        // Drains the main looper so the share request from the button click has been made before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The share screen is read from the application's shadow, not the coupon list's.
        Intent wechat = shadowOf(App.app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        assertTrue(wechat.getStringExtra("wx_resp_transaction").startsWith("webpage")); // a web link went to WeChat
    }

    /**
     * One current and one expired coupon let a single account meet both the expired refusal and
     * the already-claimed refusal.
     */
    @Test
    public void couponClaimedTwiceOrPastItsDateIsRefused() throws Exception {
        String[] owner = account("13800000001"), me = account("13900000540");
        post(owner, "/coupon/add", "shop_id", "1", "type", "2", "price", "300.0", "deal_time", "2030-12-31");
        post(owner, "/coupon/add", "shop_id", "1", "type", "2", "price", "200.0", "deal_time", "2020-01-01");
        // Following first makes each row's button claim directly instead of following.
        post(me, "/user/follow", "fid", "1");
        signIn("13900000540");
        // Opens the coupon list through the app's link handler with the shop id, the way an
        // outside link would; the screen is therefore started from the application context.
        URLJumpHelper.jump(App.app, "together://a/couponalllist?id=1&userid=1", "");
        CouponAllListActivity coupons = Robolectric.buildActivity(CouponAllListActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) list(coupons);
        waitFor(() -> coupon(list, "任意消费立减2元") != null);

        assertTrue(texts(coupon(list, "任意消费立减2元")).contains("有效期至：2020-01-01\n"));
        coupon(list, "任意消费立减2元").findViewById(R.id.tv_getCoupon).performClick();
        // The expired coupon is refused with a toast and is not added to the account.
        waitFor(() -> "优惠券已过期".equals(ShadowToast.getTextOfLatestToast()));

        // Claims the 3-yuan coupon over the API after the list has loaded, so the row still offers
        // a claim and the tap below meets a coupon that is already claimed.
        JSONArray shop = post(me, "/coupon/shop_get_list", "shop_id", "1", "type", "1").getJSONArray("result");
        for (int i = 0; i < shop.length(); i++) {
            if (shop.getJSONObject(i).getString("desc").equals("任意消费立减3元")) {
                post(me, "/coupon/get", "coupon_id", shop.getJSONObject(i).getString("coupon_id")); // on another phone
            }
        }
        coupon(list, "任意消费立减3元").findViewById(R.id.tv_getCoupon).performClick();
        waitFor(() -> "你已经领取过了".equals(ShadowToast.getTextOfLatestToast()));
        // Only the API claim stands: neither the expired claim nor the repeated claim added a
        // coupon.
        assertEquals(1, post(me, "/coupon/user_get_list").getJSONArray("result").length());
    }

    /**
     * Gives the account one shop coupon and one member coupon, then checks how My Coupons shows
     * each and that the member coupon opens its web page.
     */
    @Test
    public void myCouponsListClaimedAndSentCouponsAndOpenTheSentOnesPage() throws Exception {
        String[] owner = account("13800000001"), me = account("13900000055");
        post(owner, "/coupon/add", "shop_id", "1", "type", "2", "price", "600.0", "deal_time", "2030-12-31");
        // add4 sends a member coupon to the listed accounts with its own share and claim pages;
        // the claim page URL is what the list opens later.
        post(owner, "/coupon/add4", "shop_list", "1", "title", "会员专享券", "amount", "1", "uid_list", "13900000055",
                "share_url", host() + "/page/vip-share", "get_url", host() + "/page/vip-coupon", "deal_time", "2030-06-30");
        // Claims the 6-yuan coupon over the API, so the account holds one coupon of each kind
        // before the screen opens.
        JSONArray shop = post(me, "/coupon/shop_get_list", "shop_id", "1", "type", "1").getJSONArray("result");
        for (int i = 0; i < shop.length(); i++) {
            if (shop.getJSONObject(i).getString("desc").equals("任意消费立减6元")) {
                post(me, "/coupon/get", "coupon_id", shop.getJSONObject(i).getString("coupon_id"));
            }
        }
        signIn("13900000055");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_coupon).performClick();
        UserCouponActivity mine = Robolectric.buildActivity(UserCouponActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) list(mine);
        waitFor(() -> coupon(list, "会员专享券") != null && coupon(list, "任意消费立减6元") != null);
        assertEquals("立减\n任意消费立减6元\n甜心烘焙坊\n有效期至：2030-12-31\n", texts(coupon(list, "任意消费立减6元")));
        // The member coupon shows its title in the place where a shop coupon shows its type.
        assertEquals("会员专享券\n会员专享券\n甜心烘焙坊\n有效期至：2030-06-30\n", texts(coupon(list, "会员专享券")));
        int at = position(list, "会员专享券");
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // The member coupon opens its claim page in a web view, checked through the URL the view
        // last loaded.
        assertEquals(host() + "/page/vip-coupon", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
    }

    /** A shake on the home screen opens the coupon card, and a shake while it is shown closes it. */
    @Test
    public void aShakeOpensMyCouponCardAndAnotherShakeClosesIt() throws Exception {
        use(account("13900000255"));
        SensorManager sensors = (SensorManager) App.app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added to the shadow sensor manager so that the home screen can find
        // one and receive the events sent below.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            // Lets two seconds of scheduled main-thread time pass before the first shake.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            // A reading of 25 on x, with gravity's 9.8 on z, is a strong sideways jolt.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 0f, 9.8f}).build());
            Intent open = null;
            // The home screen may start other screens as it loads, so the queue is drained until
            // the coupon card's intent turns up or the queue runs dry.
            for (Intent i; open == null && (i = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && UserCouponActivity.class.getName().equals(i.getComponent().getClassName())) open = i;
            }
            assertTrue("the shake opened no coupon card", open != null);
            // Pausing home puts the card in front, as happens on a device when the card opens.
            home.pause(); // the card is in front of the home screen
            UserCouponActivity card = Robolectric.buildActivity(UserCouponActivity.class, open).setup().get();
            Thread.sleep(1600); // shakes closer than 1.5 s count as one
            // Together with the sleep, this makes the gap exceed 1.5 s on both the wall clock and
            // the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 0f, 9.8f}).build());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(card.isFinishing());
        } finally {
            // The static flag is cleared and home is destroyed even when the test fails, so later
            // tests start without an open card.
            App.isLaunchVipCard = false;
            home.destroy();
        }
    }

    /**
     * Opens the member card from settings, then its records, then the order behind the latest
     * payment, checking each screen's texts.
     */
    @Test
    public void theMemberCardShowsScoreBalanceAndTheOrderOfAPayment() throws Exception {
        signIn("13800000002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_vip_card).performClick();
        VIPCardActivity card = Robolectric.buildActivity(VIPCardActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) card.findViewById(R.id.vipCard_tv_amount)).getText().length() > 0
                && ((TextView) card.findViewById(R.id.tv_date)).getText().length() > 0);
        // Worked check: the +100.00 top-up less the 45.00 payment leaves the 55.00 balance, and
        // that payment earned 45 points.
        assertEquals("返回\n消费记录\n13800000002\n甜心烘焙坊/2024-03-01 12:00:00\n45分\n55.00元\n", texts(card.findViewById(android.R.id.content)));
        card.findViewById(R.id.lay_showInfo).performClick();
        VIPCardDetailActivity detail = Robolectric.buildActivity(VIPCardDetailActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        ListView amounts = (ListView) list(detail);
        waitFor(() -> amounts.getAdapter().getCount() > 2);
        assertEquals("甜心烘焙坊\n2024-03-01 12:00:00\n-45.00\n甜心烘焙坊\n2024-02-28 10:00:00\n+100.00\n", texts(amounts));
        // The first row after the headers is the newest record, the 45.00 payment.
        View payment = amounts.getAdapter().getView(amounts.getHeaderViewsCount(), null, amounts);
        payment.performClick();
        VipPayInfoActivity order = Robolectric.buildActivity(VipPayInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(order.findViewById(android.R.id.content)).contains("可颂"));
        // The order adds up: 2 × 15.0 is 30.0 and 2 × 10.0 is 20.0, 50.0 in all, and 50.0 less 5.0
        // gives the 45.0 paid.
        assertEquals("甜心烘焙坊\n2024-03-01 12:00:00\n¥45.0\n5.0\n50.0\n30.0\n2\n15.0\n全麦吐司\n20.0\n2\n10.0\n可颂\n",
                texts(order.findViewById(android.R.id.content)));
    }

    @Test
    public void aFailedRefreshOfTheCardRecordsClosesItsProgress() throws Exception {
        signIn("13800000002");
        VIPCardDetailActivity detail = Robolectric.buildActivity(VIPCardDetailActivity.class).setup().get();
        PullToRefreshListView amounts = (PullToRefreshListView) list(detail);
        // Waits for the first load to end and its dialog to close, so the dialog seen after the
        // refresh belongs to the refresh.
        waitFor(() -> amounts.getAdapter().getCount() > 2 && !ShadowDialog.getLatestDialog().isShowing());
        // With the API host pointed at port 1 on the local host, where nothing listens, the
        // refresh fails with an I/O error.
        DamaiWebAPI.HOST = "http://127.0.0.1:1"; // the network is down
        amounts.refresh();
        // The progress dialog shows as soon as the refresh starts, before any answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> detail.getString(R.string.IOExceptionPoint).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the dialog must close as well as the toast appearing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedRefreshOfTheCardRecordsAnsweredAfterTheScreenClosedIsDropped() throws Exception {
        signIn("13800000002");
        ActivityController<VIPCardDetailActivity> detail = Robolectric.buildActivity(VIPCardDetailActivity.class).setup();
        PullToRefreshListView amounts = (PullToRefreshListView) list(detail.get());
        waitFor(() -> amounts.getAdapter().getCount() > 2);
        leaveWhileReloading(detail, amounts); // no crash once the failure comes back
    }

    /** The franchise page the customer's row opens is WebStoreLoopScreensTest's; here, only customers get the row. */
    @Test
    public void onlyCustomersSettingsOfferTheFranchiseApplication() throws Exception {
        // lay_simpleUser holds the customer rows and lay_simpleStore the owner rows; the signed-in
        // account decides which one shows.
        signIn("13800000001");
        SettingActivity owner = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, owner.findViewById(R.id.lay_simpleUser).getVisibility());
        assertEquals(View.VISIBLE, owner.findViewById(R.id.lay_simpleStore).getVisibility());

        // Signing in again switches the account within the same test, so a new settings screen is
        // built for the customer.
        signIn("13800000002");
        SettingActivity customer = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, customer.findViewById(R.id.lay_simpleUser).getVisibility());
        assertEquals(View.GONE, customer.findViewById(R.id.lay_simpleStore).getVisibility());
    }

    // ---- helpers ----

    /** The list position of the coupon that shows the text. */
    static int position(ListView list, String desc) {
        // Scans only the positions between headers and footers, and returns the adapter position,
        // which counts headers, as performItemClick expects.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains("\n" + desc + "\n")) return i;
        }
        // Fails with the missing coupon's name, unlike coupon(), which returns null so that
        // waitFor can retry.
        throw new AssertionError("no coupon " + desc);
    }

    /** The row of a coupon list that shows the coupon text, or null. */
    static View coupon(ListView list, String desc) {
        // Each getView call with no view to reuse builds a new row from the adapter's current
        // data.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Newlines on both sides match the text only as a whole line that is not the row's
            // first, so a 1-yuan description is not found inside a 10-yuan one.
            if (texts(row).contains("\n" + desc + "\n")) return row;
        }
        return null;
    }
}

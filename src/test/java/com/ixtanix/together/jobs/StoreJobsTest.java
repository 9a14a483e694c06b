/*
 * Drives the app's store features end to end under Robolectric: each test builds real activities,
 * clicks their views, and checks both the screen text and the server's answers through post.
 * Screens are chained by taking the intent the previous activity started and building the next
 * activity from it. Results travel back through returnTo or receiveResult, so a test must let the
 * child finish before handing its result to the caller. Tests share the signed-in user held by
 * UserInfoInstance and the server behind JobTest, which is why most start with signIn or a helper
 * that calls it. The static helpers at the end find views, rows, fragments and started services,
 * and step the main looper for pickers and beacon scans.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.ui.WebStoreLoopScreensTest.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.BakingShopActivity;
import com.ixtanix.together.new_ui.HomeChoseFragment;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.Switch;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;
import com.ixtanix.together.new_ui.ShopADActivity;
import com.ixtanix.together.new_ui.ShopAddADActivity;
import org.json.JSONArray;
import com.ixtanix.together.new_ui.FansManageActivity;
import com.ixtanix.together.new_ui.SendShopMessageActivity;
import com.ixtanix.together.new_ui.ShopManageActivity;
import com.ixtanix.together.new_ui.ShopSendMessageActivity;
import com.ixtanix.together.util.FormatNum;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.together.new_ui.EditShopPicActivity;
import com.ixtanix.together.new_ui.StoreInfoActivity;
import com.ixtanix.together.new_ui.UpdateValues;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;
import com.ixtanix.together.beacon.IbeaconService;
import com.ixtanix.together.ui.MainActivity;
import com.ixtanix.together.ui.SettingActivity;
import com.ronny.clink.service.IBeacon;
import com.ronny.clink.service.IBeaconScanTask;
import com.ixtanix.together.new_ui.NearTeachingActivity;
import com.ixtanix.together.new_ui.NewHomeActivity;
import com.ixtanix.together.new_ui.StoreListActivity;
import com.ixtanix.together.ui.EditFindCityActivity;
import com.ixtanix.together.ui.StoreDetailActivity;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.widget.StoreWidget;
import com.ixtanix.together.widget.TeachingWidget;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.user.UserInfoInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Finding stores, visiting one, and the shop owner's screens. */
public class StoreJobsTest extends JobTest {

    @Test
    public void theChosenTabsTeachingRowListsTheStoresOfThePickedCity() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeChoseFragment chosen = fragment(home, HomeChoseFragment.class);
        // The feed is the fragment's own list, found by id inside the fragment's view rather than
        // the whole window.
        AbsListView feed = (AbsListView) chosen.getView().findViewById(R.id.list);
        waitFor(() -> position(feed, 2) >= 0); // the near-teaching row
        // A row built fresh from the adapter at that position is clicked; the click starts
        // BakingShopActivity, whose intent is then taken from the home activity's shadow.
        feed.getAdapter().getView(position(feed, 2), null, feed).performClick();
        BakingShopActivity shops = Robolectric.buildActivity(BakingShopActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Before any city is picked, the city label shows the prompt to choose one.
        assertEquals("请选择您所在的城市", ((TextView) shops.findViewById(R.id.city_name)).getText().toString());

        // After the first city is picked, the list is awaited until a known store appears, and
        // then the full card is checked: name, average price, address and phone, each on its own
        // line.
        pickCity(shops, "北京");
        AbsListView list = list(shops);
        waitFor(() -> texts(list).contains("麦香小铺"));
        assertEquals("北京", ((TextView) shops.findViewById(R.id.city_name)).getText().toString());
        assertTrue(texts(list).contains("甜心烘焙坊\n人均：30.0\n地址：北京市东城区一号\n电话:010-12345678"));

        // The second city has no stores in the test data, so the list shows the empty-list text
        // and the first city's store must be gone.
        pickCity(shops, "上海");
        waitFor(() -> texts(list).contains(shops.getString(R.string.no_store)));
        assertTrue(!texts(list).contains("甜心烘焙坊"));
    }


    @Test
    public void theNearbyTeachingLinkShowsTheSchoolsStoresAndOpensOne() throws Exception {
        // URLJumpHelper routes the in-app link through the application context, so the started
        // intent is read from App.app's shadow and not from an activity.
        URLJumpHelper.jump(App.app, "together://a/schoolnearby?id=1", "");
        NearTeachingActivity near = Robolectric.buildActivity(NearTeachingActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        AbsListView list = list(near);
        // More than two rows means the featured store and the teaching points have both loaded.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // the school's featured store on top, then its teaching points
        assertEquals("甜心烘焙坊\n人均：30.0\n地址：北京市东城区一号\n电话:010-12345678\n", texts(list.getAdapter().getView(position(list, 1), null, list)));
        // Counts occurrences by splitting: a text that holds the name twice splits into three
        // pieces, so length minus one gives 2.
        assertEquals(2, texts(list).split("甜心烘焙坊").length - 1);
        View row = list.getAdapter().getView(position(list, 1), null, list);
        // Clicking the TeachingWidget inside that row starts a store screen whose store_id extra
        // is 1.
        first(row, TeachingWidget.class).performClick();
        assertEquals("1", shadowOf(near).getNextStartedActivity().getStringExtra("store_id"));
        // Switching to a city without stores empties the list, and switching back fills it again,
        // so the screen reloads on every pick.
        pickCity(near, "上海");
        waitFor(() -> texts(list).contains(near.getString(R.string.no_store)));
        pickCity(near, "北京");
        waitFor(() -> texts(list).contains("甜心烘焙坊"));
    }

    @Test
    public void theNearbyTeachingScreenNamesTheCityPickedOnIt() throws Exception {
        URLJumpHelper.jump(App.app, "together://a/schoolnearby?id=1", "");
        NearTeachingActivity near = Robolectric.buildActivity(NearTeachingActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        pickCity(near, "上海");
        // The label changes as soon as the pick result is delivered, without waiting for any list
        // to load.
        assertEquals("上海", ((TextView) near.findViewById(R.id.city_name)).getText().toString());
    }

    @Test
    public void aStoresDetailShowsItsCardAndCallsItsPhone() throws Exception {
        // Built without an intent, the shop list still loads the store even though no city has
        // been picked on it.
        BakingShopActivity shops = Robolectric.buildActivity(BakingShopActivity.class).setup().get();
        AbsListView list = list(shops);
        waitFor(() -> texts(list).contains("甜心烘焙坊"));
        // store returns the StoreWidget inside the matching row, and its click starts
        // StoreDetailActivity.
        store(list, "甜心烘焙坊").performClick();
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
        AbsListView rows = list(detail);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        // Adapter position 0 is the header card of the detail list.
        View header = rows.getAdapter().getView(0, null, rows);
        // The header shows the name, price per person, opening hours, address and phone, in that
        // order.
        assertEquals("甜心烘焙坊\n30.0元/人均\n09:00-21:00\n北京市东城区一号\n010-12345678\n", texts(header));
        header.findViewById(R.id.action_telephone).performClick();
        // The phone tap shows a framework AlertDialog, and clicking its first list item places the
        // call.
        android.app.AlertDialog dial = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dial.getListView().performItemClick(null, 0, 0);
        Intent call = shadowOf(detail).getNextStartedActivity();
        // The call goes out as ACTION_CALL with a tel: URI built from the number shown on the
        // card.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-12345678", call.getDataString());
    }

    @Test
    public void theCommunityTabSuggestsTheCitysStoresAndFollowsOne() throws Exception {
        signIn("13800000002");
        // A saved local city gives the community tab a city to suggest stores for.
        LocalCityHelper.saveLocalCity(App.app, beijing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // bar_group opens the community tab, which hosts NewHomeActivity as a fragment with child
        // fragments of its own.
        home.findViewById(R.id.bar_group).performClick();
        // The child fragments are created later, so the test waits for them before looking inside.
        waitFor(() -> fragment(home, NewHomeActivity.class).getChildFragmentManager().getFragments().size() > 0);
        // The feed is the first AbsListView inside the first child fragment's view.
        AbsListView feed = first(fragment(home, NewHomeActivity.class).getChildFragmentManager().getFragments().get(0).getView(), AbsListView.class);
        waitFor(() -> position(feed, 4) >= 0); // the suggested-stores row
        View storesRow = feed.getAdapter().getView(position(feed, 4), null, feed);
        assertEquals("附近的店铺\n", texts(storesRow));
        storesRow.performClick();
        StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AbsListView list = list(stores);
        // The suggested list has exactly two rows, and the store this test follows is the one at
        // index 1.
        assertEquals(2, list.getAdapter().getCount());
        View sweet = list.getAdapter().getView(1, null, list);
        assertTrue(texts(sweet).startsWith("甜心烘焙坊\n"));
        TextView follow = (TextView) sweet.findViewById(R.id.follow_button);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        // The button's label switches to the followed state only after the follow has gone
        // through.
        waitFor(() -> follow.getText().toString().equals("已关注"));
        // A row built fresh from the adapter now shows one fan, so the count comes from updated
        // data and not only from the clicked view.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("粉丝数:1"));
        // The server agrees: the user info for id 1 reports f equal to 1.
        assertEquals(1, post(account("13800000002"), "/user/info", "id", "1").getJSONObject("result").getInt("f"));
    }

    @Test
    public void theStoresBeaconsCheckTheVisitorInAndOutAtTheCounter() throws Exception {
        signIn("13800000002");
        // Bluetooth is reported as enabled so the beacon path can run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up MainActivity started IbeaconService; startedService picks that intent out of
        // the application's queue, and buildService runs only onCreate with it.
        IbeaconService beacons = Robolectric.buildService(IbeaconService.class, startedService(IbeaconService.class)).create().get();
        String[] me = account("13800000002");
        try {
            // beaconsInRange is static, so whatever it holds is what the running scan sees; the
            // finally block empties it and destroys the service so later tests start with no
            // beacons and no live scan.
            IBeaconScanTask.beaconsInRange.add(new IBeacon("door", 100, 19, -70));
            // scanUntil steps the main looper a second at a time until the server's visit record
            // for cid 2 reaches type 1 after the door beacon is seen.
            scanUntil(() -> post(me, "/store/getStoreUserInfo", "cid", "2").getJSONObject("result").getString("type").equals("1"));
            // The record's list then names store 1 as its first entry.
            assertEquals("1", post(me, "/store/getStoreUserInfo", "cid", "2").getJSONObject("result").getJSONArray("list").getJSONObject(0).getString("id"));

            IBeaconScanTask.beaconsInRange.clear();
            // Replacing the door beacon with the counter beacon moves the same record to type 2.
            IBeaconScanTask.beaconsInRange.add(new IBeacon("counter", 200, 19, -35));
            scanUntil(() -> post(me, "/store/getStoreUserInfo", "cid", "2").getJSONObject("result").getString("type").equals("2"));
        } finally {
            IBeaconScanTask.beaconsInRange.clear();
            beacons.onDestroy();
        }
    }

    @Test
    public void bluetoothSettingOffStartsNoBeaconScan() throws Exception {
        signIn("13800000002");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switch_blueTooth)).setChecked(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains every service started so far and asserts none is IbeaconService; an empty queue
        // passes trivially.
        for (Intent started; (started = shadowOf(App.app).getNextStartedService()) != null; ) {
            assertTrue(!started.getComponent().getClassName().equals(IbeaconService.class.getName()));
        }
    }

    @Test
    public void theOwnerRenamesTheStoreAndAddsAPhoto() throws Exception {
        // storeInfo signs in as the owner and returns only once the store name has loaded.
        StoreInfoActivity info = storeInfo("13800000004");
        TextView name = (TextView) info.findViewById(R.id.storeInfo_tv_name);
        info.findViewById(R.id.storeInfo_lay_name).performClick();
        // UpdateValues is started for a result, so its intent comes from
        // getNextStartedActivityForResult, and the editor opens with the current name already
        // filled in.
        UpdateValues editor = Robolectric.buildActivity(UpdateValues.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        EditText input = (EditText) editor.findViewById(R.id.ed_input);
        assertEquals("麦香小铺", input.getText().toString());
        input.setText("麦香小铺·朝阳店");
        // Submitting finishes the editor once the server accepts; returnTo must then hand its
        // result to StoreInfoActivity before the name label can change.
        editor.findViewById(R.id.comment).performClick();
        waitFor(editor::isFinishing);
        returnTo(info, editor);
        waitFor(() -> name.getText().toString().equals("麦香小铺·朝阳店"));

        TextView photos = (TextView) info.findViewById(R.id.storeInfo_tv_photos);
        // The photo count starts at zero and must read one after a single upload.
        assertEquals("0张", photos.getText().toString());
        info.findViewById(R.id.storeInfo_lay_photos).performClick();
        EditShopPicActivity wall = Robolectric.buildActivity(EditShopPicActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        // slot finds the pager fragment whose index argument is 0; clicking it opens the
        // photo-source dialog that takePhoto answers.
        slot(wall, 0).findViewById(R.id.lay_main).performClick();
        // takePhoto chooses the first dialog item and returns a 640 by 480 bitmap as the camera
        // result.
        takePhoto(wall, 640, 480);
        // Slot 0's URL is replaced once the upload to the test host finishes.
        waitFor(() -> wall.getImgUrls()[0].startsWith(host() + "/img/"));
        wall.findViewById(R.id.comment).performClick();
        waitFor(wall::isFinishing);
        returnTo(info, wall);
        waitFor(() -> photos.getText().toString().equals("1张"));
        // The rename is confirmed by the server's store detail, fetched without an account.
        assertEquals("麦香小铺·朝阳店", post(null, "/store/detail", "id", "2").getJSONObject("result").getString("n"));
    }

    @Test
    public void storeFieldLeftEmptyOrPriceNotANumberIsNotSent() throws Exception {
        StoreInfoActivity info = storeInfo("13800000001");
        info.findViewById(R.id.storeInfo_lay_notice).performClick();
        UpdateValues notice = Robolectric.buildActivity(UpdateValues.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) notice.findViewById(R.id.ed_input)).setText("");
        // An empty notice is refused before any request: a toast asks for input and the editor
        // stays open.
        notice.findViewById(R.id.comment).performClick();
        assertEquals("请输入信息后提交哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(!notice.isFinishing());

        info.findViewById(R.id.storeInfo_lay_money).performClick();
        UpdateValues price = Robolectric.buildActivity(UpdateValues.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) price.findViewById(R.id.ed_input)).setText("三十");
        // A price that does not parse as a number is refused the same way, with its own toast.
        price.findViewById(R.id.comment).performClick();
        assertEquals("必须输入金额才能提交哦~", ShadowToast.getTextOfLatestToast());
        assertTrue(!price.isFinishing());
        // The server still holds the earlier notice and a price of 30.0, so neither refused edit
        // reached it.
        JSONObject store = post(null, "/store/detail", "id", "1").getJSONObject("result");
        assertEquals("新品上市", store.getString("pb"));
        assertEquals(30.0, store.getDouble("pc"), 0);
    }

    @Test
    public void theOwnerAddsEditsReordersAndDeletesStoreAds() throws Exception {
        String[] owner = account("13800000001");
        // One ad is seeded through the API before the screen opens, so the list starts with it.
        post(owner, "/store/createad", "store_id", "1", "iu", host() + "/img/cover.png", "ju", host() + "/page/summer",
                "eft", "2030-06-01 09:00:00", "ept", "2030-06-30 21:00:00", "dr", "1000");
        StoreInfoActivity info = storeInfo("13800000001");
        info.findViewById(R.id.storeInfo_lay_ads).performClick();
        ShopADActivity ads = Robolectric.buildActivity(ShopADActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ListView list = (ListView) list(ads);
        // Each row shows an ad's start and end times joined by a tilde.
        waitFor(() -> texts(list).contains("2030-06-01 09:00:00~2030-06-30 21:00:00"));

        ads.findViewById(R.id.btn_add_ad).performClick(); // add
        ShopAddADActivity add = Robolectric.buildActivity(ShopAddADActivity.class, shadowOf(ads).getNextStartedActivityForResult().intent).setup().get();
        // The add screen is started for a result and is titled for a new ad.
        assertEquals("新增广告", ((TextView) add.findViewById(R.id.title)).getText().toString());
        // The picture comes through the same dialog-and-camera path, and the preview ImageView
        // gets a drawable once the result is handled.
        add.findViewById(R.id.addAd_addPic).performClick();
        takePhoto(add, 720, 360);
        ImageView picture = (ImageView) add.findViewById(R.id.img_show_pic);
        waitFor(() -> picture.getDrawable() != null);
        ((EditText) add.findViewById(R.id.ad_ed_url)).setText(host() + "/page/spring");
        // pickTime takes a 1-based month and subtracts one for DatePicker, so 3 means March, and
        // the row then shows seconds as 00.
        pickTime(add, R.id.tv_startTime, 2030, 3, 1, 9, 0);
        pickTime(add, R.id.tv_endTime, 2030, 3, 31, 21, 30);
        add.findViewById(R.id.btn_comment).performClick();
        waitFor(add::isFinishing);
        returnTo(ads, add);
        waitFor(() -> texts(list).contains("2030-03-01 09:00:00~2030-03-31 21:30:00"));

        row(list, 1).findViewById(R.id.user).performClick(); // edit the spring ad
        // The new ad was added after the seeded one, so it is item 1.
        ShopAddADActivity edit = Robolectric.buildActivity(ShopAddADActivity.class, shadowOf(ads).getNextStartedActivityForResult().intent).setup().get();
        // Opened for editing, the same screen is titled for editing and prefilled with the ad's
        // link and both times.
        assertEquals("返回\n修改广告\n提交\n添加图片\n" + host() + "/page/spring\n2030-03-01 09:00:00\n2030-03-31 21:30:00\n", texts(edit.findViewById(android.R.id.content)));
        ((EditText) edit.findViewById(R.id.ad_ed_url)).setText(host() + "/page/spring-sale");
        // Only the end time changes; the start time keeps its earlier value.
        pickTime(edit, R.id.tv_endTime, 2030, 4, 15, 21, 30);
        edit.findViewById(R.id.btn_comment).performClick();
        waitFor(edit::isFinishing);
        returnTo(ads, edit);
        waitFor(() -> texts(list).contains("2030-03-01 09:00:00~2030-04-15 21:30:00"));

        row(list, 1).findViewById(R.id.imgBtn_sort).performClick(); // move it up, then confirm the order
        // While reordering, the add button doubles as the confirm button; after the server accepts
        // the order, it goes back to its add label and a success toast appears.
        Button order = (Button) ads.findViewById(R.id.btn_add_ad);
        assertEquals("确定", order.getText().toString());
        order.performClick();
        waitFor(() -> order.getText().toString().equals("新增"));
        assertEquals("排序成功！", ShadowToast.getTextOfLatestToast());
        // The edited ad now comes first in the list.
        assertTrue(texts(row(list, 0)).startsWith("2030-03-01"));

        // The long click goes straight to the listener with an adapter position, so headers are
        // added to item 1, which after the reorder is the seeded ad.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0); // delete the summer ad
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the confirm dialog deletes the ad, and the list is awaited until
        // the seeded ad's start date is gone.
        waitFor(() -> !texts(list).contains("2030-06-01"));
        JSONArray left = post(null, "/store/ad", "storeId", "1", "all", "0").getJSONObject("result").getJSONArray("ads");
        // Only the edited ad is left on the server, carrying its changed link.
        assertEquals(1, left.length());
        assertEquals(host() + "/page/spring-sale", left.getJSONObject(0).getString("ju"));
    }

    @Test
    public void adWithoutPictureOrTimesIsNotSent() throws Exception {
        StoreInfoActivity info = storeInfo("13800000001");
        info.findViewById(R.id.storeInfo_lay_ads).performClick();
        ShopADActivity ads = Robolectric.buildActivity(ShopADActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ads.findViewById(R.id.btn_add_ad).performClick();
        ShopAddADActivity add = Robolectric.buildActivity(ShopAddADActivity.class, shadowOf(ads).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.ad_ed_url)).setText(host() + "/page/spring");
        // With a link but no picture or times, submitting shows a toast and the screen stays open.
        add.findViewById(R.id.btn_comment).performClick();
        assertEquals("请填写完成信息后提交！", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void theOwnerSeesFansAndVisitorsAndMessagesTheFans() throws Exception {
        post(account("13800000002"), "/user/follow", "fid", "4");
        String[] visitor = account("13900000052");
        // The nickname set for the visitor is what the potential-fans tab is later awaited on.
        post(visitor, "/user/setnickname", "n", "路过的小王");
        post(visitor, "/store/enter", "fid", visitor[0], "sid", "20"); // the store's beacon saw them come in
        // shopManage signs in as the owner and opens the store menu from the settings.
        ShopManageActivity shop = shopManage("13800000004");
        shop.findViewById(R.id.user_lay_fans).performClick();
        FansManageActivity fans = Robolectric.buildActivity(FansManageActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        View tabs = fans.findViewById(R.id.bar_container), pages = fans.findViewById(R.id.view_pager);
        waitFor(() -> texts(pages).contains("烘焙小助手"));
        // The tab labels count one fan and one potential fan.
        assertEquals("我的粉丝（1）\n潜在粉丝（1)\n", texts(tabs));
        ((ViewGroup) tabs).getChildAt(1).performClick();
        waitFor(() -> texts(pages).contains("路过的小王"));

        fans.findViewById(R.id.send).performClick();
        ShopSendMessageActivity sent = Robolectric.buildActivity(ShopSendMessageActivity.class, shadowOf(fans).getNextStartedActivity()).setup().get();
        // No group message has been sent yet, so the sent list shows its empty text.
        waitFor(() -> texts(list(sent)).contains(sent.getString(R.string.no_shopmessage)));
        sent.findViewById(R.id.send).performClick();
        SendShopMessageActivity compose = Robolectric.buildActivity(SendShopMessageActivity.class, shadowOf(sent).getNextStartedActivityForResult().intent).setup().get();
        TextView left = (TextView) compose.findViewById(R.id.tv_syCount), button = (TextView) compose.findViewById(R.id.tv_sendBtn);
        // Four sends remain this month before any is used; the next test sees the count fall to
        // zero after four.
        waitFor(() -> left.getText().toString().equals("本月剩余4次群发机会"));
        assertEquals("我的粉丝（1）", ((TextView) compose.findViewById(R.id.tv_fans)).getText().toString());
        ((EditText) compose.findViewById(R.id.ed_input)).setText("周末新品：抹茶可颂");
        // The button counts characters against a limit of 75: the text has 9 (four characters, a
        // full-width colon, four more), which gives 9/75.
        assertEquals("发送\n9/75", button.getText().toString());
        button.performClick();
        waitFor(compose::isFinishing);
        returnTo(sent, compose);
        waitFor(() -> texts(list(sent)).contains("周末新品：抹茶可颂"));
        // Each sent entry starts with today's date from FormatNum.getSystemData followed by a
        // space, and then says how many of which fan group received it.
        assertTrue(texts(list(sent)).startsWith(FormatNum.getSystemData() + " "));
        assertTrue(texts(list(sent)).contains("周末新品：抹茶可颂\n1位【我的粉丝】\n"));
        // The follower's official mail lists the message as its first entry.
        assertEquals("周末新品：抹茶可颂", post(account("13800000002"), "/user/mailofficials").getJSONObject("result").getJSONArray("cs").getJSONObject(0).getString("c"));
    }

    @Test
    public void groupMessageNeedsTextAndASendLeftThisMonth() throws Exception {
        String[] owner = account("13800000001");
        // Four sends through the API use up this month's allowance for store 1.
        for (int i = 0; i < 4; i++) post(owner, "/fanMessage/add_msg", "storeId", "1", "type", "1", "content", "第" + i + "条");
        ShopManageActivity shop = shopManage("13800000001");
        shop.findViewById(R.id.user_lay_fans).performClick();
        FansManageActivity fans = Robolectric.buildActivity(FansManageActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        fans.findViewById(R.id.send).performClick();
        ShopSendMessageActivity sent = Robolectric.buildActivity(ShopSendMessageActivity.class, shadowOf(fans).getNextStartedActivity()).setup().get();
        sent.findViewById(R.id.send).performClick();
        SendShopMessageActivity compose = Robolectric.buildActivity(SendShopMessageActivity.class, shadowOf(sent).getNextStartedActivityForResult().intent).setup().get();
        TextView button = (TextView) compose.findViewById(R.id.tv_sendBtn);
        waitFor(() -> ((TextView) compose.findViewById(R.id.tv_syCount)).getText().toString().equals("本月剩余0次群发机会"));
        // With no sends left, an empty message is still caught first: the empty-text toast comes
        // before any quota check.
        button.performClick();
        assertEquals("请输入群发消息！", ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.ed_input)).setText("再来一条");
        button.performClick();
        // With text entered, the send reaches the quota check, and the screen stays open.
        waitFor(() -> "本月群发次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!compose.isFinishing());
    }

    // ---- helpers ----

    /** Signs in on the login screen with the SMS code the server sent: the app then holds the whole user. */
    static void signIn(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        // A code is requested for the number through the API and read back from the test server,
        // then typed as the password.
        post(null, "/user/loginverifycode", "m", mobile, "t", "1");
        ((EditText) login.findViewById(R.id.password)).setText(server.codeFor(mobile));
        login.findViewById(R.id.login).performClick();
        // Waiting until the user singleton reports the number means later steps see the signed-in
        // user.
        waitFor(() -> mobile.equals(UserInfoInstance.getInstance(App.app).getPn()));
    }

    /** The store row of a store list showing that name. */
    static View store(AbsListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matching on the name followed by a newline keeps a name that only prefixes another
            // store's name from matching; each row is built fresh from the adapter.
            if (texts(row).startsWith(name + "\n")) return first(row, StoreWidget.class);
        }
        throw new AssertionError("no store " + name);
    }

    /** The shop owner's store profile, opened from the settings. */
    static StoreInfoActivity storeInfo(String owner) throws Exception {
        signIn(owner);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.store_setting).performClick();
        StoreInfoActivity info = Robolectric.buildActivity(StoreInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Waits for the name so callers start from loaded store data.
        waitFor(() -> ((TextView) info.findViewById(R.id.storeInfo_tv_name)).getText().length() > 0);
        return info;
    }

    /** The store menu of the settings, for the shop owner. */
    static ShopManageActivity shopManage(String owner) throws Exception {
        signIn(owner);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // store_edit opens the store menu, while store_setting in storeInfo opens the store
        // profile.
        settings.findViewById(R.id.store_edit).performClick();
        return Robolectric.buildActivity(ShopManageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** Hands an editor's result back to the screen that started it for a result. */
    static void returnTo(Activity caller, Activity editor) {
        // The editor's own launching intent serves as the request, with its recorded result code
        // and data, as if the framework delivered onActivityResult.
        shadowOf(caller).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** Chooses "take a photo" in the picker the screen showed and hands back a w x h picture. */
    static void takePhoto(Activity activity, int w, int h) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera answer is RESULT_OK with a bitmap under the data extra, the shape in which
        // camera thumbnails come back.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    /** The page of the shop photo pager for a slot. */
    static View slot(EditShopPicActivity wall, int index) {
        for (android.support.v4.app.Fragment f : wall.getSupportFragmentManager().getFragments()) {
            // Slots are matched on each fragment's index argument and not on its place in the
            // manager's list.
            if (f.getArguments().getInt("index") == index) return f.getView();
        }
        throw new AssertionError("no slot " + index);
    }

    /** The row a list's adapter builds for item i (headers skipped). */
    static View row(ListView list, int i) {
        // The header count is added so that i counts items only: with one header, i = 0 builds
        // adapter position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Sets a time in the date and time picker a tap on the view opens, and confirms it. */
    static void pickTime(Activity screen, int view, int y, int m, int d, int h, int min) {
        screen.findViewById(view).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, hence m - 1.
        first(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(y, m - 1, d);
        TimePicker time = first(dialog.getWindow().getDecorView(), TimePicker.class);
        time.setHour(h);
        time.setMinute(min);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever work the confirm click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent a service was started with. */
    static Intent startedService(Class<?> type) {
        // Consumes queued service intents until one of the type turns up; the ones before it are
        // dropped, so a second call sees only later starts.
        for (Intent started; (started = shadowOf(App.app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(type.getName())) return started;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Lets the beacon scans run, a simulated second at a time, until the condition holds (a simulated minute at most). */
    static void scanUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 60 one-second steps; the condition is checked after each step, so even a
        // condition that already holds costs one second.
        for (int s = 0; s < 60; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            if (condition.call()) return;
        }
        throw new AssertionError("the scan never got there");
    }

    /**
     * A city with id 1 and its name, for saving as the local city.
     */
    static CityBean beijing() {
        CityBean city = new CityBean();
        city.cid = "1";
        city.n = "北京";
        return city;
    }

    /** Picks a city in the city picker the screen opens from its city button. */
    static void pickCity(Activity screen, String name) throws Exception {
        // The picker is started for a result, its list is awaited until the named city appears,
        // the click sets its result, and that result is handed back to the screen.
        screen.findViewById(R.id.city).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        EditFindCityActivity cities = Robolectric.buildActivity(EditFindCityActivity.class, pick.intent).setup().get();
        View root = cities.getWindow().getDecorView();
        waitFor(() -> city(root, name) != null);
        city(root, name).performClick();
        shadowOf(screen).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }


    /** The first list view of a screen. */
    static AbsListView list(Activity screen) {
        // Takes the first AbsListView in depth-first order over the whole window.
        return first(screen.getWindow().getDecorView(), AbsListView.class);
    }

    /**
     * Depth-first, pre-order search: it returns the view itself if it matches, else the first
     * match among its children in order, or null.
     */
    static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The adapter position of the first row of a view type, or -1. */
    static int position(AbsListView list, int type) {
        // The adapter is checked for null on every round, so a call made before the adapter is set
        // returns -1 instead of throwing, which lets waitFor poll it.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) return i;
        }
        return -1;
    }

    /**
     * Returns the first support fragment of the type in the manager's list, throwing
     * AssertionError if there is none.
     */
    static <T extends android.support.v4.app.Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> type) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}

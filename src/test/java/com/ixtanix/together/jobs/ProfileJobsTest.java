/*
 * Robolectric tests that drive a signed-in user's mine tab and then check what the server stores,
 * using the inherited helpers: account and use create and sign in a user, post queries the server,
 * and settle waits on a condition. Each test signs in its own phone number, opens HomeActivity on
 * the mine tab and taps through the screens. Child screens are started by hand from the intent the
 * parent launched for a result, and their result code and intent are handed back with
 * receiveResult. Sign-in state lives in the shared UserInfoInstance, which the tests read before
 * and after logging out.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.StoreJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.together.App;
import com.ixtanix.together.AppHelper;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.new_ui.HomeLoginFragment;
import com.ixtanix.together.new_ui.HomeUserFragment;
import com.ixtanix.together.ui.EditUserCityActivity;
import com.ixtanix.together.ui.EditUserNickActivity;
import com.ixtanix.together.ui.EditUserPurposeActivity;
import com.ixtanix.together.ui.EditUserRecommendActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.SettingActivity;
import com.ixtanix.together.wxapi.WXEntryActivity;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** From the mine tab of a signed-in user: edit the profile, the profile page and its share, settings. */
public class ProfileJobsTest extends MineTabTest {

    /** Picks "take a photo" in the screen's picture dialog and hands back a w x h photo. */
    private static void takePhoto(Activity screen, int w, int h) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Clicking the first list item makes the screen start an activity for a result; that
        // launch is taken here, and the same intent is answered with RESULT_OK and a bitmap under
        // the "data" extra, where a camera returns its thumbnail.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    /** Opens the editor behind the row, lets the user type and save, and hands its result back. */
    private static <T extends Activity> void edit(EditUserActivity editor, int row, Class<T> screen, int field, String text) throws Exception {
        // The row click must come first, because opened looks up the intent for a result that this
        // click launches.
        editor.findViewById(row).performClick();
        ShadowActivity.IntentForResult open = opened(editor, screen);
        T edit = Robolectric.buildActivity(screen, open.intent).setup().get();
        type(edit, field, text);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The save click finishes the editor only once it has done its work, so its result code
        // and intent are read only after isFinishing turns true.
        settle(edit::isFinishing);
        shadowOf(editor).receiveResult(open.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Searches depth first, the view itself before its children, and returns the first view whose
     * tag is a CityBean named name, or null if no view in the tree has one.
     */
    private static View cityNamed(View view, String name) {
        // A null tag fails the instanceof check, so views without a tag are passed over.
        if (view.getTag() instanceof CityBean && ((CityBean) view.getTag()).n.equals(name)) return view;
        // A plain View is not a ViewGroup, so the loop never runs for it and the search ends at
        // that leaf.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cityNamed(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Downloads the picture at url and decodes it, so the tests can check the size of what the
     * server stored.
     */
    private static Bitmap image(String url) throws Exception {
        return BitmapFactory.decodeStream(new URL(url).openStream());
    }

    @Test
    public void profileEditsAreReadBackByUserInfo() throws Exception {
        // Element 0 of the account array is the user id, which is sent as "id" to /user/info.
        String[] me = account("13912340010");
        use(me);
        HomeActivity home = mineTab();
        DiscoverJobsTest.tap(shows(home, HomeUserFragment.class, "Welcome To The Show"), "Welcome To The Show"); // one's sign
        EditUserActivity editor = next(home, EditUserActivity.class);

        editor.findViewById(R.id.editUser_lay_photo).performClick();
        takePhoto(editor, 200, 200);
        // The avatar is uploaded asynchronously, so the test waits until the locally cached photo
        // URL points at the server's uploaded images before it changes the cover.
        settle(() -> UserInfoInstance.getInstance(App.app).getP().startsWith(host() + "/img/u"));
        editor.findViewById(R.id.editUser_lay_bg).performClick();
        takePhoto(editor, 360, 200);
        // The cover is a 360 x 200 photo, but further down the test expects the stored cover to be
        // 720 pixels wide.
        settle(() -> UserInfoInstance.getInstance(App.app).getC().startsWith(host() + "/img/u"));
        // Each edit call runs one whole editor round trip, so nick, purpose and recommendation are
        // saved one after another.
        edit(editor, R.id.editUser_lay_nick, EditUserNickActivity.class, R.id.user_nick, "小王烘焙");
        edit(editor, R.id.editUser_lay_sign, EditUserPurposeActivity.class, R.id.purpose, "每天烤一炉面包");
        edit(editor, R.id.editUser_lay_user_recommend, EditUserRecommendActivity.class, R.id.user_nick, "烘焙小助手");
        // The recommendation is only checked on the editor row, not on the server.
        assertEquals("烘焙小助手", ((TextView) editor.findViewById(R.id.editUser_tv_user_recommend)).getText().toString());

        editor.findViewById(R.id.editUser_lay_city).performClick();
        ShadowActivity.IntentForResult pick = opened(editor, EditUserCityActivity.class);
        EditUserCityActivity cities = Robolectric.buildActivity(EditUserCityActivity.class, pick.intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listview);
        // Rows come from an adapter that may still be loading, so the search is retried until a
        // click on the 杭州 row finishes the city screen.
        settle(() -> {
            // getView with a null convertView inflates a fresh row for each position, and the loop
            // stops as soon as a click has finished the screen.
            for (int i = 0; i < list.getAdapter().getCount() && !cities.isFinishing(); i++) {
                View city = cityNamed(list.getAdapter().getView(i, null, list), "杭州");
                if (city != null) city.performClick();
            }
            return cities.isFinishing();
        });
        // Passing the city screen's result back is what makes the editor save the city, which the
        // next line waits for in UserInfoInstance.
        shadowOf(editor).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        settle(() -> "杭州".equals(UserInfoInstance.getInstance(App.app).getCt()));

        JSONObject info = post(null, "/user/info", "id", me[0]).getJSONObject("result");
        assertEquals("小王烘焙", info.getString("n"));
        assertEquals("每天烤一炉面包", info.getString("m"));
        assertEquals("杭州", info.getString("ct"));
        // The avatar photo was 200 pixels wide, so the stored picture should keep a width of 200.
        assertEquals(200, image(info.getString("p")).getWidth());
        assertEquals(720, image(info.getString("c")).getWidth());
        // The start button leaves the editor, and after backHome the mine tab should show the new
        // nick together with the purpose and city read back from the server.
        editor.findViewById(R.id.editUser_btn_start).performClick();
        backHome();
        String page = texts(shows(home, HomeUserFragment.class, "小王烘焙"));
        assertTrue(page, page.contains("每天烤一炉面包") && page.contains("杭州"));
    }

    @Test
    public void theCityEditorsLetterIndexScrollsToThatLettersCities() throws Exception {
        use(account("13912340029"));
        HomeActivity home = mineTab();
        DiscoverJobsTest.tap(shows(home, HomeUserFragment.class, "Welcome To The Show"), "Welcome To The Show");
        EditUserActivity editor = next(home, EditUserActivity.class);
        editor.findViewById(R.id.editUser_lay_city).performClick();
        EditUserCityActivity cities = Robolectric.buildActivity(EditUserCityActivity.class, opened(editor, EditUserCityActivity.class).intent).setup().get();
        ListView list = (ListView) cities.findViewById(R.id.listview);
        settle(() -> texts(list).contains("B\n北京\n")); // the server's list is laid out (the built-in one says 北京市)
        View bar = cities.findViewById(R.id.slideBar);
        // The index bar has 27 equal slots, "#" and then A to Z, so C is slot 3 and its centre is
        // 3.5 slots down; for a bar 540 pixels high a slot is 20 pixels, and c is 70.
        float c = bar.getHeight() * 3.5f / 27; // "C" of "#", A..Z in equal slots
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, c, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, c, 0));
        // The touch scrolls the list, so the test waits for the first visible row to move off
        // position 0 before reading the rows.
        settle(() -> list.getFirstVisiblePosition() > 0);
        // After the scroll, row 0 should be the C header and row 1 the first C city.
        assertEquals("C\n成都\n", texts(list.getChildAt(0)) + texts(list.getChildAt(1)));
    }

    @Test
    public void myPageShowsMyCountsAndSharesToWeChatAndQQ() throws Exception {
        String[] me = account("13800000002"), fan = account("13912340012");
        post(fan, "/user/follow", "fid", me[0]);
        post(me, "/user/follow", "fid", "1");
        use(me);
        HomeActivity home = mineTab();
        View page = shows(home, HomeUserFragment.class, "烘焙小助手");
        String shown = texts(page);
        assertTrue(shown, shown.contains("一起做面包") && shown.contains("上海") && shown.contains("面包帮>"));
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_user_follow)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_user_fans)).getText().toString());

        page.findViewById(R.id.img_share).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_widget).getVisibility());
        page.findViewById(R.id.weixin).performClick();
        // The WeChat share starts an activity asynchronously, so the test waits until the
        // application has a started intent before taking it.
        settle(() -> shadowOf(App.app).peekNextStartedActivity() != null);
        Intent weChat = shadowOf(App.app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), weChat.getComponent().getClassName());
        assertTrue(weChat.getStringExtra("wx_resp_transaction").startsWith("webpage"));

        page.findViewById(R.id.share_qq).performClick();
        // The QQ share has no screen of its own to check; the test waits until the third entry of
        // /mission/all shows a current count of 1.
        settle(() -> post(me, "/mission/all").getJSONObject("result").getJSONArray("missions").getJSONObject(2).getInt("current") == 1);
    }

    @Test
    public void settingsKeepTheSwitchesClearTheCacheAndLogOut() throws Exception {
        use(account("13912340011"));
        HomeActivity home = mineTab();
        View page = shows(home, HomeUserFragment.class, "Welcome To The Show");
        // Writes 100 KB into Glide's photo cache dir so that the settings screen has a known size
        // to show and then to clear.
        FileOutputStream pictures = new FileOutputStream(new File(Glide.getPhotoCacheDir(App.app), "pictures.0"));
        pictures.write(new byte[100 * 1024]);
        pictures.close();
        page.findViewById(R.id.img_setting).performClick();
        ShadowActivity.IntentForResult open = opened(home, SettingActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
        settings.findViewById(R.id.switch_blueTooth).performClick();
        settings.findViewById(R.id.switch_pushVoice).performClick();
        AppHelper.getInstance().setApplication(App.app);
        assertFalse(App.app.helper.isOpenBluetooth());
        assertFalse(App.app.helper.isPushVoice());
        // A second SettingActivity reads the switch states afresh, which shows that both switches
        // stay off after the first screen is gone.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_blueTooth)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_pushVoice)).isChecked());

        TextView size = (TextView) settings.findViewById(R.id.tv_showCacheSize);
        // Matches 100 to 199 KB with an optional single decimal, such as "100KB" or "112.5KB", so
        // the 100 KB written above has to be counted.
        assertTrue(size.getText().toString(), size.getText().toString().matches("1\\d\\d(\\.\\d)?KB"));
        finishCalls(); // the mine tab's avatar is in the cache before it is cleared, not written while it is
        settings.findViewById(R.id.clear).performClick();
        // After clearing, the regex below takes any count of bytes or 0 to 99.9 KB, such as "512B"
        // or "4.2KB", so the 100 KB file has to be gone.
        settle(() -> "缓存清理成功!".equals(toast()));
        // the profile tab may be loading its pictures again meanwhile, but the 100 KB are gone
        assertTrue(size.getText().toString(), size.getText().toString().matches("(\\d+B|\\d{1,2}(\\.\\d)?KB)"));

        settings.findViewById(R.id.login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(settings::isFinishing);
        // After the logout is confirmed, settings ends with result code 222, and the test passes
        // that same code back to home as the answer to the original launch.
        assertEquals(222, shadowOf(settings).getResultCode());
        shadowOf(home).receiveResult(open.intent, 222, null);
        settle(() -> shown(home, HomeLoginFragment.class) != null);
        // The login fragment shows up only after home has handled the result, and by then
        // UserInfoInstance must report no login.
        assertFalse(UserInfoInstance.getInstance(App.app).hasLogin());
    }

    @Test
    public void logOutForgetsThePhonePhotoRoleAndTagsOfTheSignIn() throws Exception {
        signIn("13800000009");
        UserInfoInstance user = UserInfoInstance.getInstance(App.app);
        assertEquals("2", user.getRole());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.login_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(settings::isFinishing);
        // Joining the phone, photo and role checks all three at once; any null would turn into
        // "null" and fail the comparison, so each must be an empty string.
        assertEquals("", user.getPn() + user.getP() + user.getRole());
        assertNull(user.getTags());
    }
}

/*
 * Robolectric tests open the people, post, message, community and profile screens, using intents
 * built by hand or taken from a starter screen. They then check the visible text gathered by
 * texts, the follow state, the results handed back to a caller, and what the server lists
 * afterwards. signIn selects me while keeping a second account, so post(other, ...) makes content
 * that belongs to someone else. Each check that waits on the server polls with waitFor until the
 * expected text or state appears.
 */
package com.ixtanix.together.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.new_ui.EditUserActivity;
import com.ixtanix.together.new_ui.MyMessagesActivity;
import com.ixtanix.together.new_ui.NewHomeActivity;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The screens of people, posts and the community tab against the replacement server. */
public class PeopleScreensTest extends JobTest {
    /** The app's user (a new account) and the seed's second user, "烘焙小助手". */
    private String[] me, other;

    @Before
    public void signIn() throws Exception {
        // other[0] is that user's id, which the user page takes as user_id.
        me = account("13912345678");
        other = account("13800000002");
        use(me);
    }

    @Test
    public void userPageShowsTheUserAndPostsAndFollows() throws Exception {
        // The post is made as other so that it appears on other's page.
        post(other, "/feed/publishfeed", "content", "周末烤了欧包", "imgs", "[]");
        final UserActivity page = Robolectric.buildActivity(UserActivity.class,
                new Intent(App.app, UserActivity.class).putExtra("user_id", other[0])).setup().get();
        waitFor(() -> texts(page.findViewById(R.id.root)).contains("周末烤了欧包"));
        String shown = texts(page.findViewById(R.id.root));
        // Passing shown as the message puts the whole screen text in the failure report.
        assertTrue(shown, shown.contains("烘焙小助手") && shown.contains("+关注") && shown.contains("作品"));

        page.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> texts(page.findViewById(R.id.root)).contains("已关注"));
        // After the follow, the myfriends list asked with t 1 holds exactly one entry.
        assertEquals(1, post(me, "/user/myfriends", "t", "1").getJSONObject("result").getJSONArray("fs").length());
    }

    @Test
    public void aFollowRefusedForALapsedSignInChangesNothing() throws Exception {
        String[] baker = account("13912345679"); // followed by no one
        final UserActivity page = Robolectric.buildActivity(UserActivity.class,
                new Intent(App.app, UserActivity.class).putExtra("user_id", baker[0])).setup().get();
        // The page must finish loading before the sign-in is changed, so the refusal comes from
        // the follow click and not from the load.
        waitFor(() -> texts(page.findViewById(R.id.root)).contains("+关注"));
        // Keeps me's id but replaces the second element with a value the server refuses, as the
        // expected toast shows.
        use(new String[]{me[0], "lapsed"});
        page.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the button text nor the fans count may change, so a follow the server refused
        // never shows as done.
        assertEquals("+关注", ((TextView) page.findViewById(R.id.btn_follow)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.tv_user_fans)).getText().toString());
    }

    @Test
    public void shopPageShowsTheStoreOfItsOwner() throws Exception {
        final ShopActivity page = Robolectric.buildActivity(ShopActivity.class,
                new Intent(App.app, ShopActivity.class).putExtra("user_id", "1")).setup().get();
        // The store phone number is waited on as the sign that the store data has arrived, and the
        // rest is then checked in one read.
        waitFor(() -> texts(page.findViewById(R.id.root)).contains("010-12345678"));
        String shown = texts(page.findViewById(R.id.root));
        assertTrue(shown, shown.contains("甜心烘焙坊") && shown.contains("详情") && shown.contains("优惠券"));
    }

    @Test
    public void feedDetailLikesThroughItsHeartAndReturnsTheBean() throws Exception {
        // The feed is published by other so that me can like it, and feed_type 0 goes with its id
        // to open the detail.
        String fid = post(other, "/feed/publishfeed", "content", "第一次做可颂", "imgs", "[]").getJSONObject("result").getString("id");
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class,
                new Intent(App.app, FeedDetailActivity.class).putExtra("feed_id", fid).putExtra("feed_type", 0)).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.root)).contains("第一次做可颂"));

        detail.findViewById(R.id.icon_feed_heart).performClick();
        // The count turning to 1 shows that the heart click reached the server and came back.
        waitFor(() -> "1".equals(((android.widget.TextView) detail.findViewById(R.id.feed_heart)).getText().toString()));
        // Back is sent through onKeyDown rather than by finishing directly, and the result that
        // follows carries code 1 and the bean with lCount 1.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(detail).getResultCode());
        assertEquals("1", ((FeedDetailBean) shadowOf(detail).getResultIntent().getSerializableExtra("detailBean")).lCount);
    }

    @Test
    public void uploadFeedPublishesTheTypedPostWithItsPicture() throws Exception {
        // A 64 x 48 PNG is written to the public pictures folder before the screen opens, and the
        // add button is then expected to add exactly one image.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        FileOutputStream png = new FileOutputStream(new File(pictures, "toast.png"));
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        final UploadFeedActivity upload = Robolectric.buildActivity(UploadFeedActivity.class,
                new Intent(App.app, UploadFeedActivity.class).putExtra("feed_type", 0)).setup().get();
        ((EditText) upload.findViewById(R.id.content)).setText("今天的吐司很成功");
        upload.findViewById(R.id.img_add).performClick();
        final ViewGroup images = (ViewGroup) upload.findViewById(R.id.lay_images);
        // The upload is done when there is one image view and its progress view is gone.
        waitFor(() -> images.getChildCount() == 1 && images.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);
        upload.findViewById(R.id.publish).performClick();
        waitFor(upload::isFinishing);
        // The first of my feeds is the newest, and it must hold the typed text and one image.
        JSONObject feed = post(me, "/user/myfeeds", "uid", me[0], "type", "0").getJSONObject("result").getJSONArray("fs").getJSONObject(0);
        assertEquals("今天的吐司很成功", feed.getString("c"));
        assertEquals(1, feed.getJSONArray("imgs").length());
    }

    @Test
    public void myMessagesShowsTheCommentsOnMyRecipes() throws Exception {
        String rid = post(me, "/recipe/upload", "title", "吐司", "rc", "1", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]")
                .getJSONObject("result").getString("id");
        // Me owns the recipe and other rates it with sc 5 and the comment text, so the comment is
        // one made on my recipe.
        post(other, "/comment/recipe", "rid", rid, "sc", "5", "cc", "看起来好香");
        final MyMessagesActivity messages = Robolectric.buildActivity(MyMessagesActivity.class).setup().get();
        waitFor(() -> texts(messages.getWindow().getDecorView()).contains("看起来好香"));
    }

    @Test
    public void communityTabShowsFeedsThenArticles() throws Exception {
        post(other, "/feed/publishfeed", "content", "社区里的第一条", "imgs", "[]");
        // Logging out before home opens means the community tab is shown to a signed-out user.
        UserInfoInstance.getInstance(App.app).logout();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_group).performClick();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("社区里的第一条"));
        // showInformation switches to the article list, whose title is waited on, and the fragment
        // tagged with NewHomeActivity's simple name must still be visible.
        home.showInformation();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("面包发酵的三个要点"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(NewHomeActivity.class.getSimpleName()).isVisible());
    }

    @Test
    public void basicInfoFromSettingsOpensTheProfileEditor() throws Exception {
        // The nick is only saved locally, so the editor must show it from the local user info.
        UserInfoInstance.getInstance(App.app).saveUserNick(App.app, "面包师小王");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.basic_info).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditUserActivity.class.getName(), next.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(EditUserActivity.class, next).setup().get();
        assertTrue(texts(editor.getWindow().getDecorView()).contains("面包师小王"));
    }
}

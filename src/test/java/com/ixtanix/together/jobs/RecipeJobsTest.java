/*
 * Robolectric tests on a tall screen for one recipe: opening it from the home screen, collecting,
 * sharing, commenting, rating and admin actions. Recipes and accounts are made on the server with
 * helpers from DiscoverJobsTest and JobTest, and the outcome is checked both on screen and through
 * post queries. fromHome, open and opened all return a RecipeDetailActivity only after its second
 * step has been laid out, so later lookups find a fully loaded page. Popups are read through the
 * application's latest PopupWindow and dialogs through ShadowDialog, so each is read right after
 * the click that shows it.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.DiscoverJobsTest.TALL;
import static com.ixtanix.together.jobs.DiscoverJobsTest.find;
import static com.ixtanix.together.jobs.DiscoverJobsTest.first;
import static com.ixtanix.together.jobs.DiscoverJobsTest.fragment;
import static com.ixtanix.together.jobs.DiscoverJobsTest.next;
import static com.ixtanix.together.jobs.DiscoverJobsTest.recipe;
import static com.ixtanix.together.jobs.DiscoverJobsTest.screen;
import static com.ixtanix.together.jobs.DiscoverJobsTest.shareMission;
import static com.ixtanix.together.jobs.DiscoverJobsTest.tap;
import static com.ixtanix.together.jobs.DiscoverJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.RecipeStepDetailActivity;
import com.ixtanix.together.ui.ClipPhotoActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MyCollectActivity;
import com.ixtanix.together.ui.RecipeCommentDetailActivity;
import com.ixtanix.together.ui.RecipeCommentListActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.RecipeReplayListActivity;
import com.ixtanix.together.ui.ReportFeedActivity;
import com.ixtanix.together.ui.SettingActivity;
import com.ixtanix.together.ui.UploadRecipeCommentActivity;
import com.ixtanix.together.wxapi.WXEntryActivity;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading and handling one recipe, against the replacement server. */
@Config(qualifiers = TALL)
public class RecipeJobsTest extends JobTest {

    /** The recipe as a user opens it: the newest recipes of the home screen, then its tile. */
    static RecipeDetailActivity fromHome(String title) throws Exception {
        // A fresh HomeActivity is built on each call; its HomeChoseFragment loads the tiles, which
        // is why the test waits for the title to appear before tapping it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View chose = fragment(home, "HomeChoseFragment");
        waitFor(() -> find(chose, title) != null);
        tap(chose, title);
        // next picks up the detail screen the tap started, and opened then holds it until it is
        // ready.
        return opened(next(RecipeDetailActivity.class));
    }

    static RecipeDetailActivity opened(RecipeDetailActivity d) throws Exception {
        // "步骤2/2" appears only once the second of the two steps is shown, so returning here means
        // the steps are laid out.
        waitFor(() -> texts(screen(d)).contains("步骤2/2"));
        return d;
    }

    static RecipeDetailActivity open(String id) throws Exception {
        // Opens the detail straight from a recipe id, without the home screen, for tests that
        // don't need the tile.
        return opened(Robolectric.buildActivity(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", id)).setup().get());
    }

    static JSONObject detail(String id) throws Exception {
        return post(null, "/recipe/detail", "id", id);
    }

    static View popup() {
        // Returns the content view of the most recent popup window, so it has to be called after
        // the click that shows the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void recipeDetailShowsCoverIngredientsStepsAuthorAndStepComments() throws Exception {
        String[] author = account("13911120018");
        post(author, "/user/setnickname", "n", "可可面包师");
        String id = recipe(author, "焦糖布丁", "4", "[]");
        // The first step's sid is read from the server so that a comment can be attached to that
        // step.
        String sid = detail(id).getJSONObject("result").getJSONArray("stps").getJSONObject(0).getString("sid");
        post(account("13911121018"), "/comment/addstepcomment", "sid", sid, "rid", id, "cid", "", "cc", "黄油要软化吗");
        // A different account follows the author so that the author block should show a fan count
        // of 1.
        post(account("13911122018"), "/user/follow", "fid", author[0]);

        RecipeDetailActivity d = fromHome("焦糖布丁");
        String shown = texts(screen(d));
        // Each of these strings must be found somewhere in the joined text of the screen; the next
        // two checks compare where they appear.
        for (String s : new String[]{"焦糖布丁", "主料（2）", "低筋面粉", "100克", "黄油", "50克", "步骤1/2", "打发黄油",
                "加入面粉", "可可面包师", "粉丝数:1", ":黄油要软化吗"}) {
            assertTrue(s + " not in\n" + shown, shown.contains(s));
        }
        // Ingredients come before the steps, and step 1 comes before step 2, by their positions in
        // the joined screen text.
        assertTrue(shown.indexOf("低筋面粉") < shown.indexOf("打发黄油"));
        assertTrue(shown.indexOf("打发黄油") < shown.indexOf("加入面粉"));
        // The cover is the first child of the first ViewPager, and the CoverBean kept under
        // R.id.data_id gives the cover's image URL.
        View cover = first(screen(d), android.support.v4.view.ViewPager.class).getChildAt(0);
        assertEquals(host() + "/img/cover.png", ((com.ixtanix.together.bean.RecipeBean.CoverBean) cover.getTag(R.id.data_id)).iu);
    }

    @Test
    public void collectedRecipeShowsInMyCollectionsUntilLongPressed() throws Exception {
        String id = recipe(account("13911120019"), "椰蓉小方", "4", "[]");
        String[] me = account("13911121019");
        use(me);
        RecipeDetailActivity d = fromHome("椰蓉小方");
        TextView label = (TextView) d.findViewById(R.id.tv_recipe_collect);
        // Before the click the label reads 收藏; after the server accepts, it changes to 已收藏 and the
        // recipe's fvc count becomes 1.
        assertEquals("收藏", label.getText().toString());
        d.findViewById(R.id.lay_recipe_collect).performClick();
        waitFor(() -> label.getText().toString().equals("已收藏"));
        assertEquals(1, detail(id).getJSONObject("result").getInt("fvc"));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.collect).performClick();
        MyCollectActivity mine = next(MyCollectActivity.class);
        waitFor(() -> texts(screen(mine)).contains("椰蓉小方"));
        View row = find(screen(mine), "椰蓉小方");
        // The text view found is not always the long-clickable row, so the search climbs its
        // parents until it reaches one that takes long clicks.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the row from the screen, and the user's favourites list on
        // the server must end up empty.
        waitFor(() -> !texts(screen(mine)).contains("椰蓉小方"));
        assertEquals(0, post(me, "/user/myfavorites").getJSONObject("result").getJSONArray("rs").length());
    }

    @Test
    public void collectingAsAGuestAsksToSignIn() throws Exception {
        String id = recipe(account("13911122019"), "椰奶冻", "4", "[]");
        RecipeDetailActivity d = open(id);
        d.findViewById(R.id.lay_recipe_collect).performClick();
        // A guest's click is expected to show the need_login toast and start LoginActivity, and
        // the recipe's fvc count stays at 0.
        assertEquals(d.getString(R.string.need_login), ShadowToast.getTextOfLatestToast());
        next(com.ixtanix.together.ui.LoginActivity.class);
        assertEquals(0, detail(id).getJSONObject("result").getInt("fvc"));
    }

    @Test
    public void weChatShareOfARecipeCountsForTheShareMission() throws Exception {
        recipe(account("13911120020"), "草莓慕斯", "2", "[]");
        String[] me = account("13911121020");
        use(me);
        RecipeDetailActivity d = fromHome("草莓慕斯");
        d.findViewById(R.id.share).performClick();
        d.findViewById(R.id.share_widget).findViewById(R.id.weixin).performClick();
        // The WeChat button marks the share type "recipe" right away, before any activity is
        // started.
        assertEquals("recipe", App.shareType);
        Intent[] wechat = new Intent[1];
        // Started intents are drained one at a time until the one for WXEntryActivity shows up;
        // the one-slot array carries it out of the lambda.
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && WXEntryActivity.class.getName().equals(i.getComponent().getClassName())) {
                wechat[0] = i;
            }
            return wechat[0] != null;
        });
        // Starting the WeChat screen alone does not count the share; the count moves from 0 to 1
        // only after WXEntryActivity is created with that intent.
        assertEquals(0, shareMission(me));
        Robolectric.buildActivity(WXEntryActivity.class, wechat[0]).create();
        waitFor(() -> shareMission(me) == 1);
    }

    @Test
    public void qqShareOfARecipeCountsAndPromptsTheDoneShareMission() throws Exception {
        recipe(account("13911122020"), "抹茶慕斯", "2", "[]");
        String[] me = account("13911123020");
        use(me);
        // Sends v=2 to /mission/current for this account before the share, so the test can check
        // the popup for the finished share mission.
        post(me, "/mission/current", "v", "2"); // the mission gate was opened before
        RecipeDetailActivity d = fromHome("抹茶慕斯");
        d.findViewById(R.id.share).performClick();
        d.findViewById(R.id.share_widget).findViewById(R.id.share_qq).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The popup is expected to say the day's share mission is done and offer the other
        // missions, and the count on the server must read 1.
        assertEquals("今日1次分享任务已完成！\n查看其他任务\n", texts(popup()));
        assertEquals(1, shareMission(me));
    }

    @Test
    public void commentOnARecipeShowsInItsDiscussion() throws Exception {
        String id = recipe(account("13911120021"), "蔓越莓饼干", "3", "[]");
        String[] me = account("13911121021");
        use(me);
        RecipeDetailActivity d = fromHome("蔓越莓饼干");
        d.findViewById(R.id.lay_recipe_comment).performClick();
        RecipeReplayListActivity talk = next(RecipeReplayListActivity.class);
        // The empty-list text shows the discussion has loaded, so the typed comment is not
        // overwritten by a late first load.
        waitFor(() -> texts(screen(talk)).contains("暂无评论"));
        type(talk, R.id.content, "烤几分钟？");
        talk.findViewById(R.id.upload).performClick();
        // the box empties once the server has answered, and the list then shows the comment
        waitFor(() -> ((EditText) talk.findViewById(R.id.content)).length() == 0 && texts(screen(talk)).contains("烤几分钟？"));
        // The newest comment comes first in "r"; its author, under "p", must be this user's id.
        JSONObject c = post(null, "/comment/getcomments", "rid", id).getJSONObject("result").getJSONArray("r").getJSONObject(0);
        assertEquals("烤几分钟？", c.getString("c"));
        assertEquals(me[0], c.getJSONObject("p").getString("id"));
    }

    @Test
    public void commentWithoutTextIsNotSent() throws Exception {
        String id = recipe(account("13911122021"), "燕麦饼干", "3", "[]");
        use(account("13911123021"));
        RecipeReplayListActivity talk = Robolectric.buildActivity(RecipeReplayListActivity.class,
                new Intent().putExtra("recipe_id", id)).setup().get();
        waitFor(() -> texts(screen(talk)).contains("暂无评论"));
        // Only spaces are typed, so after the upload click the server must still hold no comments
        // for the recipe.
        type(talk, R.id.content, "   ");
        talk.findViewById(R.id.upload).performClick();
        waitFor(() -> true);
        assertEquals(0, post(null, "/comment/getcomments", "rid", id).getJSONObject("result").getJSONArray("r").length());
    }

    @Test
    public void replyToACommentThenDeleteMyOwn() throws Exception {
        String id = recipe(account("13911124021"), "杏仁瓦片", "3", "[]");
        String[] other = account("13911125021");
        post(other, "/user/setnickname", "n", "瓦片达人");
        post(other, "/comment/addcomment", "rid", id, "cid", "", "cc", "要薄一点");
        String[] me = account("13911126021");
        use(me);
        RecipeReplayListActivity talk = Robolectric.buildActivity(RecipeReplayListActivity.class,
                new Intent().putExtra("recipe_id", id)).setup().get();
        waitFor(() -> texts(screen(talk)).contains("要薄一点"));
        // Tapping another user's comment turns the box into a reply to that user, which shows up
        // as the 回复瓦片达人: hint.
        tap(screen(talk), "要薄一点");
        assertEquals("回复瓦片达人:", ((EditText) talk.findViewById(R.id.content)).getHint().toString());
        type(talk, R.id.content, "好的");
        talk.findViewById(R.id.upload).performClick();
        waitFor(() -> texts(screen(talk)).contains("回复瓦片达人:"));
        JSONArray r = post(null, "/comment/getcomments", "rid", id).getJSONObject("result").getJSONArray("r");
        // On the server, the reply's "r" field holds the user who was replied to, here the other
        // account.
        assertEquals(other[0], r.getJSONObject(0).getJSONObject("r").getString("id"));

        tap(screen(talk), "好的");
        // On my own comment the popup hides the report entry, and deleting it leaves just the
        // other user's comment on the server.
        assertEquals(View.GONE, popup().findViewById(R.id.lay_jubao).getVisibility());
        popup().findViewById(R.id.lay_delete).performClick();
        waitFor(() -> !texts(screen(talk)).contains("好的"));
        assertEquals(1, post(null, "/comment/getcomments", "rid", id).getJSONObject("result").getJSONArray("r").length());
    }

    @Test
    public void myNewCommentDoesNotRepeatARowOfTheNextPage() throws Exception {
        String id = recipe(account("13911129021"), "黄油曲奇", "3", "[]");
        String[] other = account("13911130021");
        for (int i = 1; i <= 11; i++) {
            // Posts eleven comments, 曲奇评论A to 曲奇评论K: for i = 1 the char is 'A', for i = 11 it is
            // 'K'.
            post(other, "/comment/addcomment", "rid", id, "cid", "", "cc", "曲奇评论" + (char) ('A' + i - 1));
        }
        use(account("13911131021"));
        RecipeReplayListActivity talk = Robolectric.buildActivity(RecipeReplayListActivity.class,
                new Intent().putExtra("recipe_id", id)).setup().get();
        // K is the newest of the eleven, so its presence means the first page has loaded.
        waitFor(() -> texts(screen(talk)).contains("曲奇评论K"));
        type(talk, R.id.content, "新来的");
        talk.findViewById(R.id.upload).performClick();
        ListView list = first(screen(talk), ListView.class);
        waitFor(() -> texts(list).contains("新来的")); // in the list, not only typed in the box
        int rows = list.getAdapter().getCount();
        // Selecting the last row makes the list load its next page, so the wait lasts until the
        // adapter holds more rows than before.
        list.setSelection(rows - 1);
        waitFor(() -> list.getAdapter().getCount() > rows);
        // newest first: page 2 holds only the oldest comment, A; B is already on page 1
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(texts(list.getAdapter().getView(i, null, list)));
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
        // how often B occurs; "xBy" gives 2 parts, meaning one B.
        assertEquals(1, all.toString().split("曲奇评论B", -1).length - 1);
        assertTrue(all.toString().contains("曲奇评论A"));
    }

    @Test
    public void adminDeletesSomeoneElsesComment() throws Exception {
        String id = recipe(account("13911127021"), "椰子挞", "3", "[]");
        post(account("13911128021"), "/comment/addcomment", "rid", id, "cid", "", "cc", "广告内容");
        use(account("13800000009"));
        // The test saves role "2" locally for this account before opening the list, then checks
        // that the popup on someone else's comment hides the report entry and that deleting it
        // empties the server's list.
        UserInfoInstance.getInstance(App.app).saveRole(App.app, "2");
        RecipeReplayListActivity talk = Robolectric.buildActivity(RecipeReplayListActivity.class,
                new Intent().putExtra("recipe_id", id)).setup().get();
        waitFor(() -> texts(screen(talk)).contains("广告内容"));
        tap(screen(talk), "广告内容");
        assertEquals(View.GONE, popup().findViewById(R.id.lay_jubao).getVisibility());
        popup().findViewById(R.id.lay_delete).performClick();
        waitFor(() -> !texts(screen(talk)).contains("广告内容"));
        assertEquals(0, post(null, "/comment/getcomments", "rid", id).getJSONObject("result").getJSONArray("r").length());
    }

    /** Takes a w x h photo in the picker the screen showed. */
    private static void takePhoto(Activity activity, int w, int h) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Clicking item 0 of the picker starts an activity for a result, and the test answers it
        // with RESULT_OK and a w x h bitmap under "data".
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void ratingWithAPhotoShowsInTheRecipesRatings() throws Exception {
        String id = recipe(account("13911120022"), "芒果千层", "2", "[]");
        use(account("13911121022"));
        RecipeDetailActivity d = fromHome("芒果千层");
        d.findViewById(R.id.lay_recipe_score).performClick();
        UploadRecipeCommentActivity rate = next(UploadRecipeCommentActivity.class);
        // Picks the fourth star, so the recipe's score "sc" on the server should then read 4.
        rate.findViewById(R.id.start_four).performClick();
        type(rate, R.id.cotent, "层次分明");
        rate.findViewById(R.id.step_image).performClick();
        takePhoto(rate, 600, 400);
        // After taking the photo, the rating screen starts the clip screen for a result, and the
        // confirm menu's result intent is handed back to it.
        ShadowActivity.IntentForResult toClip = shadowOf(rate).getNextStartedActivityForResult();
        ClipPhotoActivity clip = Robolectric.buildActivity(ClipPhotoActivity.class, toClip.intent).setup().get();
        shadowOf(clip).clickMenuItem(R.id.action_confirm);
        shadowOf(rate).receiveResult(toClip.intent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        rate.findViewById(R.id.upload_button).performClick();
        waitFor(rate::isFinishing);
        // The rating screen finishes once the upload is done, so the score is read only after it
        // has closed.
        assertEquals(4, detail(id).getJSONObject("result").getInt("sc"));

        open(id).findViewById(R.id.lay_recipe_score).performClick();
        RecipeCommentListActivity ratings = next(RecipeCommentListActivity.class);
        waitFor(() -> texts(screen(ratings)).contains("层次分明"));
        tap(screen(ratings), "层次分明");
        RecipeCommentDetailActivity one = next(RecipeCommentDetailActivity.class);
        waitFor(() -> texts(screen(one)).contains("层次分明"));
    }

    @Test
    public void ratingWithoutAPhotoIsRefused() throws Exception {
        String id = recipe(account("13911122022"), "芝士挞", "2", "[]");
        use(account("13911123022"));
        UploadRecipeCommentActivity rate = Robolectric.buildActivity(UploadRecipeCommentActivity.class,
                new Intent().putExtra("recipe_id", id)).setup().get();
        type(rate, R.id.cotent, "好吃");
        rate.findViewById(R.id.upload_button).performClick();
        // Without a photo the toast refuses the rating, the screen stays open, and /comment/all
        // must have no entries.
        assertEquals("上传作品图后才能提交评分", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        assertEquals(0, post(null, "/comment/all", "rid", id).getJSONObject("result").getJSONArray("cs").length());
    }

    @Test
    public void stepInDetailTakesACommentThatTheRecipeThenShows() throws Exception {
        String id = recipe(account("13911120023"), "可露丽", "2", "[]");
        use(account("13911121023"));
        RecipeDetailActivity d = fromHome("可露丽");
        // Tapping step 2's text opens that step's detail, which should show 步骤2/2 and the step's
        // text.
        tap(screen(d), "加入面粉");
        RecipeStepDetailActivity step = next(RecipeStepDetailActivity.class);
        waitFor(() -> texts(screen(step)).contains("步骤2/2"));
        assertTrue(texts(screen(step)).contains("加入面粉"));
        type(step, R.id.content, "面粉要过筛");
        step.findViewById(R.id.upload).performClick();
        waitFor(() -> ((EditText) step.findViewById(R.id.content)).length() == 0 && texts(screen(step)).contains("面粉要过筛"));
        // The comment belongs to the second step, so its sid is read at index 1 and that step's
        // comments are checked on the server.
        String sid = detail(id).getJSONObject("result").getJSONArray("stps").getJSONObject(1).getString("sid");
        JSONArray cs = post(null, "/recipe/step", "sid", sid).getJSONObject("result").getJSONArray("cs");
        assertEquals("面粉要过筛", cs.getJSONObject(0).getString("c"));

        // back on the recipe, which loads itself again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        waitFor(() -> texts(screen(d)).contains(":面粉要过筛"));
    }

    @Test
    public void aStepCommentWrittenAfterAReplyIsNoReply() throws Exception {
        String id = recipe(account("13911120025"), "玛德琳", "2", "[]");
        String sid = detail(id).getJSONObject("result").getJSONArray("stps").getJSONObject(1).getString("sid");
        post(account("13911121025"), "/comment/addstepcomment", "sid", sid, "rid", id, "cid", "", "cc", "黄油要先融化吗");
        use(account("13911122025"));
        RecipeStepDetailActivity step = Robolectric.buildActivity(RecipeStepDetailActivity.class,
                new Intent().putExtra("recipe_detail_step_key", sid)).setup().get();
        waitFor(() -> texts(screen(step)).contains("黄油要先融化吗"));
        // The tap makes the next upload a reply; the second upload comes after it with no new tap
        // in between.
        tap(screen(step), "黄油要先融化吗"); // reply to it
        type(step, R.id.content, "对，放凉再用");
        step.findViewById(R.id.upload).performClick();
        waitFor(() -> ((EditText) step.findViewById(R.id.content)).length() == 0 && texts(screen(step)).contains("对，放凉再用"));
        type(step, R.id.content, "模具记得刷油");
        step.findViewById(R.id.upload).performClick();
        waitFor(() -> ((EditText) step.findViewById(R.id.content)).length() == 0 && texts(screen(step)).contains("模具记得刷油"));
        // The plain comment's "r" must read as an empty string and the reply's must not, so a
        // reply target is not carried over to the next comment.
        JSONArray cs = post(null, "/recipe/step", "sid", sid).getJSONObject("result").getJSONArray("cs");
        for (int i = 0; i < cs.length(); i++) {
            if (cs.getJSONObject(i).getString("c").equals("模具记得刷油")) {
                assertEquals("", cs.getJSONObject(i).get("r").toString());
            } else if (cs.getJSONObject(i).getString("c").equals("对，放凉再用")) {
                assertFalse(cs.getJSONObject(i).get("r").toString().isEmpty());
            }
        }
    }

    @Test
    public void adminSetsBaseRecipeAndCollectionBaseThenDeletes() throws Exception {
        String id = recipe(account("13911120024"), "巧克力熔岩蛋糕", "2", "[]");
        // A setbase call from an ordinary account is answered with errcode "1", and the admin
        // steps below work through the popup instead.
        assertEquals("1", post(account("13911121024"), "/recipe/setbase", "id", id, "y", "1").getString("errcode"));
        use(account("13800000009"));
        UserInfoInstance.getInstance(App.app).saveRole(App.app, "2");
        RecipeDetailActivity d = fromHome("巧克力熔岩蛋糕");

        d.findViewById(R.id.img_showSetting).performClick();
        // The popup label shows the current state, 设置基础食谱 first and 取消基础食谱 after the server has
        // set ib to 1.
        assertEquals("设置基础食谱", ((TextView) popup().findViewById(R.id.tv_setBaseRecipe)).getText().toString());
        popup().findViewById(R.id.lay_setBaseRecipe).performClick();
        waitFor(() -> "已设为基础菜谱".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, detail(id).getJSONObject("result").getInt("ib"));
        d.findViewById(R.id.img_showSetting).performClick();
        assertEquals("取消基础食谱", ((TextView) popup().findViewById(R.id.tv_setBaseRecipe)).getText().toString());

        popup().findViewById(R.id.lay_setCollBase).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The amount is typed into the first EditText of the dialog, and once it is confirmed the
        // recipe's fvc reads 100.
        first(ask.getWindow().getDecorView(), EditText.class).setText("100");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, detail(id).getJSONObject("result").getInt("fvc"));

        d.findViewById(R.id.img_showSetting).performClick();
        popup().findViewById(R.id.lay_delete).performClick();
        waitFor(d::isFinishing);
        // After the delete the detail screen finishes, and a later /recipe/detail call answers
        // with errcode "1".
        assertEquals("1", detail(id).getString("errcode"));
    }

    @Test
    public void ownerSeesOnlyDeleteAndReportNeedsText() throws Exception {
        String[] owner = account("13911122024");
        String id = recipe(owner, "伯爵戚风", "2", "[]");
        use(owner);
        RecipeDetailActivity d = open(id);
        // For the owner the collect label reads 编辑, and the popup shows delete but neither admin
        // entry.
        assertEquals("编辑", ((TextView) d.findViewById(R.id.tv_recipe_collect)).getText().toString());
        d.findViewById(R.id.img_showSetting).performClick();
        assertEquals(View.VISIBLE, popup().findViewById(R.id.lay_delete).getVisibility());
        assertEquals(View.GONE, popup().findViewById(R.id.lay_setBaseRecipe).getVisibility());
        assertEquals(View.GONE, popup().findViewById(R.id.lay_setCollBase).getVisibility());

        popup().findViewById(R.id.lay_jubao).performClick();
        ReportFeedActivity report = next(ReportFeedActivity.class);
        // Confirming with an empty report shows 内容不能为空 and keeps the screen open; only after text
        // is typed does it show 已举报 and finish.
        shadowOf(report).clickMenuItem(R.id.action_confirm);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(report, R.id.purpose, "图片与菜谱不符");
        shadowOf(report).clickMenuItem(R.id.action_confirm);
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}

/*
 * Robolectric tests run the app's message screens against the test server. Each test makes a fresh
 * account with account(), has the seed's second user collect, follow, comment, reply, like or ask
 * for a recipe on that account's content through post(), and signs in with use(). It then builds
 * the screens and polls with waitFor until the asynchronously loaded rows appear. It taps those
 * rows or menu items and checks the extras of the next started intent, or asks the server
 * afterwards whether the counts and lists were cleared. The other field and the fragment statics
 * are the only state shared between a class's setup and its tests.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.PeopleJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.core.net.OkHttpManager;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.new_ui.MailFragment;
import com.ixtanix.together.new_ui.MyCommentsFragment;
import com.ixtanix.together.new_ui.MyMessagesActivity;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.FeedMsgListActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MailCollectActivity;
import com.ixtanix.together.ui.MailFollowActivity;
import com.ixtanix.together.ui.MailOfficialActivity;
import com.ixtanix.together.ui.MailSeekRecipectActivity;
import com.ixtanix.together.ui.MesssagesListActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The mailbox rows, their lists and counts, my comments and the feed notices. */
public class MessagesJobsTest extends JobTest {
    /** The seed's second user "烘焙小助手", who writes to the app's user. */
    private String[] other;

    /**
     * Runs before every test; element 0 of the returned array is used below as that user's id, in
     * the follow's fid, the reply's rid and the expected user_id extra.
     */
    @Before
    public void signIn() throws Exception {
        other = account("13800000002");
    }

    /** The message centre's pages and the community tab's articles are kept in statics, which outlive a test's activities. */
    @Before
    @After
    public void forgetMessagePages() {
        // Closes the home screens through a new PeopleJobsTest instance, so a home built by an
        // earlier test cannot answer clicks or counts in this one.
        new PeopleJobsTest().closeHomes();
        // Nulling the static fragment references makes a later test's message centre create its
        // own fragments instead of finding those of an earlier test's activity.
        MailFragment.mailFragment = null;
        MyCommentsFragment.myCommentsFragment = null;
    }

    /** The answers come on the network's thread and are stored in a file while the screens read it, so a read may find none. */
    private static boolean likesAndCommentsStored() {
        // frlc == 1 matches the single comment the first test posts, so a null bean or any other
        // count means the right answer is not stored yet.
        TogetherEXBean counts = TogetherEXRepository.getInstance(App.app).getTogetherExBean();
        return counts != null && counts.frlc == 1;
    }

    /** Each read above asks the server again and stores the answer: the screens read the file after those writes. */
    private static boolean callsEnded() {
        // The sum counts calls both running and waiting on OkHttp's dispatcher, so zero means no
        // request is still in flight that could overwrite the stored counts.
        okhttp3.Dispatcher calls = OkHttpManager.getInstance().getOkHttpClient().dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
    }

    @Test
    public void mineTabMessagesShowTheCountsAndTheCollections() throws Exception {
        // The recipe gets one collection, one follow and one comment from the other user before
        // this user signs in, which gives the counts checked below.
        String[] me = account("13912340420");
        String rid = recipe(me, "蔓越莓司康");
        post(other, "/recipe/collect", "id", rid);
        post(other, "/user/follow", "fid", me[0]);
        post(other, "/comment/recipe", "rid", rid, "sc", "5", "cc", "酸甜刚好");
        use(me);
        HomeActivity home = PeopleJobsTest.home();
        // the mine tab draws its badge from the counts the home's requests have stored by then
        waitFor(MessagesJobsTest::likesAndCommentsStored);
        waitFor(MessagesJobsTest::callsEnded);
        home.findViewById(R.id.bar_mine).performClick();
        // comment 1 + collection 1 + follow 1 + the welcome notice 1
        waitFor(() -> "4".equals(text(home, R.id.tv_user_message)));
        // texts lists each text in the layout followed by a line break, here the badge and then
        // its label.
        assertEquals("4\n消息\n", texts(home.findViewById(R.id.lay_message)));

        home.findViewById(R.id.lay_message).performClick();
        // The badge drops to 0 on the click itself, before the server has answered.
        assertEquals("0", text(home, R.id.tv_user_message));
        // the click clears the stored count of likes and comments and asks the server again; the screen opens after its answer,
        // with no other answer being stored while it reads them
        waitFor(MessagesJobsTest::likesAndCommentsStored);
        waitFor(MessagesJobsTest::callsEnded);
        finishCalls();
        // The message centre is built from the intent the home started, so it gets the same extras
        // as in the app.
        ActivityController<MyMessagesActivity> messages = Robolectric.buildActivity(MyMessagesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The parent of the likes-and-comments row holds every mailbox row; 求菜谱 shows no count
        // because this test sends no recipe request.
        View box = (View) messages.get().findViewById(R.id.zan_comment).getParent();
        assertEquals("点赞和评论\n1\n收藏\n1\n关注\n1\n求菜谱\n通知\n1\n", texts(box));

        box.findViewById(R.id.collect).performClick();
        MailCollectActivity collects = Robolectric.buildActivity(MailCollectActivity.class, shadowOf(messages.get()).getNextStartedActivity()).setup().get();
        View root = collects.getWindow().getDecorView();
        // The collection list loads from the server after setup, so the row is polled for before
        // it is read.
        waitFor(() -> row(root, "烘焙小助手收藏了您的方子") != null);
        View collected = row(root, "烘焙小助手收藏了您的方子");
        assertTrue(texts(collected), texts(collected).contains("蔓越莓司康"));
        collected.performClick();
        // Tapping a collection row must open the collected recipe, passed as the recipe_id extra.
        assertEquals(rid, shadowOf(collects).getNextStartedActivity().getStringExtra("recipe_id"));
    }

    @Test
    public void followsRequestsAndNoticesListWhatCameAndOpenIt() throws Exception {
        String[] me = account("13912340421");
        // The dish's image URL points at the test server so the upload's picture resolves.
        post(me, "/dish/upload", "des", "抹茶蛋糕卷", "ius", "[{\"iu\":\"" + host() + "/img/pic.png\"}]");
        // The dish id is read back from the first entry of this user's dish list, because the
        // upload's reply is not used.
        String did = post(me, "/user/mydishes").getJSONObject("result").getJSONArray("ds").getJSONObject(0).getString("id");
        post(other, "/dish/seekrecipe", "id", did);
        post(other, "/user/follow", "fid", me[0]);
        use(me);
        ActivityController<MyMessagesActivity> messages = Robolectric.buildActivity(MyMessagesActivity.class).setup();

        View follows = open(messages, R.id.follow, MailFollowActivity.class);
        waitFor(() -> row(follows, "烘焙小助手关注了您") != null);
        row(follows, "烘焙小助手关注了您").performClick();
        // The intent is read from the application's shadow rather than from the list activity's.
        assertEquals(other[0], shadowOf(App.app).getNextStartedActivity().getStringExtra("user_id"));

        View asks = open(messages, R.id.seek_dish, MailSeekRecipectActivity.class);
        waitFor(() -> row(asks, "烘焙小助手向您求方子了") != null);
        row(asks, "烘焙小助手向您求方子了").performClick();
        // A recipe request row opens the dish it was asked about, by its dish_id.
        assertEquals(did, shadowOf(App.app).getNextStartedActivity().getStringExtra("dish_id"));

        View notices = open(messages, R.id.notification, MailOfficialActivity.class);
        waitFor(() -> row(notices, "系统消息") != null);
        // The welcome notice is the only message nobody sends in this test, so its row proves the
        // notices list is filled.
        assertTrue(texts(row(notices, "系统消息")).contains("欢迎加入，快去发布你的第一个菜谱吧"));
    }

    @Test
    public void likesRepliesAndCommentsOpenWhatTheyAreAbout() throws Exception {
        String[] me = account("13912340422");
        String fid = post(me, "/feed/publishfeed", "content", "第一次做马卡龙", "imgs", "[]").getJSONObject("result").getString("id");
        // The reply names this user as its rid, so it shows up in this user's likes-and-replies
        // list.
        post(other, "/feed/replymessage", "fid", fid, "msg", "裙边好漂亮", "rid", me[0]);
        String rid = recipe(me, "提拉米苏");
        post(other, "/comment/recipe", "rid", rid, "sc", "4", "cc", "咖啡味很浓");
        use(me);
        ActivityController<MyMessagesActivity> messages = Robolectric.buildActivity(MyMessagesActivity.class).setup();
        View window = messages.get().getWindow().getDecorView();
        // The recipe comment is listed on the message centre's own window, without opening any
        // list.
        waitFor(() -> row(window, "咖啡味很浓") != null);
        assertTrue(texts(row(window, "咖啡味很浓")).contains("提拉米苏"));
        row(window, "咖啡味很浓").performClick();
        Intent recipe = shadowOf(App.app).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(rid, recipe.getStringExtra("recipe_id"));

        View likes = open(messages, R.id.zan_comment, MesssagesListActivity.class);
        waitFor(() -> row(likes, "裙边好漂亮") != null);
        assertTrue(texts(row(likes, "裙边好漂亮")).contains("烘焙小助手"));
        row(likes, "裙边好漂亮").performClick();
        Intent feed = shadowOf(App.app).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals(fid, feed.getStringExtra("feed_id"));
        // feed_type 0 is what the test expects for a reply on the user's own feed; -1 is only the
        // default for a missing extra.
        assertEquals(0, feed.getIntExtra("feed_type", -1));
    }

    @Test
    public void emptyMailboxSaysSoAndClearingOneEmptiesItAndItsCount() throws Exception {
        String[] me = account("13912340423");
        use(me);
        MailCollectActivity empty = Robolectric.buildActivity(MailCollectActivity.class).setup().get();
        waitFor(() -> texts(empty.getWindow().getDecorView()).contains("还没有消息"));
        // Deleting an empty list must not fail, and the server's list must stay empty afterwards.
        shadowOf(empty).clickMenuItem(R.id.action_delete);
        assertEquals(0, post(me, "/user/mailcollects").getJSONObject("result").getJSONArray("cs").length());

        post(other, "/recipe/collect", "id", recipe(me, "奶油泡芙"));
        // Before the list opens, the server counts the new collection as one unread.
        assertEquals(1, unread(me).getInt("cc"));
        MailCollectActivity full = Robolectric.buildActivity(MailCollectActivity.class).setup().get();
        View root = full.getWindow().getDecorView();
        waitFor(() -> row(root, "奶油泡芙") != null);
        // listed once: read, so the row's count is gone while the row stays
        assertEquals(0, unread(me).getInt("cc"));
        shadowOf(full).clickMenuItem(R.id.action_delete);
        // After the delete, the row must be gone and the empty-list text shown.
        waitFor(() -> row(root, "奶油泡芙") == null && texts(root).contains("还没有消息"));
        assertEquals(0, post(me, "/user/mailcollects").getJSONObject("result").getJSONArray("cs").length());
    }

    @Test
    public void clearingTheNoticesSaysThereAreNoMessages() throws Exception {
        use(account("13912340425"));
        MailOfficialActivity notices = Robolectric.buildActivity(MailOfficialActivity.class).setup().get();
        View root = notices.getWindow().getDecorView();
        waitFor(() -> row(root, "系统消息") != null);
        shadowOf(notices).clickMenuItem(R.id.action_delete);
        // Both conditions are checked because the row can vanish before the empty text is drawn.
        waitFor(() -> row(root, "系统消息") == null);
        assertTrue(texts(root), texts(root).contains("还没有消息"));
    }

    @Test
    public void feedNoticesRowOpensTheNewLikesAndReplies() throws Exception {
        String[] me = account("13912340424");
        String fid = post(me, "/feed/publishfeed", "content", "我的法棍", "imgs", "[]").getJSONObject("result").getString("id");
        post(other, "/feed/likemessage", "fid", fid);
        post(other, "/feed/replymessage", "fid", fid, "msg", "气孔真大", "rid", me[0]);
        use(me);
        HomeActivity home = PeopleJobsTest.home();
        home.findViewById(R.id.bar_group).performClick();
        View root = home.getWindow().getDecorView();
        // The row's count is two: one like plus one reply on this user's feed.
        waitFor(() -> row(root, "2条新消息") != null);
        row(root, "2条新消息").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(0, next.getIntExtra("feed_type", -1));
        FeedMsgListActivity notices = Robolectric.buildActivity(FeedMsgListActivity.class, next).setup().get();
        View list = notices.getWindow().getDecorView();
        // The reply and the like each get their own row, so both are waited for.
        waitFor(() -> row(list, "气孔真大") != null && row(list, "赞了你") != null);
        row(list, "气孔真大").performClick();
        assertEquals(fid, shadowOf(notices).getNextStartedActivity().getStringExtra("feed_id"));
        // Opening the list clears the server's unread count of feed notices.
        assertEquals(0, unread(me).getInt("ffc"));
        // The home's group tab must then drop its new-message row too.
        waitFor(() -> row(root, "条新消息") == null);
    }

    /** Taps the mailbox row, checks which list it starts and opens it; its window. */
    private static View open(ActivityController<MyMessagesActivity> messages, int id, Class<? extends android.app.Activity> list) {
        messages.get().findViewById(id).performClick();
        Intent next = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(list.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(list, next).setup().get().getWindow().getDecorView();
    }

    /**
     * The result object holds the unread counts, such as cc for collections and ffc for feed
     * notices.
     */
    private static JSONObject unread(String[] as) throws Exception {
        return post(as, "/user/unreadmessages").getJSONObject("result");
    }

    private static String text(android.app.Activity a, int id) {
        // The cast fails at once if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Uploads a recipe with rc set to "1" and every list field an empty JSON array, then returns
     * the id from the server's result.
     */
    private static String recipe(String[] as, String title) throws Exception {
        return post(as, "/recipe/upload", "title", title, "rc", "1", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]")
                .getJSONObject("result").getString("id");
    }
}

/*
 * Drives the app's dish and post screens end to end under Robolectric and checks each outcome both
 * on screen and in the JSON that the post helper fetches from the endpoints. Each test gets an
 * account by number, builds an activity, clicks through real views and uses waitFor to let
 * asynchronous loads arrive, then follows the started intents into the next screen. The static
 * counter makes sure no two new users share a number. The private helpers share the same order of
 * steps: make a gallery picture first, pick or publish it, wait for the upload to settle, then
 * find the first visible list and look for the text in its rows.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.RecipeMakingJobsTest.click;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.clickItem;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.forResult;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.next;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.picture;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.row;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.rowWith;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.rows;
import static com.ixtanix.together.jobs.StoreJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.RecipeHomeBean;
import com.ixtanix.together.ui.CreateDishActivity;
import com.ixtanix.together.ui.DishDetailActivity;
import com.ixtanix.together.ui.DishSetActivity;
import com.ixtanix.together.new_ui.BangMainActivity;
import com.ixtanix.together.new_ui.TopicActivity;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.FeedHelpDetailActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MyDishActivity;
import com.ixtanix.together.ui.UploadFeedActivity;
import com.ixtanix.together.widget.DishLineWidget;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.IntStream;

/** Dishes and posts, made and seen. */
public class DishPostJobsTest extends JobTest {
    /**
     * Starts at zero and is incremented before each use, so the first new user gets suffix 50001,
     * the second 50002, and so on. It is static, so the count carries across every test in this
     * class and each call gets a number not used before.
     */
    private static int people;

    /**
     * Builds the account and makes it the app's current user through use. Element 0 of the
     * returned array is compared with user ids from the server elsewhere in this class.
     */
    private static String[] newUser() throws Exception {
        String[] as = account("139123" + (50000 + ++people));
        use(as);
        return as;
    }

    /** The newest picture in the pictures folder, chosen through "从相册选择". */
    private static void pickFromAlbum(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Tapping the dialog's item 1 makes the screen start an activity for result; that request
        // is kept so the answer can be routed back to the same request.
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        // Robolectric records a for-result start in the plain started-activity queue as well, so
        // this drains that copy and a later lookup of the next screen does not find the album
        // request.
        shadowOf(screen).getNextStartedActivity();
        // Precondition: picture must have written at least one file here before this runs, since
        // the scan starts from files[0].
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        File newest = files[0];
        for (File f : files) {
            // Strict greater-than, so when two files have the same time the one listed first is
            // kept.
            if (f.lastModified() > newest.lastModified()) {
                newest = f;
            }
        }
        // Answers the request the way an album app would, with RESULT_OK and the chosen file's Uri
        // as data.
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(newest)));
    }

    /**
     * A dish made from the home upload panel shows in my dishes and its detail, and the server
     * keeps its picture at full width.
     */
    @Test
    public void dishFromTheUploadPanelShowsInMyDishesAndItsDetail() throws Exception {
        String[] me = newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_send_feed).performClick();
        home.findViewById(R.id.upload_dish).performClick();
        CreateDishActivity upload = next(home, CreateDishActivity.class);
        // Made before the image button is tapped so that it is the newest file when pickFromAlbum
        // scans the folder.
        picture(640, 480);
        upload.findViewById(R.id.add_image).performClick();
        pickFromAlbum(upload);
        // The image strip shows the uploading text while the picture is still going up; publishing
        // before that ends would send the dish without its image.
        waitFor(() -> !texts(upload.findViewById(R.id.images)).contains("上传中"));
        ((EditText) upload.findViewById(R.id.des)).setText("第一次烤的可颂");
        shadowOf(upload).clickMenuItem(R.id.action_confirm);
        // Finishing only happens once the server has taken the dish, so the list opened next can
        // already hold it.
        waitFor(upload::isFinishing);

        // "my dishes" (MyDishActivity; its starter is the mine page's dishes entry)
        MyDishActivity mine = Robolectric.buildActivity(MyDishActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list);
        // The header and footer views count in getCount, so at least one real dish row exists only
        // when the count is larger than both together.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ((DishLineWidget) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).leftWidget.performClick();
        // The tap on the row's left dish is expected to start the detail screen, which next
        // follows.
        DishDetailActivity detail = next(mine, DishDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.list);
        waitFor(() -> rows(rows).contains("第一次烤的可颂"));
        // The server's first dish for this user, first image, gives the stored picture's URL.
        String url = post(me, "/user/mydishes").getJSONObject("result").getJSONArray("ds").getJSONObject(0)
                .getJSONArray("ius").getJSONObject(0).getString("iu");
        // The picture was made 640 wide, so a width of 640 here shows the upload kept the image's
        // size.
        assertEquals(640, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
    }

    /**
     * A dish posted by another user is found through the home header's all-dishes entry, its
     * recipe is requested and its author followed.
     */
    @Test
    public void dishFoundAmongAllDishesIsAskedForItsRecipeAndItsAuthorFollowed() throws Exception {
        String[] author = newUser();
        // The author's dish goes in directly through the endpoint, with an image hosted by the
        // test server, so only the viewer's side runs through the screens.
        post(author, "/dish/upload", "des", "抹茶蛋糕卷", "ius", "[{\"iu\":\"" + host() + "/img/pic.png\"}]");
        // The second newUser call switches the app's current user, so every tap after this acts as
        // the viewer.
        String[] me = newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView homeRows = (ListView) home.findViewById(R.id.list);
        // the dish row comes with the home's header answer, which may come after other rows
        waitFor(() -> IntStream.range(0, homeRows.getCount()).anyMatch(i -> homeRows.getItemAtPosition(i) instanceof RecipeHomeBean.HeaderBean));
        row(homeRows, RecipeHomeBean.HeaderBean.class).findViewById(R.id.linear).performClick();
        DishSetActivity all = next(home, DishSetActivity.class);
        ListView dishes = (ListView) all.findViewById(R.id.list);
        waitFor(() -> dishes.getCount() > dishes.getHeaderViewsCount() + dishes.getFooterViewsCount());
        ((DishLineWidget) dishes.getAdapter().getView(dishes.getHeaderViewsCount(), null, dishes)).leftWidget.performClick();

        DishDetailActivity detail = next(all, DishDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.list);
        waitFor(() -> rows(rows).contains("抹茶蛋糕卷"));
        // The seek button asks for the dish's recipe; the count line in the same row then reads
        // one person asked.
        row(rows, DishDetailBean.class).findViewById(R.id.seek).performClick();
        waitFor(() -> rows(rows).contains("1人求了此方子"));
        // Found again after the wait because the list may have redrawn the row while the answer
        // came in.
        View buttons = row(rows, DishDetailBean.class);
        assertTrue(texts(buttons).contains("已求"));
        buttons.findViewById(R.id.follow).performClick();
        // The follow button's text turns to the unfollow text once the tap is taken.
        waitFor(() -> texts(row(rows, DishDetailBean.class)).contains("取消关注"));

        // the author is told of the request, and I follow the author (the buttons turn at the tap;
        // the server has both once it answers)
        waitFor(() -> post(author, "/user/mailrecipes").getJSONObject("result").getJSONArray("cs").length() > 0);
        // Fetched again because the waited-for result is not kept; the first request must name the
        // viewer and this dish.
        JSONObject asked = post(author, "/user/mailrecipes").getJSONObject("result").getJSONArray("cs").getJSONObject(0);
        assertEquals(me[0], asked.getJSONObject("u").getString("id"));
        assertEquals("抹茶蛋糕卷", asked.getJSONObject("d").getString("de"));
        // With t set to 1 the list holds the users the viewer follows, and the author must be
        // first in it.
        waitFor(() -> post(me, "/user/myfriends", "t", "1").getJSONObject("result").getJSONArray("fs").length() > 0);
        JSONArray follows = post(me, "/user/myfriends", "t", "1").getJSONObject("result").getJSONArray("fs");
        assertEquals(author[0], follows.getJSONObject(0).getJSONObject("u").getString("id"));
    }

    /**
     * Publishes a feed, a help post, a topic post and a club post, and opens each from the list
     * where it belongs.
     */
    @Test
    public void aPostOfEachKindShowsInItsListAndItsDetail() throws Exception {
        // a feed, from the upload panel, in the community list pulled down again
        String[] me = newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_send_feed).performClick();
        home.findViewById(R.id.upload_trends).performClick();
        // A 500 by 500 picture is sent with the feed, so the server can later be checked for width
        // 500.
        publish(next(home, UploadFeedActivity.class), "今天的欧包开口很漂亮", 500, 500);
        // The group tab shows the community list; pulledDown reloads it so the new feed is
        // fetched.
        home.findViewById(R.id.bar_group).performClick();
        opens(home, pulledDown(home), "今天的欧包开口很漂亮", FeedDetailActivity.class);
        // Type 0 of my own feeds; the first one is the feed just published.
        JSONObject feed = post(me, "/user/myfeeds", "uid", me[0], "type", "0").getJSONObject("result").getJSONArray("fs").getJSONObject(0);
        assertEquals(500, feed.getJSONArray("imgs").getJSONObject(0).getInt("w"));

        // a help post about someone's recipe, from its help button, in the help list
        String rid = post(account("13800000001"), "/recipe/upload", "title", "戚风蛋糕", "rc", "2", "steps", "[]", "igds", "[]",
                "cs", "[]", "tgs", "[]").getJSONObject("result").getString("id");
        // The recipe screen reads the recipe id from the intent extra.
        RecipeDetailActivity recipe = Robolectric.buildActivity(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", rid)).setup().get();
        waitFor(() -> rows((ListView) recipe.findViewById(R.id.list)).contains("戚风蛋糕"));
        recipe.findViewById(R.id.lay_recipe_help).performClick();
        UploadFeedActivity help = next(recipe, UploadFeedActivity.class);
        // The help screen opened from a recipe comes with the recipe's title already in the text
        // box.
        assertEquals("戚风蛋糕", ((EditText) help.findViewById(R.id.content)).getText().toString());
        publish(help, "戚风蛋糕为什么会回缩", 400, 300);
        home.findViewById(R.id.bar_find).performClick();
        opens(home, pulledDown(home), "戚风蛋糕为什么会回缩", FeedHelpDetailActivity.class);
        // The newest help post in category 0 must carry the recipe's id, linking the question to
        // its recipe.
        assertEquals(rid, post(null, "/feed/helpfeeds", "category", "0").getJSONObject("result").getJSONArray("feeds").getJSONObject(0).getString("rid"));

        // a topic post, from the topic's link, in the topic
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L));
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("together://a/topic?id=1&expire=" + Uri.encode(expire)))).setup().get();
        topic.findViewById(R.id.topic_edit).performClick();
        // forResult runs the upload screen and hands its result back to the topic, as Android
        // would.
        forResult(topic, UploadFeedActivity.class, upload -> publish(upload, "我的第一个戚风没有回缩", 300, 400));
        View page = topic.getWindow().getDecorView();
        waitFor(() -> texts(page).contains("我的第一个戚风没有回缩"));
        click(page, "我的第一个戚风没有回缩");
        // The post is opened from the topic's page by its text, and its detail must show that
        // text.
        shows(next(topic, FeedDetailActivity.class), "我的第一个戚风没有回缩");

        // a club post by the creator of 面包帮, from the upload panel, in the club reached from the mine tab
        use(account("13800000002"));
        UserInfoInstance.getInstance(App.app).saveUserGroup(App.app, 1); // as signing in keeps it
        HomeActivity mine = Robolectric.buildActivity(HomeActivity.class).setup().get();
        mine.findViewById(R.id.btn_send_feed).performClick();
        mine.findViewById(R.id.upload_clubs).performClick();
        publish(next(mine, UploadFeedActivity.class), "本周六帮里一起做月饼", 600, 300);
        // The mine tab shows a ">" entry for the club; it is waited for before the tap because the
        // tab fills in after loading.
        mine.findViewById(R.id.bar_mine).performClick();
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains(">"));
        click(mine.getWindow().getDecorView(), ">");
        Activity club = next(mine, BangMainActivity.class);
        // The club page may not have shown its list yet, so the null check keeps rows from being
        // called on nothing.
        waitFor(() -> list(club.getWindow().getDecorView()) != null && rows(list(club.getWindow().getDecorView())).contains("本周六帮里一起做月饼"));
        // a club post opens from its comment count
        rowWith(list(club.getWindow().getDecorView()), "本周六帮里一起做月饼").findViewById(R.id.feed_comment).performClick();
        shows(next(club, FeedDetailActivity.class), "本周六帮里一起做月饼");
    }

    /**
     * An admin recommends a club post from the post's detail menu, and the server then stores
     * level 1 for it.
     */
    @Test
    public void anAdminRecommendsAClubPostFromItsDetail() throws Exception {
        // The club creator publishes into group 1 directly; the returned id opens the detail.
        String fid = post(account("13800000002"), "/group/publishfeed", "gid", "1", "content", "周日帮里烤吐司", "imgs", "[]")
                .getJSONObject("result").getString("id");
        signIn("13800000009"); // an admin
        // The detail screen takes the post id and feed_type 3 from its intent extras.
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class,
                new Intent().putExtra("feed_id", fid).putExtra("feed_type", 3)).setup().get();
        shows(detail, "周日帮里烤吐司");
        detail.findViewById(R.id.showInfo).performClick();
        // The showInfo tap opens a popup window, and the recommend button lives in that popup's
        // content view.
        shadowOf(App.app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_recommend_top).performClick();
        waitFor(() -> post(null, "/group/feeeddetail", "fid", fid).getJSONObject("result").getInt("level") == 1);
    }

    /**
     * After a post is added to a topic and the topic comes back to the front, the earlier post
     * must still show only once.
     */
    @Test
    public void aTopicShowsEachPostOnceAfterAPostIsAdded() throws Exception {
        // One new user's help post goes into topic 1; the next newUser call leaves the app signed
        // in as someone else.
        post(newUser(), "/feed/publishhelp", "content", "戚风要倒扣晾凉", "imgs", "[]", "tid", "1");
        newUser();
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L));
        // The controller is kept so the test can pause and resume the topic itself.
        org.robolectric.android.controller.ActivityController<TopicActivity> screen = Robolectric.buildActivity(TopicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("together://a/topic?id=1&expire=" + Uri.encode(expire)))).setup();
        TopicActivity topic = screen.get();
        ListView list = (ListView) topic.findViewById(R.id.list);
        waitFor(() -> rows(list).contains("戚风要倒扣晾凉"));
        topic.findViewById(R.id.topic_edit).performClick();
        // The started intent is taken by hand instead of through forResult, so the test controls
        // when the pause, result and resume happen.
        Intent write = shadowOf(topic).getNextStartedActivity();
        UploadFeedActivity upload = Robolectric.buildActivity(UploadFeedActivity.class, write).setup().get();
        // Paused the way an activity is when another screen covers it.
        screen.pause();
        ((EditText) upload.findViewById(R.id.content)).setText("蛋糕体很松软");
        upload.findViewById(R.id.publish).performClick();
        waitFor(upload::isFinishing);
        // back on the topic, as Android returns to it: the result first, then onResume
        shadowOf(topic).receiveResult(write, shadowOf(upload).getResultCode(), null);
        screen.resume();
        waitFor(() -> rows(list).contains("蛋糕体很松软"));
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: "aXbX" split on X gives 3 pieces, so 2. The row text is the
        // failure message.
        assertEquals(rows(list), 1, rows(list).split("戚风要倒扣晾凉", -1).length - 1);
    }

    /**
     * Writes the text into the post screen, adds a new w x h picture to the gallery and picks it with the others
     * there (the gallery gives all it holds), waits for them to be up, and publishes.
     */
    private static void publish(UploadFeedActivity upload, String text, int w, int h) throws Exception {
        ((EditText) upload.findViewById(R.id.content)).setText(text);
        // Made before the add button is tapped, so the new picture is in the gallery when the
        // picker reads it.
        picture(w, h);
        upload.findViewById(R.id.img_add).performClick();
        ViewGroup images = (ViewGroup) upload.findViewById(R.id.lay_images);
        // Done when no image still shows its progress view; the child count check stops an empty
        // strip from passing before any image is added.
        waitFor(() -> {
            for (int i = 0; i < images.getChildCount(); i++) {
                if (images.getChildAt(i).findViewById(R.id.progress).getVisibility() != View.GONE) {
                    return false;
                }
            }
            return images.getChildCount() > 0;
        });
        upload.findViewById(R.id.publish).performClick();
        // The screen finishes only after the server has taken the post.
        waitFor(upload::isFinishing);
    }

    /** The list the home tab shows, loaded as the home opened, pulled down so that it loads again. */
    private static ListView pulledDown(Activity home) throws Exception {
        // Switching tabs may show a different list first, so this waits until the first visible
        // list is a pull-to-refresh one.
        View page = home.getWindow().getDecorView();
        waitFor(() -> list(page) instanceof PullToRefreshListView);
        ((PullToRefreshListView) list(page)).refresh();
        // Searched again after the refresh and returns the first visible list at that point.
        return list(page);
    }

    /** Taps the row showing the text, and sees the text in the screen it opens. */
    private static void opens(Activity from, ListView list, String text, Class<? extends Activity> type) throws Exception {
        // The text must show in the rows before the tap, or clickItem would have nothing to click.
        waitFor(() -> rows(list).contains(text));
        clickItem(list, text);
        // The screen opened by the tap must be of the given type and show the same text.
        shows(next(from, type), text);
    }

    private static void shows(Activity screen, String text) throws Exception {
        // Searches every text on the screen's whole window, including dialogs' text if they are
        // part of it.
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    /** The first list shown in the view. */
    private static ListView list(View v) {
        // Any view that is not VISIBLE is skipped with its whole subtree, so both hidden and gone
        // lists are ignored.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        } else if (v instanceof ListView) {
            return (ListView) v;
        }
        // Depth first, children in order, so the first visible ListView met wins; returns null
        // when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}

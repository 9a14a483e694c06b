package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.RecipeMakingJobsTest.click;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.clickItem;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.forResult;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.next;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.picture;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.row;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.rowWith;
import static com.ixtanix.together.jobs.RecipeMakingJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

/** Jobs 27, 28 and 44: dishes and posts, made and seen. */
public class DishPostJobsTest extends JobTest {
    private static int people;

    private static String[] newUser() throws Exception {
        String[] as = account("139123" + (50000 + ++people));
        use(as);
        return as;
    }

    /** The newest picture in the pictures folder, chosen through "从相册选择". */
    private static void pickFromAlbum(Activity screen) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        File newest = files[0];
        for (File f : files) {
            if (f.lastModified() > newest.lastModified()) {
                newest = f;
            }
        }
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(newest)));
    }

    /** Writes the text and a w x h picture from the gallery into the post screen, and waits for the picture to be up. */
    private static void compose(UploadFeedActivity upload, String text, int w, int h) throws Exception {
        ((EditText) upload.findViewById(R.id.content)).setText(text);
        picture(w, h);
        upload.findViewById(R.id.img_add).performClick();
        ViewGroup images = (ViewGroup) upload.findViewById(R.id.lay_images);
        waitFor(() -> images.getChildCount() == 1 && images.getChildAt(0).findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void dishFromTheUploadPanelShowsInMyDishesAndItsDetail() throws Exception {
        String[] me = newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_send_feed).performClick();
        home.findViewById(R.id.upload_dish).performClick();
        CreateDishActivity upload = next(home, CreateDishActivity.class);
        picture(640, 480);
        upload.findViewById(R.id.add_image).performClick();
        pickFromAlbum(upload);
        waitFor(() -> !texts(upload.findViewById(R.id.images)).contains("上传中"));
        ((EditText) upload.findViewById(R.id.des)).setText("第一次烤的可颂");
        shadowOf(upload).clickMenuItem(R.id.action_confirm);
        waitFor(upload::isFinishing);

        // "my dishes" (MyDishActivity; its starter is the mine page's dishes entry)
        MyDishActivity mine = Robolectric.buildActivity(MyDishActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list);
        waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ((DishLineWidget) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).leftWidget.performClick();
        DishDetailActivity detail = next(mine, DishDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.list);
        waitFor(() -> rows(rows).contains("第一次烤的可颂"));
        String url = post(me, "/user/mydishes").getJSONObject("result").getJSONArray("ds").getJSONObject(0)
                .getJSONArray("ius").getJSONObject(0).getString("iu");
        assertEquals(640, BitmapFactory.decodeStream(new URL(url).openStream()).getWidth());
    }

    @Test
    public void dishFoundAmongAllDishesIsAskedForItsRecipeAndItsAuthorFollowed() throws Exception {
        String[] author = newUser();
        post(author, "/dish/upload", "des", "抹茶蛋糕卷", "ius", "[{\"iu\":\"" + host() + "/img/pic.png\"}]");
        String[] me = newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView homeRows = (ListView) home.findViewById(R.id.list);
        waitFor(() -> homeRows.getCount() > 1);
        row(homeRows, RecipeHomeBean.HeaderBean.class).findViewById(R.id.linear).performClick();
        DishSetActivity all = next(home, DishSetActivity.class);
        ListView dishes = (ListView) all.findViewById(R.id.list);
        waitFor(() -> dishes.getCount() > dishes.getHeaderViewsCount() + dishes.getFooterViewsCount());
        ((DishLineWidget) dishes.getAdapter().getView(dishes.getHeaderViewsCount(), null, dishes)).leftWidget.performClick();

        DishDetailActivity detail = next(all, DishDetailActivity.class);
        ListView rows = (ListView) detail.findViewById(R.id.list);
        waitFor(() -> rows(rows).contains("抹茶蛋糕卷"));
        row(rows, DishDetailBean.class).findViewById(R.id.seek).performClick();
        waitFor(() -> rows(rows).contains("1人求了此方子"));
        View buttons = row(rows, DishDetailBean.class);
        assertTrue(texts(buttons).contains("已求"));
        buttons.findViewById(R.id.follow).performClick();
        waitFor(() -> texts(row(rows, DishDetailBean.class)).contains("取消关注"));

        // the author is told of the request, and I follow the author
        JSONObject asked = post(author, "/user/mailrecipes").getJSONObject("result").getJSONArray("cs").getJSONObject(0);
        assertEquals(me[0], asked.getJSONObject("u").getString("id"));
        assertEquals("抹茶蛋糕卷", asked.getJSONObject("d").getString("de"));
        JSONArray follows = post(me, "/user/myfriends", "t", "1").getJSONObject("result").getJSONArray("fs");
        assertEquals(author[0], follows.getJSONObject(0).getJSONObject("u").getString("id"));
    }

    @Test
    public void feedPostFromTheUploadPanelShowsInTheCommunityAndItsDetail() throws Exception {
        String[] me = newUser();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_send_feed).performClick();
        home.findViewById(R.id.upload_trends).performClick();
        UploadFeedActivity upload = next(home, UploadFeedActivity.class);
        compose(upload, "今天的欧包开口很漂亮", 500, 500);
        upload.findViewById(R.id.publish).performClick();
        waitFor(upload::isFinishing);

        // the community list was loaded as the home opened: pulled down, it loads again
        home.findViewById(R.id.bar_group).performClick();
        View page = home.getWindow().getDecorView();
        waitFor(() -> list(page) instanceof PullToRefreshListView);
        PullToRefreshListView feeds = (PullToRefreshListView) list(page);
        feeds.refresh();
        waitFor(() -> rows(feeds).contains("今天的欧包开口很漂亮"));
        clickItem(feeds, "今天的欧包开口很漂亮");
        Activity detail = next(home, FeedDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("今天的欧包开口很漂亮"));
        JSONObject feed = post(me, "/user/myfeeds", "uid", me[0], "type", "0").getJSONObject("result").getJSONArray("fs").getJSONObject(0);
        assertEquals(500, feed.getJSONArray("imgs").getJSONObject(0).getInt("w"));
    }

    @Test
    public void helpPostAboutARecipeShowsInTheHelpListAndItsDetail() throws Exception {
        String[] author = newUser();
        String rid = post(author, "/recipe/upload", "title", "戚风蛋糕", "rc", "2", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]")
                .getJSONObject("result").getString("id");
        newUser();
        RecipeDetailActivity recipe = Robolectric.buildActivity(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", rid)).setup().get();
        waitFor(() -> rows((ListView) recipe.findViewById(R.id.list)).contains("戚风蛋糕"));
        recipe.findViewById(R.id.lay_recipe_help).performClick();
        UploadFeedActivity upload = next(recipe, UploadFeedActivity.class);
        assertEquals("戚风蛋糕", ((EditText) upload.findViewById(R.id.content)).getText().toString());
        compose(upload, "戚风蛋糕为什么会回缩", 400, 300);
        upload.findViewById(R.id.publish).performClick();
        waitFor(upload::isFinishing);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_find).performClick();
        View page = home.getWindow().getDecorView();
        waitFor(() -> texts(page).contains("戚风蛋糕为什么会回缩"));
        click(page, "戚风蛋糕为什么会回缩");
        Activity detail = next(home, FeedHelpDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("戚风蛋糕为什么会回缩"));
        JSONObject help = post(null, "/feed/helpfeeds", "category", "0").getJSONObject("result").getJSONArray("feeds").getJSONObject(0);
        assertEquals(rid, help.getString("rid"));
        assertEquals(400, help.getJSONArray("imgs").getJSONObject(0).getInt("w"));
    }

    @Test
    public void topicPostShowsInTheTopicAndItsDetail() throws Exception {
        newUser();
        String expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 86400000L));
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("together://a/topic?id=1&expire=" + Uri.encode(expire)))).setup().get();
        topic.findViewById(R.id.topic_edit).performClick();
        forResult(topic, UploadFeedActivity.class, upload -> {
            compose(upload, "我的第一个戚风没有回缩", 300, 400);
            upload.findViewById(R.id.publish).performClick();
            waitFor(upload::isFinishing);
        });
        View page = topic.getWindow().getDecorView();
        waitFor(() -> texts(page).contains("我的第一个戚风没有回缩"));
        click(page, "我的第一个戚风没有回缩");
        Activity detail = next(topic, FeedDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("我的第一个戚风没有回缩"));
    }

    @Test
    public void clubPostFromTheUploadPanelShowsInMyClubAndItsDetail() throws Exception {
        use(account("13800000002"));
        UserInfoInstance.getInstance(App.app).saveUserGroup(App.app, 1); // as signing in keeps it: the club 面包帮
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_send_feed).performClick();
        home.findViewById(R.id.upload_clubs).performClick();
        UploadFeedActivity upload = next(home, UploadFeedActivity.class);
        compose(upload, "本周六帮里一起做月饼", 600, 300);
        upload.findViewById(R.id.publish).performClick();
        waitFor(upload::isFinishing);

        home.findViewById(R.id.bar_mine).performClick();
        View page = home.getWindow().getDecorView();
        waitFor(() -> texts(page).contains(">"));
        click(page, ">");
        Activity club = next(home, BangMainActivity.class);
        View clubPage = club.getWindow().getDecorView();
        waitFor(() -> list(clubPage) != null && rows(list(clubPage)).contains("本周六帮里一起做月饼"));
        ListView posts = list(clubPage);
        // a club post opens from its comment count
        rowWith(posts, "本周六帮里一起做月饼").findViewById(R.id.feed_comment).performClick();
        Activity detail = next(club, FeedDetailActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("本周六帮里一起做月饼"));
    }

    /** The first list shown in the view. */
    private static ListView list(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        } else if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}

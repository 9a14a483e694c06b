/*
 * Checks user homepages and shop pages, following and fans, and the older "mine" lists. Data is
 * seeded by posting to the server under a chosen account, the app is switched to a user with use,
 * and the screens are then driven under Robolectric. Before each test the two seeded accounts are
 * fetched; every home screen opened through home() is kept in a static list and destroyed after
 * the test. Each next screen is built from the intent a shadow recorded. The find and row helpers
 * walk a view tree, and row asks each list's adapter for its rows, so rows are found whether or
 * not the list has laid them out.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.SearchUserActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.MyDishActivity;
import com.ixtanix.together.ui.MyFeedActivity;
import com.ixtanix.together.ui.MyFridendActivity;
import com.ixtanix.together.ui.MyRecipeActivity;
import com.ixtanix.together.ui.SeekRecipesActivity;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.widget.DishLineWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Homepages, follows and fans, the older "mine" lists. */
public class PeopleJobsTest extends JobTest {
    /** The seed's shop owner "甜心烘焙坊" and its second user "烘焙小助手". */
    private String[] shop, other;

    @Before
    public void signIn() throws Exception {
        // Each account is an array whose first item is the user id, which the follow posts pass as
        // fid.
        shop = account("13800000001");
        other = account("13800000002");
    }

    /** Home screens the tests open; the community tab keeps its article page in a static, so they are closed after each test. */
    private static final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

    static HomeActivity home() {
        // The controller is kept, not just the activity, so that closeHomes can drive it through
        // pause, stop and destroy.
        homes.add(Robolectric.buildActivity(HomeActivity.class).setup());
        return homes.get(homes.size() - 1).get();
    }

    @After
    public void closeHomes() {
        // Each home goes through pause, stop and destroy in turn; the list is then cleared so the
        // next test starts without any.
        for (ActivityController<HomeActivity> home : homes) home.pause().stop().destroy();
        homes.clear();
    }

    @Test
    public void communityPostAuthorsOpenTheirHomepageOrShop() throws Exception {
        post(other, "/feed/publishfeed", "content", "今天烤了肉桂卷", "imgs", "[]");
        post(shop, "/feed/publishfeed", "content", "店里新出了蛋挞", "imgs", "[]");
        HomeActivity home = home();
        home.findViewById(R.id.bar_group).performClick();
        View root = home.getWindow().getDecorView();
        // Both posts were made before the home screen opened, so once the shop's post shows up the
        // feed can be searched for either row.
        waitFor(() -> row(root, "店里新出了蛋挞") != null);

        row(root, "今天烤了肉桂卷").findViewById(R.id.user_photo).performClick();
        // The author's photo starts the homepage through the application context, so its intent is
        // read from the app's shadow.
        UserActivity user = Robolectric.buildActivity(UserActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        // the user's details and posts come in two answers, in either order
        waitFor(() -> texts(user.findViewById(R.id.root)).contains("今天烤了肉桂卷") && texts(user.findViewById(R.id.root)).contains("烘焙小助手"));
        // The name view's grandparent holds the whole header: name, signature, city and the follow
        // button.
        assertEquals("烘焙小助手\n一起做面包\n上海\n+关注\n", texts((View) user.findViewById(R.id.user_name).getParent().getParent()));

        row(root, "店里新出了蛋挞").findViewById(R.id.user_photo).performClick();
        // The shop owner's photo must open ShopActivity rather than UserActivity, which is checked
        // before the screen is built.
        Intent next = shadowOf(App.app).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        ShopActivity page = Robolectric.buildActivity(ShopActivity.class, next).setup().get();
        waitFor(() -> texts(page.findViewById(R.id.root)).contains("010-12345678"));
        // The texts are also passed as the message, so a failed check shows what the page held.
        assertTrue(texts(page.findViewById(R.id.root)), texts(page.findViewById(R.id.root)).contains("甜心烘焙坊"));
    }

    @Test
    public void mineTabFansFollowBackAndFollowsUnfollow() throws Exception {
        String[] me = account("13912340041");
        // The other user follows the new account before the app switches to it, so the mine tab
        // should show one fan and no follows.
        post(other, "/user/follow", "fid", me[0]);
        use(me);
        HomeActivity home = home();
        home.findViewById(R.id.bar_mine).performClick();
        TextView fans = (TextView) home.findViewById(R.id.tv_user_fans);
        waitFor(() -> "1".equals(fans.getText().toString()));
        assertEquals("1\n粉丝\n", texts(home.findViewById(R.id.lay_fans)));
        assertEquals("0\n关注\n", texts(home.findViewById(R.id.lay_follow)));

        home.findViewById(R.id.lay_fans).performClick();
        MyFridendActivity fansPage = Robolectric.buildActivity(MyFridendActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View list = fansPage.getWindow().getDecorView();
        waitFor(() -> row(list, "烘焙小助手") != null);
        TextView button = (TextView) row(list, "烘焙小助手").findViewById(R.id.follow_button);
        assertEquals("+关注", button.getText().toString());
        button.performClick();
        // Following back is done from the fans list; the button turns to "已关注" once the server
        // answers.
        waitFor(() -> "已关注".equals(button.getText().toString()));

        home.findViewById(R.id.lay_follow).performClick();
        MyFridendActivity follows = Robolectric.buildActivity(MyFridendActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View followed = follows.getWindow().getDecorView();
        waitFor(() -> row(followed, "烘焙小助手") != null);
        TextView unfollow = (TextView) row(followed, "烘焙小助手").findViewById(R.id.follow_button);
        assertEquals("已关注", unfollow.getText().toString());
        unfollow.performClick();
        waitFor(() -> "+关注".equals(unfollow.getText().toString()));
        // After the unfollow, the server's list under "fs" for t=1 must hold no one.
        assertEquals(0, post(me, "/user/myfriends", "t", "1").getJSONObject("result").getJSONArray("fs").length());
    }

    @Test
    public void tappingTheEndOfTheFansListOpensNothing() throws Exception {
        String[] me = account("13912340043");
        post(other, "/user/follow", "fid", me[0]);
        use(me);
        MyFridendActivity fans = Robolectric.buildActivity(MyFridendActivity.class,
                new Intent(App.app, MyFridendActivity.class).putExtra("type", 2)).setup().get();
        View root = fans.getWindow().getDecorView();
        waitFor(() -> row(root, "烘焙小助手") != null);
        ListView list = DiscoverJobsTest.first(root, ListView.class);
        int end = list.getCount() - 1; // the footer under the last fan
        // getChildAt takes an index among the laid-out children, so the footer's position is
        // turned into one by subtracting the first visible position.
        list.performItemClick(list.getChildAt(end - list.getFirstVisiblePosition()), end, 0);
        assertNull(shadowOf(App.app).getNextStartedActivity());
        // Nothing was started and the screen stays open after the footer tap.
        assertFalse(fans.isFinishing());
    }

    @Test
    public void noOneFollowsThemselves() throws Exception {
        String[] me = account("13912340042");
        // The nickname is set so the search below can find this account by name.
        post(me, "/user/setnickname", "n", "小麦面包");
        post(me, "/feed/publishfeed", "content", "我的第一个面包", "imgs", "[]");
        use(me);
        HomeActivity home = home();
        home.findViewById(R.id.bar_group).performClick();
        View root = home.getWindow().getDecorView();
        waitFor(() -> row(root, "我的第一个面包") != null);
        row(root, "我的第一个面包").findViewById(R.id.user_photo).performClick();
        UserActivity own = Robolectric.buildActivity(UserActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(own.findViewById(R.id.root)).contains("小麦面包"));
        // On the user's own homepage the follow button is hidden.
        assertEquals(View.GONE, own.findViewById(R.id.btn_follow).getVisibility());

        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class,
                new Intent(App.app, SearchUserActivity.class).putExtra("search_key", "小麦面包")).setup().get();
        View found = search.getWindow().getDecorView();
        waitFor(() -> row(found, "小麦面包") != null);
        TextView button = (TextView) row(found, "小麦面包").findViewById(R.id.follow_button);
        button.performClick();
        // The refusal only shows as a toast; the button keeps "+关注" and the follows list stays
        // empty.
        waitFor(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+关注", button.getText().toString());
        assertEquals(0, post(me, "/user/myfriends", "t", "1").getJSONObject("result").getJSONArray("fs").length());
    }

    @Test
    public void myPostsRecipesDishesAndRecipeRequestsListMine() throws Exception {
        String[] me = account("13912340043");
        // The feed's id comes back in the post's result and is matched against the extra of the
        // screen the row opens.
        String fid = post(me, "/feed/publishfeed", "content", "揉面二十分钟", "imgs", "[]").getJSONObject("result").getString("id");
        post(me, "/recipe/upload", "title", "全麦吐司", "rc", "1", "steps", "[]", "igds", "[]", "cs", "[]", "tgs", "[]");
        // Both dishes use a single picture on the test host, given as a JSON array of image
        // entries.
        String pic = "[{\"iu\":\"" + host() + "/img/pic.png\"}]";
        post(me, "/dish/upload", "des", "我的戚风", "ius", pic);
        post(other, "/dish/upload", "des", "小助手的司康", "ius", pic);
        // The first dish in each account's list is taken as its id: one for the account's own dish
        // and one for the other user's scone.
        String mine = post(me, "/user/mydishes").getJSONObject("result").getJSONArray("ds").getJSONObject(0).getString("id");
        String scone = post(other, "/user/mydishes").getJSONObject("result").getJSONArray("ds").getJSONObject(0).getString("id");
        // This account asks for the scone's recipe, which is what the recipe requests list should
        // show.
        post(me, "/dish/seekrecipe", "id", scone);
        use(me);
        View posts = open(MyFeedActivity.class);
        waitFor(() -> row(posts, "揉面二十分钟") != null);
        row(posts, "揉面二十分钟").findViewById(R.id.user_feed).performClick();
        assertEquals(fid, shadowOf(App.app).getNextStartedActivity().getStringExtra("feed_id"));

        View recipes = open(MyRecipeActivity.class);
        waitFor(() -> row(recipes, "全麦吐司") != null);

        View dishes = open(MyDishActivity.class);
        waitFor(() -> row(dishes, "我的戚风") != null);
        ((DishLineWidget) row(dishes, "我的戚风")).leftWidget.performClick();
        assertEquals(mine, shadowOf(App.app).getNextStartedActivity().getStringExtra("dish_id"));

        View asked = open(SeekRecipesActivity.class);
        ((View) find(asked, "未发布").getParent()).performClick();
        waitFor(() -> row(asked, "小助手的司康") != null);
        row(asked, "小助手的司康").performClick();
        assertEquals(scone, shadowOf(App.app).getNextStartedActivity().getStringExtra("dish_id"));
    }

    /** Opens the list by its manifest entry, the only join these older lists have; its window. */
    private static View open(Class<? extends Activity> list) {
        // Builds the screen from an explicit intent and sets it up, which returns its window's
        // root view for the lookups.
        return Robolectric.buildActivity(list, new Intent(App.app, list)).setup().get().getWindow().getDecorView();
    }

    /** The first view under root whose own text is the text; null when none. */
    static View find(View root, String text) {
        // A depth-first walk in child order: a matching TextView is returned before anything below
        // or after it is looked at.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row, of any list under root, whose texts hold the text (built by the list's adapter); null when none. */
    static View row(View root, String text) {
        // A ListView is tested before the ViewGroup branch, so its laid-out children are never
        // walked; its rows come only from the adapter.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            // The loop runs over the adapter's whole count and stops at once if the list has no
            // adapter yet.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // A null convert view makes the adapter build a new row, and a null row is skipped
                // rather than searched.
                View v = list.getAdapter().getView(i, null, list);
                if (v != null && texts(v).contains(text)) return v;
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

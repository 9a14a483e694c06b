/*
 * Robolectric tests of finding recipes: the curated home tab, the recipe feed and its paging,
 * categories, tags, city and keyword search, user search, and past picks, run against the server
 * reached through JobTest's post and account helpers. Tests seed recipes with recipe(), build a
 * screen, wait for text to appear, and tap by visible text with tap(). They follow the app by
 * draining the application's queue of started screens with started() or next(). Several tests
 * rewrite one endpoint's answer with answering() to reach layouts the seeded data cannot, and
 * list-heavy tests run on the TALL qualifier.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.ChosenActivity;
import com.ixtanix.together.new_ui.ChosenFragment;
import com.ixtanix.together.new_ui.ChosenHistoryActivity;
import com.ixtanix.together.new_ui.DiscussReciepResultActivity;
import com.ixtanix.together.new_ui.RecipeTotalActivity;
import com.ixtanix.together.new_ui.RecipesActivity;
import com.ixtanix.together.new_ui.SearchUserActivity;
import com.ixtanix.together.ui.CategoryAllActivity;
import com.ixtanix.together.ui.CategoryRecipeResultActivity;
import com.ixtanix.together.ui.CityRecipeActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.OvenRecipeResultActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.SearchActivity;
import com.ixtanix.together.ui.SearchCityReciepResultActivity;
import com.ixtanix.together.ui.SearchReciepResultActivity;
import com.ixtanix.together.ui.SubjectDetailActivity;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Discovering recipes from the home screen, against the replacement
 * server. Screens that list many rows run on a tall phone, so every row is laid out.
 */
public class DiscoverJobsTest extends JobTest {
    /**
     * Robolectric resource qualifier for a screen 400dp wide and 2400dp high.
     */
    static final String TALL = "w400dp-h2400dp";

    /** A recipe of the account: one ingredient group, two steps, a cover; tags as JSON. */
    static String recipe(String[] as, String title, String rc, String tags) throws Exception {
        // Step and cover image URLs are built on the test server's host.
        String pic = host() + "/img/pic.png";
        // steps, igds, cs and tgs go as JSON text in form fields; the upload answer's result.id is
        // the new recipe's id, which later checks compare with the recipe_id extra.
        return post(as, "/recipe/upload", "title", title, "rc", rc, "des", title + "的做法",
                "steps", "[{\"po\":\"1\",\"de\":\"打发黄油\",\"iu\":\"" + pic + "\",\"bid\":\"0\"},"
                        + "{\"po\":\"2\",\"de\":\"加入面粉\",\"iu\":\"" + pic + "\",\"bid\":\"0\"}]",
                "igds", "[{\"groupname\":\"主料\",\"items\":[{\"ti\":\"低筋面粉\",\"dg\":\"100克\"},{\"ti\":\"黄油\",\"dg\":\"50克\"}]}]",
                "cs", "[{\"iu\":\"" + host() + "/img/cover.png\"}]", "tgs", tags)
                .getJSONObject("result").getString("id");
    }

    /** The intent of the next screen the app started of that class; a link resolves as Android would. */
    static Intent started(Class<?> type) {
        // Each intent read leaves the queue, so any intent of another class is dropped and cannot
        // be found by a later call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            String name = i.getComponent() != null ? i.getComponent().getClassName() : null;
            if (name == null) {
                // An intent without a component, such as a link, is matched to the activity the
                // package manager would pick; one that resolves to nothing gets no name and is
                // skipped.
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
                name = info == null ? null : info.activityInfo.name;
            }
            if (type.getName().equals(name)) {
                return i;
            }
        }
        // Reached once the queue is empty with no match.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The next screen of that class the app started, created and shown. */
    static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    static View screen(Activity a) {
        // The decor view roots the whole window, bars included, not only the content view.
        return a.getWindow().getDecorView();
    }

    static View fragment(FragmentActivity a, String tag) {
        // Throws a NullPointerException when no fragment carries the tag.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The shown text view whose text is text. */
    static TextView find(View root, String text) {
        // A hidden view hides its whole subtree, so a VISIBLE child of a GONE parent is not found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is exact after trimming, not a substring.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        // Depth-first, children in order, so the first match in layout order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user would: the click lands on the nearest clickable view holding it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in\n" + texts(root));
        }
        // Climbs to the first clickable ancestor; a clickable one must exist on the way up,
        // because the top of the tree has no View parent.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first view of that type in the tree. */
    static <T extends View> T first(View root, Class<T> type) {
        // The root itself counts, and visibility is ignored, unlike in find().
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = first(((ViewGroup) root).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Seeds a recipe, checks that the curated tab shows it after the search bar and the first
     * pick, and checks that tapping it opens its detail with its id.
     */
    @Test
    @Config(qualifiers = TALL)
    public void curatedHomeListsTheNewestRecipesAndOpensOne() throws Exception {
        String id = recipe(account("13911120012"), "抹茶蛋糕卷", "2", "[]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View chose = fragment(home, "HomeChoseFragment");
        waitFor(() -> texts(chose).contains("抹茶蛋糕卷"));
        assertTrue(texts(chose).startsWith("搜索\n零失败的入门面包\n"));
        tap(chose, "抹茶蛋糕卷");
        assertEquals(id, started(RecipeDetailActivity.class).getStringExtra("recipe_id"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void onADayWithoutAPickTheFirstBannerFollowsItsLink() throws Exception {
        // Renaming the rs key hides the day's pick from the app, so the banner path is taken
        // instead.
        answering("/collection/list", answer -> answer.replace("\"rs\":", "\"no_rs\":"), () -> { // no pick today
            View chose = fragment(Robolectric.buildActivity(HomeActivity.class).setup().get(), "HomeChoseFragment");
            waitFor(() -> find(chose, "基础菜谱合集") != null);
            ((View) find(chose, "基础菜谱合集").getParent()).findViewById(R.id.img_new_chose).performClick();
            // started() throws if the banner tap starts no subject screen, and that throw is this
            // test's assertion.
            started(SubjectDetailActivity.class);
        });
    }

    @Test
    @Config(qualifiers = TALL)
    public void aCuratedRowWithACoverShowsItInTheRowOfOneWithout() throws Exception {
        // Clearing co in the second group's first entry removes that row's cover, and setting tp
        // to 1 in the third group's first entry makes it a feed row that keeps its cover.
        answering("/collection/list", answer -> {
            JSONObject a = new JSONObject(answer);
            JSONArray cs = a.getJSONObject("result").getJSONArray("cs");
            cs.getJSONArray(1).getJSONObject(0).put("co", ""); // 精选动态 has no cover
            cs.getJSONArray(2).getJSONObject(0).put("tp", "1"); // 热门求助, with its cover, is a feed row too
            return a.toString();
        }, () -> {
            View chose = fragment(Robolectric.buildActivity(HomeActivity.class).setup().get(), "HomeChoseFragment");
            waitFor(() -> find(chose, "热门求助") != null);
            ListView list = first(chose, ListView.class);
            int without = -1, with = -1;
            // Scans every adapter position, and for each title keeps the last row that mentions
            // it.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                String row = texts(list.getAdapter().getView(i, null, list));
                if (row.contains("精选动态")) without = i;
                if (row.contains("热门求助")) with = i;
            }
            // Builds the coverless row fresh, then passes it as the reuse view for the covered
            // row, so the second check shows that reuse turns the picture back on after it was
            // hidden.
            View row = list.getAdapter().getView(without, null, list);
            assertEquals(View.GONE, row.findViewById(R.id.img_pic).getVisibility());
            // the list hands the row on to show the other feed row
            assertEquals(View.VISIBLE, list.getAdapter().getView(with, row, list).findViewById(R.id.img_pic).getVisibility());
        });
    }

    @Test
    public void aFailedRefreshOfTheCuratedHomeAnsweredAfterItClosedIsDropped() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        View chose = fragment(home.get(), "HomeChoseFragment");
        // Waits for the tab's first load to show a recipe before the reload is started.
        waitFor(() -> texts(chose).contains("曲奇饼干"));
        leaveWhileReloading(home, first(chose, PullToRefreshListView.class)); // no crash once the failure comes back
    }

    @Test
    @Config(qualifiers = TALL)
    public void pastPicksOpenAPickThatSharesToQQForTheShareMission() throws Exception {
        String[] me = account("13911120013");
        use(me);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChosenHistoryActivity history = pastPicks(home);
        assertTrue(texts(screen(history)).contains("第1期 | 零失败的入门面包"));

        // Opening the second issue from the history list starts the pick page.
        tap(screen(history), "第2期 | 黄油打发的练习");
        ChosenActivity pick = next(ChosenActivity.class);
        assertTrue(texts(screen(pick)).contains("黄油软化后打发"));
        pick.findViewById(R.id.btn_share).performClick();
        // The share button opens a panel in the same page, and its QQ entry makes the share.
        pick.findViewById(R.id.share_widget).findViewById(R.id.share_qq).performClick();
        // Waiting until the mission count reads 1 shows that the share reached the server.
        waitFor(() -> shareMission(me) == 1);
    }

    /** No screen hosts the pick page as a home tab: it is put on the home screen here. */
    @Test
    @Config(qualifiers = TALL)
    public void aClosedPastPickNeitherHearsOfNewPicksNorStandsInForTheHomePick() throws Exception {
        // bean is static and lives on between tests, so it is cleared to make the page load as it
        // would on a fresh start.
        ChosenFragment.bean = null; // a new run of the app
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChosenHistoryActivity history = pastPicks(home);
        tap(screen(history), "第2期 | 黄油打发的练习");
        ActivityController<ChosenActivity> pick = Robolectric.buildActivity(ChosenActivity.class, started(ChosenActivity.class)).setup();
        // Hiding the button by hand lets the assertion below catch a new-pick broadcast handled
        // after destruction, which would show the button again.
        View newPicks = pick.get().findViewById(R.id.btn_newIn);
        newPicks.setVisibility(View.GONE);
        pick.pause().stop().destroy();
        // Sent synchronously, so any receiver still registered runs before the assertion.
        LocalBroadcastManager.getInstance(App.app).sendBroadcastSync(new Intent("android.intent.action.CART_BROADCAST"));
        assertEquals(View.GONE, newPicks.getVisibility());

        // The tab is added to home's content view with commitNow, so it is created and starts
        // loading at once; its text must show the first issue's title, not the title of the past
        // pick just closed.
        ChosenFragment tab = new ChosenFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> texts(tab.getView()).contains("零失败的入门面包"));
    }

    @Test
    public void aFailedLoadOfTheHomePickAnsweredAfterItClosedIsDropped() throws Exception {
        ChosenFragment.bean = null; // a new run of the app
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        finishCalls(); // the screen's own loads are in
        shadowOf(Looper.getMainLooper()).idle();
        // The new tab's load fails with the network down; the tab is removed at once, so the
        // failure arrives after it is gone, and the test passes if handling that failure throws
        // nothing.
        DamaiWebAPI.HOST = "http://127.0.0.1:1"; // the network is down
        ChosenFragment tab = new ChosenFragment();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        finishCalls();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The past picks, opened from the home screen's curated tab once they are listed. */
    private static ChosenHistoryActivity pastPicks(HomeActivity home) throws Exception {
        View chose = fragment(home, "HomeChoseFragment");
        waitFor(() -> texts(chose).contains("曲奇饼干"));
        // R.id.linear on the curated tab opens the past picks.
        chose.findViewById(R.id.linear).performClick();
        ChosenHistoryActivity history = next(ChosenHistoryActivity.class);
        waitFor(() -> texts(screen(history)).contains("第2期 | 黄油打发的练习"));
        return history;
    }

    /** How far the account's share mission has got, as the server counts it. */
    static int shareMission(String[] as) throws Exception {
        // Returns the current count of the mission whose id is 3; if no mission has that id, the
        // test fails.
        JSONArray ms = post(as, "/mission/all").getJSONObject("result").getJSONArray("missions");
        for (int i = 0; i < ms.length(); i++) {
            if (ms.getJSONObject(i).getString("id").equals("3")) {
                return ms.getJSONObject(i).getInt("current");
            }
        }
        throw new AssertionError("no share mission");
    }

    @Test
    @Config(qualifiers = TALL)
    public void recipeTabFeedShowsANewRecipeAndOpensIt() throws Exception {
        String id = recipe(account("13911120014"), "蜂蜜小面包", "1", "[]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bar tab switches home to the recipe feed fragment.
        home.findViewById(R.id.bar_recipe).performClick();
        View feed = fragment(home, "HomeRecipeFragment");
        waitFor(() -> texts(feed).contains("蜂蜜小面包"));
        tap(feed, "蜂蜜小面包");
        assertEquals(id, started(RecipeDetailActivity.class).getStringExtra("recipe_id"));
    }

    /**
     * Eleven new recipes: the feed's newest list shows ten, and scrolled to its end it adds the next
     * page, the oldest of them first. RecipesActivity hosts the same feed; its only starter, the
     * cover of ChosenFragment as a home tab, shows in no screen (ChosenActivity hosts it as a page).
     */
    @Test
    public void recipeTabAndRecipesActivityPageTheNewestRecipes() throws Exception {
        String[] me = account("13911125014");
        // Eleven recipes are one more than a first page of ten, so the oldest of them goes to the
        // second page.
        for (int i = 1; i <= 11; i++) {
            recipe(me, "分页玛德琳" + i, "2", "[]");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_recipe).performClick();
        // The same check runs on both screens that host the feed fragment, which uses the same tag
        // in each.
        pagesTheNewest(fragment(home, "HomeRecipeFragment"));
        pagesTheNewest(fragment(Robolectric.buildActivity(RecipesActivity.class).setup().get(), "HomeRecipeFragment"));
    }

    static void pagesTheNewest(View feed) throws Exception {
        ListView list = first(feed, ListView.class);
        // Newest first, the first page of ten ends at the recipe numbered 2; no other title in
        // this test contains that text.
        waitFor(() -> row(list, -1).contains("分页玛德琳2"));
        // all counts the server's whole newest list, which can include recipes from other tests.
        int rows = list.getAdapter().getCount(), all = post(null, "/recipe/newest").getJSONObject("result").getJSONArray("rcs").length();
        // Selecting the last row scrolls to the end, and the test relies on the feed asking for
        // the next page there.
        list.setSelection(rows - 1);
        waitFor(() -> list.getAdapter().getCount() > rows);
        // The old footer's index is now the first new row; newlines on both sides keep 1 from
        // matching 10 or 11.
        assertTrue(row(list, rows - list.getFooterViewsCount()).contains("\n分页玛德琳1\n"));
        // Expected growth is the next page's size, at most ten, halved and rounded up: with all =
        // 15, min(10, 5) = 5 and (5 + 1) / 2 = 3 rows are added.
        assertEquals(rows + (Math.min(10, all - 10) + 1) / 2, list.getAdapter().getCount());
    }

    /** The texts of the list's row i (-1: the last above the footer). */
    static String row(ListView list, int i) {
        // -1 picks the last data row, which is the count less the footers less one; any other i is
        // used as given, headers included.
        int at = i >= 0 ? i : list.getAdapter().getCount() - list.getFooterViewsCount() - 1;
        return texts(list.getAdapter().getView(at, null, list));
    }

    @Test
    @Config(qualifiers = TALL)
    public void moreCategoriesListsTheServersAndACategoryShowsOnlyItsRecipes() throws Exception {
        String[] me = account("13911120015");
        recipe(me, "红丝绒蛋糕", "2", "[]");
        recipe(me, "全麦法棍", "1", "[]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_recipe).performClick();
        View feed = fragment(home, "HomeRecipeFragment");
        waitFor(() -> texts(feed).contains("更多"));
        tap(feed, "更多");
        CategoryAllActivity all = next(CategoryAllActivity.class);
        waitFor(() -> texts(screen(all)).contains("甜点"));
        // The cake category must list the recipe seeded with rc 2 and not the one seeded with rc
        // 1.
        tap(screen(all), "蛋糕");
        CategoryRecipeResultActivity cakes = next(CategoryRecipeResultActivity.class);
        waitFor(() -> texts(screen(cakes)).contains("红丝绒蛋糕"));
        assertFalse(texts(screen(cakes)).contains("全麦法棍"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void feedPagesOpenWhatEveryoneDiscussesAndTheNewestCollection() throws Exception {
        String[] me = account("13911121015");
        String id = recipe(me, "黑森林蛋糕", "2", "[]");
        // A second account comments on the recipe, so the recipe has a discussion to be listed
        // for.
        post(account("13911122015"), "/comment/addcomment", "rid", id, "cid", "", "cc", "樱桃酒放多少");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_recipe).performClick();
        View feed = fragment(home, "HomeRecipeFragment");
        waitFor(() -> texts(feed).contains("最新菜谱"));
        tap(feed, "大家都在讨论的食谱");
        DiscussReciepResultActivity discussed = next(DiscussReciepResultActivity.class);
        waitFor(() -> texts(screen(discussed)).contains("黑森林蛋糕"));

        tap(feed, "最新菜谱");
        RecipeTotalActivity newest = next(RecipeTotalActivity.class);
        int all = post(null, "/recipe/newest").getJSONObject("result").getJSONArray("rcs").length();
        waitFor(() -> texts(screen(newest)).contains("黑森林蛋糕"));
        // tv_count shows the position over the server's total, 1 of all when the page opens on the
        // first recipe.
        assertEquals("1/" + all, ((TextView) newest.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    @Config(qualifiers = TALL)
    public void tagOfARecipeListsTheRecipesWithThatTag() throws Exception {
        String[] me = account("13911123015");
        // Two recipes carry tag 101 and one carries tag 102; the detail shows tag names between
        // hash marks.
        recipe(me, "长帝烤箱吐司", "1", "[{\"id\":\"101\",\"tn\":\"长帝\"}]");
        String id = recipe(me, "长帝烤箱披萨", "4", "[{\"id\":\"101\",\"tn\":\"长帝\"}]");
        recipe(me, "美的烤箱饼干", "3", "[{\"id\":\"102\",\"tn\":\"美的\"}]");
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class,
                new Intent().putExtra("recipe_id", id)).setup().get();
        waitFor(() -> texts(screen(detail)).contains("#长帝#"));
        tap(screen(detail), "#长帝#");
        OvenRecipeResultActivity tagged = next(OvenRecipeResultActivity.class);
        waitFor(() -> texts(screen(tagged)).contains("长帝烤箱吐司"));
        assertTrue(texts(screen(tagged)).contains("长帝烤箱披萨"));
        assertFalse(texts(screen(tagged)).contains("美的烤箱饼干"));
    }

    /** Nothing the user reaches starts the same-city list (the feed builds no city row); it is opened here. */
    @Test
    public void sameCitySearchFindsRecipesOfAuthorsInThatCity() throws Exception {
        // The search must find the recipe by the author in the searched city and leave out the one
        // by an author with no city.
        recipe(account("13800000002"), "上海葱油饼", "4", "[]");
        recipe(account("13911124015"), "无城市的玛芬", "2", "[]");
        CityRecipeActivity city = Robolectric.buildActivity(CityRecipeActivity.class).setup().get();
        type(city, R.id.search_content, "上海");
        tap(screen(city), "搜索");
        SearchCityReciepResultActivity found = next(SearchCityReciepResultActivity.class);
        waitFor(() -> texts(screen(found)).contains("上海葱油饼"));
        assertFalse(texts(screen(found)).contains("无城市的玛芬"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void searchFindsRecipesAndKeepsTheKeywordInHistory() throws Exception {
        String id = recipe(account("13911120016"), "经典提拉米苏", "2", "[]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        fragment(home, "HomeChoseFragment").findViewById(R.id.tv_search).performClick();
        SearchActivity search = next(SearchActivity.class);
        type(search, R.id.search_content, "提拉米苏");
        search.findViewById(R.id.search).performClick();
        SearchReciepResultActivity found = next(SearchReciepResultActivity.class);
        waitFor(() -> texts(screen(found)).contains("经典提拉米苏"));
        tap(screen(found), "经典提拉米苏");
        assertEquals(id, started(RecipeDetailActivity.class).getStringExtra("recipe_id"));

        // Emptying the field and tapping the keyword on the still-open search screen, now shown as
        // history, starts a new search with it as search_key.
        type(search, R.id.search_content, "");
        tap(screen(search), "提拉米苏");
        assertEquals("提拉米苏", started(SearchReciepResultActivity.class).getStringExtra("search_key"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void userSearchFollowsAFoundUser() throws Exception {
        String[] baker = account("13911121016");
        // The nickname is searched below by part of its text.
        post(baker, "/user/setnickname", "n", "马卡龙研究所");
        use(account("13911122016"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(screen(search), "用户");
        type(search, R.id.search_content, "马卡龙");
        search.findViewById(R.id.search).performClick();
        SearchUserActivity found = next(SearchUserActivity.class);
        waitFor(() -> texts(screen(found)).contains("马卡龙研究所"));
        tap(screen(found), "+关注");
        waitFor(() -> texts(screen(found)).contains("已关注"));
        assertTrue(texts(screen(found)).contains("粉丝数:1"));
        // The server's fs count confirms the follow was counted once.
        assertEquals(1, post(baker, "/user/info").getJSONObject("result").getInt("fs"));
    }

    @Test
    public void emptySearchOnlyTellsTheUser() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Only spaces count as an empty search: the screen shows a toast and starts nothing.
        type(search, R.id.search_content, "   ");
        search.findViewById(R.id.search).performClick();
        assertEquals(search.getString(R.string.no_search), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchResultsPageToTheEnd() throws Exception {
        String[] me = account("13911123016");
        // Twelve matches: ten on the first page and two on the next.
        for (int i = 1; i <= 12; i++) {
            recipe(me, "分页司康" + i, "4", "[]");
        }
        SearchReciepResultActivity found = Robolectric.buildActivity(SearchReciepResultActivity.class,
                new Intent().putExtra("search_key", "分页司康")).setup().get();
        ListView list = first(screen(found), ListView.class);
        // Headers and footers are subtracted so that the waits compare data rows only.
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor(() -> list.getAdapter().getCount() - extra == 10);
        // The footer view is kept; the adapter returns footer views as they were added, so the
        // same object shows the ending mark after paging.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, footer.findViewById(R.id.list_ending).getVisibility());
        // Scrolling to the last position asks for the next page; once the last two arrive, the
        // ending mark shows.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() - extra == 12);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.list_ending).getVisibility());
    }

    @Test
    @Config(qualifiers = TALL)
    public void subjectLinkOfTheBannerListsTheBaseRecipes() throws Exception {
        String id = recipe(account("13911120017"), "基础海绵蛋糕", "2", "[]");
        // setbase with y set to 1, posted by a separate account, puts the recipe in the base
        // collection the banner opens.
        post(account("13800000009"), "/recipe/setbase", "id", id, "y", "1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View chose = fragment(home, "HomeChoseFragment");
        waitFor(() -> find(chose, "基础菜谱合集") != null);
        ((View) find(chose, "基础菜谱合集").getParent()).findViewById(R.id.img_new_chose).performClick();
        // The banner's picture is the tap target, reached through the title's parent.
        SubjectDetailActivity subject = next(SubjectDetailActivity.class);
        waitFor(() -> texts(screen(subject)).contains("基础海绵蛋糕"));
        tap(screen(subject), "基础海绵蛋糕");
        assertEquals(id, started(RecipeDetailActivity.class).getStringExtra("recipe_id"));
    }
}

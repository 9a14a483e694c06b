/*
 * Drives the app's screens under Robolectric against the test server to check mission prompts, the
 * all-missions list and a mission's page, the badge levels, and the articles list with its admin
 * actions. Each test builds the screen it starts from, taps views, and then builds each next
 * screen from the intent that the shadow of the starting context recorded, since nothing launches
 * it on its own. Answers come back asynchronously, so tests poll with waitFor before asserting on
 * the texts gathered from the views. The private helpers at the end reach the mine page, the
 * loaded articles list and one of its rows, and sign in through the login screen.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.BadgeActivity;
import com.ixtanix.together.new_ui.InformationFragment;
import com.ixtanix.together.new_ui.MissionAllActivity;
import com.ixtanix.together.new_ui.MissionDetailActivity;
import com.ixtanix.together.new_ui.WXOfficialActivity;
import com.ixtanix.together.new_ui.WXOfficialDetailActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.ui.WXOfficialWebViewActivity;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Mission prompts, all missions and a mission's page, badge levels; articles and their admin. */
public class MissionArticleJobsTest extends JobTest {

    @Test
    public void shareFromMyPagePromptsTheDoneShareMissionThenAllMissionsAndItsPage() throws Exception {
        String[] me = account("13900000058");
        use(me);
        post(me, "/mission/current", "v", "2"); // the mission gate was opened before
        // minePage taps the mine tab and waits until the follow count is filled, so the share
        // button below belongs to a page that already has the user's details.
        View page = minePage(Robolectric.buildActivity(HomeActivity.class).setup().get());
        page.findViewById(R.id.img_share).performClick();
        page.findViewById(R.id.share_qq).performClick();
        // The prompt only appears once the share is answered, so the test polls for the
        // application's latest popup window instead of reading it right away.
        waitFor(() -> popUp() != null);
        PopupWindow pop = popUp();
        assertEquals("今日1次分享任务已完成！\n查看其他任务\n", texts(pop.getContentView()));

        pop.getContentView().findViewById(R.id.btn_ok).performClick();
        // The OK button's start is read from the application's shadow, not the home activity's,
        // because that is where this test expects it to be recorded.
        MissionAllActivity all = Robolectric.buildActivity(MissionAllActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) all.findViewById(R.id.list);
        // Exactly two mission rows must load besides the headers and footers; position headers + 1
        // is then the second mission, the share one.
        waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());
        // Passing a null convert view makes the adapter build a fresh row, so rows can be checked
        // whether or not the list has laid them out.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("分享达人\n分享1次\n1/1次\n", texts(row));
        row.findViewById(R.id.lay_left).performClick();
        // The detail screen is started from the list activity, so its intent is taken from that
        // activity's shadow.
        MissionDetailActivity detail = Robolectric.buildActivity(MissionDetailActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("分享达人\n把菜谱或页面分享给好友\n进度：1/1次\n条件：分享1次\n时间：2024-01-01至2030-12-31\n"));
        // The mission page's web view is checked by the last URL handed to it, which must point at
        // the test host.
        assertEquals(host() + "/page/mission3", shadowOf((WebView) detail.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void levelIconOfMyPageOpensTheBadgeLevelsAtMine() throws Exception {
        use(account("13800000002"));
        View page = minePage(Robolectric.buildActivity(HomeActivity.class).setup().get());
        page.findViewById(R.id.level_icon).performClick();
        BadgeActivity badges = Robolectric.buildActivity(BadgeActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        assertTrue(texts(badges.getWindow().getDecorView()).contains("烘焙学徒\n烘焙学徒\n可在示例商家实体店购物享受40元优惠一次\n3000-7000\n"));
        // The right arrow moves to the next level; idling the main looper runs its pending work so
        // the new level's texts are shown before they are read.
        badges.findViewById(R.id.right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(badges.getWindow().getDecorView()).contains("烘焙助理\n烘焙助理\n"));
    }

    @Test
    public void firstMissionNewsAfterPublishingOpensTheGateAndTheFirstMissionsPage() throws Exception {
        use(account("13900000059"));
        // a publishing screen goes back to the home screen with "intent" 0
        Robolectric.buildActivity(HomeActivity.class).setup().newIntent(new Intent(App.app, HomeActivity.class).putExtra("intent", 0));
        waitFor(() -> popUp() != null);
        PopupWindow pop = popUp();
        assertEquals("哇，你开启了任务大门哦，更多精彩任务等你来做~\n查看任务\n", texts(pop.getContentView()));
        pop.getContentView().findViewById(R.id.btn_ok).performClick();
        MissionDetailActivity detail = Robolectric.buildActivity(MissionDetailActivity.class, shadowOf(App.app).getNextStartedActivity()).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("初次下厨\n发布你的第一个菜谱\n进度：0/1次\n"));
    }

    @Test
    public void articlesTabListsArticlesAndAccountsAndOpensOne() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = articles(home);
        View first = row(list, 0);
        assertEquals("戚风不塌的秘诀\n80\nbake\n推荐\n", texts(first));
        first.performClick();
        // Tapping an article row starts the web page from the home activity itself, so the intent
        // comes from home's shadow.
        WXOfficialWebViewActivity web = Robolectric.buildActivity(WXOfficialWebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(host() + "/page/article2", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
        // The title view's parent holds both the account line and the article title, so its texts
        // are compared as one.
        assertEquals("bake\n烘焙日报\n", texts((View) web.findViewById(R.id.tv_title).getParent()));

        // With a null convert view and index headers - 1, the adapter builds the last header row.
        View accountsRow = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list); // the row above the articles
        assertEquals("所有公众号\n", texts(accountsRow));
        accountsRow.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WXOfficialActivity.class.getName(), started.getComponent().getClassName());
        WXOfficialActivity accounts = Robolectric.buildActivity(WXOfficialActivity.class, started).setup().get();
        ListView names = (ListView) accounts.findViewById(R.id.list);
        waitFor(() -> names.getCount() > names.getHeaderViewsCount() + names.getFooterViewsCount());
        // Taps the first account row, right after the headers, which opens that account's article
        // list.
        names.getAdapter().getView(names.getHeaderViewsCount(), null, names).performClick();
        WXOfficialDetailActivity account = Robolectric.buildActivity(WXOfficialDetailActivity.class, shadowOf(accounts).getNextStartedActivity()).setup().get();
        ListView its = (ListView) account.findViewById(R.id.list);
        waitFor(() -> its.getCount() > its.getHeaderViewsCount() + its.getFooterViewsCount());
        assertTrue(texts(its.getAdapter().getView(its.getHeaderViewsCount(), null, its)).startsWith("戚风不塌的秘诀\n"));
    }

    @Test
    public void aFailedRefreshOfTheArticlesAnsweredAfterTheHomeScreenClosedIsDropped() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        leaveWhileReloading(home, articles(home.get())); // no crash once the failure comes back
    }

    @Test
    public void adminRecommendsAnArticleToTheTopThenDeletesIt() throws Exception {
        // Signs in through the login screen so that the app's stored user is this account; the
        // edit icon and the id line are only expected for an admin.
        signIn("13800000009");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PullToRefreshListView list = articles(home);
        View second = row(list, 1);
        // Spaces are stripped first, so the check does not depend on how the id line is spaced.
        assertEquals("面包发酵的三个要点\n120\nbake\n推荐\nid:1\n", texts(second).replace(" ", ""));
        second.findViewById(R.id.img_edit_info).performClick();
        // The recommend and delete buttons are looked up on the home window, not on the row whose
        // edit icon opened them.
        home.findViewById(R.id.btn_recommend_top).performClick();
        waitFor(() -> "设置成功，请刷新查看！".equals(ShadowToast.getTextOfLatestToast()));
        // The toast asks for a refresh, so the list is reloaded by hand before the new order is
        // awaited.
        list.refresh();
        waitFor(() -> texts(row(list, 0)).startsWith("面包发酵的三个要点\n"));

        row(list, 0).findViewById(R.id.img_edit_info).performClick();
        home.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> "删除成功，请刷新查看！".equals(ShadowToast.getTextOfLatestToast()));
        list.refresh();
        // After the delete, only one article row should be left besides headers and footers.
        waitFor(() -> list.getCount() == list.getHeaderViewsCount() + 1 + list.getFooterViewsCount());
        assertTrue(texts(row(list, 0)).startsWith("戚风不塌的秘诀\n"));
    }

    @Test
    public void onlyAnAdminSeesTheArticleEditorAndTheServerRefusesOthers() throws Exception {
        String[] user = signIn("13800000002");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = articles(home);
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.img_edit_info).getVisibility());
        assertFalse(texts(first).contains("id:"));
        // The server is also asked directly with the non-admin's token, so the refusal is checked
        // apart from the hidden button.
        assertEquals("没有权限", post(user, "/wxarticle/del", "id", "2").getString("msg"));
    }

    private static PopupWindow popUp() {
        return shadowOf(App.app).getLatestPopupWindow();
    }

    /** The mine tab's page once the user's details are in. */
    private static View minePage(HomeActivity home) throws Exception {
        home.findViewById(R.id.bar_mine).performClick();
        // The mine tab's fragment is found by its tag, the class's simple name.
        View page = home.getSupportFragmentManager().findFragmentByTag("HomeUserFragment").getView();
        waitFor(() -> ((TextView) page.findViewById(R.id.tv_user_follow)).getText().length() > 0);
        return page;
    }

    /** The community tab's articles page, loaded (the admin's test may have deleted the other seeded article). */
    private static PullToRefreshListView articles(HomeActivity home) throws Exception {
        home.findViewById(R.id.bar_group).performClick();
        // showInformation switches the community tab to its articles page; the seeded title that
        // always stays in the list marks it as loaded.
        home.showInformation();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("戚风不塌的秘诀"));
        // The articles page is a child fragment of the fragment tagged "NewHomeActivity"; the
        // InformationFragment's root view is the pull-to-refresh list.
        for (Fragment f : home.getSupportFragmentManager().findFragmentByTag("NewHomeActivity").getChildFragmentManager().getFragments())
            if (f instanceof InformationFragment) return (PullToRefreshListView) f.getView();
        throw new AssertionError("no articles page");
    }

    /** An article row of the list. */
    private static View row(ListView list, int i) {
        // Article i sits after the headers, so its position is offset by their count.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Signs in on the login screen with the code the server sent; the account {id, token}. */
    private static String[] signIn(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(mobile);
        // The code is asked for by posting straight to the server, which then holds it for
        // server.codeFor to read back into the password field.
        post(null, "/user/loginverifycode", "m", mobile, "t", "1");
        ((EditText) login.findViewById(R.id.password)).setText(server.codeFor(mobile));
        login.findViewById(R.id.login).performClick();
        // The login screen finishes only once the sign-in went through, which marks the stored
        // user as updated.
        waitFor(login::isFinishing);
        return new String[]{UserInfoInstance.getInstance(App.app).getId(), UserInfoInstance.getInstance(App.app).getToken()};
    }
}

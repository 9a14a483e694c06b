/*
 * Runs club journeys end to end: each test first sets up accounts, clubs, posts and join asks
 * straight on the replacement server through post, then drives the screens under Robolectric and
 * checks both what they show and what the server holds afterwards. The helpers at the end are the
 * ways into a club page, and founder and member build fresh clubs. The server lives for the whole
 * class, so every test signs in with its own mobile numbers. Screens that the app starts are not
 * launched by Robolectric, so each next screen is built from the intent the previous one started.
 */
package com.ixtanix.together.jobs;

import static com.ixtanix.together.jobs.FeedJobsTest.row;
import static com.ixtanix.together.jobs.FeedJobsTest.scrolled;
import static com.ixtanix.together.jobs.FeedJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.BangAllUserActivity;
import com.ixtanix.together.new_ui.BangInfoActivity;
import com.ixtanix.together.new_ui.BangMainActivity;
import com.ixtanix.together.new_ui.BangNewUserActivity;
import com.ixtanix.together.new_ui.SearchClubActivity;
import com.ixtanix.together.new_ui.SearchNewActivity;
import com.ixtanix.together.new_ui.SearchUserActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.wxapi.WXEntryActivity;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Clubs, reached from the mine tab (the creator's club) or the help tab's
 * search. Club 1 "面包帮" is the seed's, created by 13800000002; tests that change members found their own club.
 */
public class ClubJobsTest extends JobTest {

    @Test
    public void myClubFromTheMineTabShowsItsPostsAndSharesToWeChat() throws Exception {
        String[] creator = account("13800000002");
        // The post is made on the server before the app opens, so it is already in the club page's
        // first load.
        post(creator, "/group/publishfeed", "gid", "1", "content", "本周分享：全麦吐司", "imgs", "[]");
        signIn(creator);
        final BangMainActivity club = myClub();
        waitFor(() -> texts(scrolled(club.getWindow().getDecorView())).contains("本周分享：全麦吐司"));
        assertEquals(View.GONE, club.findViewById(R.id.bang_btn_follow).getVisibility()); // already in it

        club.findViewById(R.id.img_show_pop).performClick();
        // The share item belongs to the popup that img_show_pop opens, so it is looked up in the
        // latest popup window's content view, not in the activity.
        shadowOf(App.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_share_club).performClick();
        assertEquals(View.VISIBLE, club.findViewById(R.id.share_widget).getVisibility());
        club.findViewById(R.id.weixin).performClick();
        final Intent[] wechat = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the intent that ends the wait
        // is kept in the array for the asserts.
        waitFor(() -> (wechat[0] = shadowOf(App.app).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), wechat[0].getComponent().getClassName());
        // A transaction starting with "webpage" means the club went out as a web page share.
        assertTrue(wechat[0].getStringExtra("wx_resp_transaction").startsWith("webpage"));
    }

    @Test
    public void theClubPageShowsItsMemberCount() throws Exception {
        String[] creator = founder("13912340460", "贝果师傅", "贝果帮");
        member("13912340461", "小贝果", creator);
        signIn(creator);
        BangMainActivity club = myClub();
        // One member let in shows as "1". The count, like the users list of /group/members (empty
        // once the only member leaves, further down), leaves out the creator.
        assertEquals("1", ((TextView) club.findViewById(R.id.bang_tv_members)).getText().toString());
    }

    @Test
    public void aClubPostLikedOnTheClubPageIsUnlikedByTheNextTap() throws Exception {
        String[] creator = founder("13912340410", "吐司师傅", "吐司帮");
        // creator[2] is the club id founder returned, and the post's id lets the like count be
        // read back from the server.
        String fid = post(creator, "/group/publishfeed", "gid", creator[2], "content", "今天的吐司", "imgs", "[]").getJSONObject("result").getString("id");
        signIn(creator);
        final BangMainActivity club = myClub();
        waitFor(() -> row(scrolled(club.getWindow().getDecorView()), R.id.feed_widget, "今天的吐司") != null);
        row(club.getWindow().getDecorView(), R.id.feed_widget, "今天的吐司").findViewById(R.id.feed_heart).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the like's answer has come back
        // The server counts the first tap before the second is made, so the second tap is an
        // unlike.
        assertEquals("1", post(creator, "/feed/detail", "fid", fid).getJSONObject("result").getString("lCount"));
        row(scrolled(club.getWindow().getDecorView()), R.id.feed_widget, "今天的吐司").findViewById(R.id.feed_heart).performClick();
        // The second tap shows no check on screen, so the server is polled until its count drops
        // back to 0.
        waitFor(() -> "0".equals(post(creator, "/feed/detail", "fid", fid).getJSONObject("result").getString("lCount")));
    }

    @Test
    public void joiningAClubAsksItsCreator() throws Exception {
        String[] joiner = account("13912340036");
        signIn(joiner);
        // The key "面包" finds club 1 of the seed.
        BangMainActivity club = clubFromSearch("面包", "面包帮");
        club.findViewById(R.id.bang_btn_follow).performClick();
        waitFor(() -> "申请已提交~".equals(ShadowToast.getTextOfLatestToast()));
        // The creator's pending asks (status 0) now hold the joiner's id.
        assertTrue(post(account("13800000002"), "/group/joinlist", "gid", "1", "status", "0").toString().contains("\"id\":\"" + joiner[0] + "\""));

        // A second tap while the first ask is still pending ends in the waiting toast, not the
        // submitted one.
        club.findViewById(R.id.bang_btn_follow).performClick();
        waitFor(() -> "已申请，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aJoinRefusedAfterTheClubIsClosedIsDropped() throws Exception {
        String[] joiner = account("13912340450");
        post(joiner, "/group/join", "gid", "1", "reason", ""); // already asked: the next ask fails
        signIn(joiner);
        // Club 1 is opened straight from a bangId extra rather than through a tab.
        ActivityController<BangMainActivity> open = Robolectric.buildActivity(BangMainActivity.class,
                new Intent(App.app, BangMainActivity.class).putExtra("bangId", "1")).setup();
        waitFor(() -> texts(open.get().getWindow().getDecorView()).contains("面包帮"));
        open.get().findViewById(R.id.bang_btn_follow).performClick();
        // The screen is gone before the failed ask comes back. The wait then passes only if
        // handling that answer leaves the dialog closed without raising an error on the main
        // looper.
        open.pause().stop().destroy();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMemberLetInAfterSigningInFindsTheClubOnTheMineTabJoined() throws Exception {
        String[] creator = founder("13912340400", "泡芙师傅", "泡芙帮");
        use(member("13912340401", "小泡芙", creator)); // signed in while not yet in it: no club kept
        // myClub waits for the mine tab to show a club name, so the tab found the membership
        // although no group was saved at sign-in.
        BangMainActivity club = myClub();
        // The follow button is hidden, as it is for a member.
        assertEquals(View.GONE, club.findViewById(R.id.bang_btn_follow).getVisibility());
    }

    @Test
    public void aMemberSeesTheClubInfoAndLeaves() throws Exception {
        String[] creator = founder("13912340370", "饼干师傅", "饼干帮");
        String[] member = member("13912340371", "小饼干", creator);
        signIn(member);
        BangMainActivity club = clubFromSearch("饼干", "饼干帮");
        club.findViewById(R.id.bang_tv_vips).performClick();
        // The club page only started the info screen, so it is built here from that intent.
        final BangInfoActivity info = Robolectric.buildActivity(BangInfoActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(info.findViewById(R.id.bang_gridView)).contains("小饼干"));
        String shown = texts(info.getWindow().getDecorView());
        // The info screen's total of 2 counts the creator with the member, unlike the club page's
        // counter.
        assertTrue(shown, shown.contains("所有成员（2)") && shown.contains("饼干师傅") && shown.contains("每周烤一次") && shown.contains("退出"));
        // The new-member entry is hidden for anyone but the creator.
        assertEquals(View.GONE, info.findViewById(R.id.bang_new_user).getVisibility());

        info.findViewById(R.id.bang_lay_allUser).performClick();
        final BangAllUserActivity all = Robolectric.buildActivity(BangAllUserActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(all.findViewById(R.id.list)).contains("小饼干"));
        // The creator comes before the member in the full list.
        assertTrue(texts(all.findViewById(R.id.list)).indexOf("饼干师傅") < texts(all.findViewById(R.id.list)).indexOf("小饼干"));

        info.findViewById(R.id.bang_out).performClick();
        waitFor(info::isFinishing);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        // Leaving also resets the group the app keeps to 0, not only the server's record.
        assertEquals(0, UserInfoInstance.getInstance(App.app).getGroup());
        // No one but the creator is left in the club on the server.
        assertEquals(0, post(member, "/group/members", "gid", creator[2]).getJSONObject("result").getJSONArray("users").length());
    }

    @Test
    public void aMemberBeyondTheFirstEightSeesTheExit() throws Exception {
        String[] creator = founder("13912340470", "可颂师傅", "可颂帮"), first = member("13912340471", "小可颂1", creator);
        // With i from 2 to 9 that makes eight more members after the first, who is the oldest and
        // so not on the first page.
        for (int i = 2; i <= 9; i++) member("1391234047" + i, "小可颂" + i, creator); // the newest eight fill the first page
        signIn(first);
        BangMainActivity club = myClub();
        club.findViewById(R.id.bang_tv_vips).performClick();
        final BangInfoActivity info = Robolectric.buildActivity(BangInfoActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        // 小可颂9 is the newest member, so seeing it means the first page is in.
        waitFor(() -> texts(info.findViewById(R.id.bang_gridView)).contains("小可颂9"));
        // The exit still shows for a member whose own entry is not on the loaded page.
        assertEquals(View.VISIBLE, info.findViewById(R.id.bang_out).getVisibility());
    }

    @Test
    public void theCreatorApprovesOneJoinAndDeniesAnother() throws Exception {
        String[] creator = founder("13912340380", "蛋挞师傅", "蛋挞帮");
        String[] yes = account("13912340381"), no = account("13912340382");
        post(yes, "/user/setnickname", "n", "想学蛋挞");
        post(no, "/user/setnickname", "n", "路过看看");
        // Both ask before the creator opens the app, so the info screen's new-member entry reads
        // 2.
        post(yes, "/group/join", "gid", creator[2], "reason", "");
        post(no, "/group/join", "gid", creator[2], "reason", "");

        signIn(creator);
        BangMainActivity club = myClub();
        club.findViewById(R.id.bang_tv_vips).performClick();
        final BangInfoActivity info = Robolectric.buildActivity(BangInfoActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(info.findViewById(R.id.bang_new_user)).contains("新的成员（2)"));
        info.findViewById(R.id.bang_new_user).performClick();
        final BangNewUserActivity joins = Robolectric.buildActivity(BangNewUserActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(joins.findViewById(R.id.list)).contains("想学蛋挞") && texts(joins.findViewById(R.id.list)).contains("路过看看"));

        row(joins.findViewById(R.id.list), R.id.user, "想学蛋挞").performClick();
        // The positive button lets the asker in, and the row leaves the list once the answer is
        // back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(joins.findViewById(R.id.list)).contains("想学蛋挞"));
        row(joins.findViewById(R.id.list), R.id.user, "路过看看").performClick();
        // The negative button refuses the ask, and that row also leaves the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !texts(joins.findViewById(R.id.list)).contains("路过看看"));

        JSONArray members = post(creator, "/group/members", "gid", creator[2]).getJSONObject("result").getJSONArray("users");
        assertEquals(1, members.length());
        assertEquals(yes[0], members.getJSONObject(0).getString("id"));
        // Both asks were handled, so none is pending.
        assertEquals(0, post(creator, "/group/joinlist", "gid", creator[2], "status", "0").getJSONArray("result").length());
        assertEquals(0, post(no, "/user/info", "id", no[0]).getJSONObject("result").getInt("group")); // denied: not in it
    }

    @Test
    public void theCreatorRemovesAMemberAndHandsTheClubOver() throws Exception {
        String[] creator = founder("13912340390", "司康师傅", "司康帮");
        String[] out = member("13912340391", "小司康", creator), heir = member("13912340392", "大司康", creator);
        signIn(creator);
        BangMainActivity club = myClub();
        club.findViewById(R.id.bang_tv_vips).performClick();
        final BangInfoActivity info = Robolectric.buildActivity(BangInfoActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        // For the creator the leave button reads "传位" rather than "退出", and the wait also means
        // the detail load is in.
        waitFor(() -> "传位".equals(((TextView) info.findViewById(R.id.bang_out)).getText().toString()));

        info.findViewById(R.id.bang_lay_allUser).performClick();
        final BangAllUserActivity all = Robolectric.buildActivity(BangAllUserActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(scrolled(all.findViewById(R.id.list))).contains("小司康"));
        tap(child(all.findViewById(R.id.list), "小司康"), "踢出");
        // Removing a member needs the dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(all.findViewById(R.id.list)).contains("小司康"));
        // The removed member's group on the server is back to 0.
        assertEquals(0, post(out, "/user/info", "id", out[0]).getJSONObject("result").getInt("group"));

        info.findViewById(R.id.bang_out).performClick();
        // The hand-over picker is started for a result, so its intent is kept to route the result
        // back at the end.
        Intent handOver = shadowOf(info).getNextStartedActivity();
        final BangAllUserActivity pick = Robolectric.buildActivity(BangAllUserActivity.class, handOver).setup().get();
        waitFor(() -> texts(pick.findViewById(R.id.list)).contains("大司康"));
        ListView list = (ListView) pick.findViewById(R.id.list);
        View row = child(list, "大司康");
        // The position comes from the row itself, so the click picks the heir wherever the row
        // sits in the list.
        list.performItemClick(row, list.getPositionForView(row), 0);
        waitFor(pick::isFinishing);
        // Robolectric does not pass results between screens built by hand, so the picker's result
        // code and intent are handed to the info screen here.
        shadowOf(info).receiveResult(handOver, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // Once the club is handed over, the button reads "退出" and the new-member entry hides, as
        // for an ordinary member.
        waitFor(() -> "退出".equals(((TextView) info.findViewById(R.id.bang_out)).getText().toString()));
        assertEquals(View.GONE, info.findViewById(R.id.bang_new_user).getVisibility());
        // On the server the club's creator is now the heir.
        assertEquals(heir[0], post(creator, "/group/detail", "gid", creator[2]).getJSONObject("result").getJSONObject("group").getJSONObject("creator").getString("id"));
    }

    @Test
    public void searchFindsUsersAndClubs() throws Exception {
        signIn(account("13912340039"));
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_find).performClick();
        home.getSupportFragmentManager().findFragmentByTag("HomeHelpFragment").getView().findViewById(R.id.btn_search).performClick();
        final SearchNewActivity search = Robolectric.buildActivity(SearchNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        search.findViewById(R.id.search).performClick();
        // An empty key only shows the no_search toast and opens no results page.
        assertEquals(App.app.getString(R.string.no_search), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_content)).setText("烘焙");
        search.findViewById(R.id.search).performClick();
        // With the default tab, the search opens the users page.
        final SearchUserActivity users = Robolectric.buildActivity(SearchUserActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(users.findViewById(R.id.search_viewPager)).contains("烘焙小助手"));
        assertTrue(texts(users.findViewById(R.id.search_viewPager)).contains("甜心烘焙坊"));
        assertTrue(texts(search.findViewById(R.id.widget)).contains("烘焙")); // kept in the history

        SearchClubActivity clubs = clubs(search, "面包", "面包帮");
        // The key "面包" does not bring up 蛋糕帮.
        assertEquals(null, row(clubs.findViewById(R.id.search_viewPager), R.id.user, "蛋糕帮"));
    }

    @Test
    public void searchHistoryIsTheSignedInUsersOwn() throws Exception {
        signIn(account("13912340440"));
        final SearchNewActivity search = search();
        ((EditText) search.findViewById(R.id.search_content)).setText("烘焙");
        search.findViewById(R.id.search).performClick();
        // The history takes the key for the first account.
        waitFor(() -> texts(search.findViewById(R.id.widget)).contains("烘焙"));

        signIn(account("13912340441")); // another account on the same phone
        final View history = search().findViewById(R.id.widget);
        // The second account sees the no_history text, so the first account's key is kept per
        // user.
        waitFor(() -> texts(history).contains(App.app.getString(R.string.no_history)));
        assertFalse(texts(history).contains("烘焙"));
    }

    // ---- the ways in ----

    /** The app goes on as the account, with its club as the sign-in would keep it. */
    private static void signIn(String[] as) throws Exception {
        // The group is read from /user/info and saved, as a real sign-in would save it. Screens
        // opened afterwards can then use the club at once.
        use(as);
        UserInfoInstance.getInstance(App.app).saveUserGroup(App.app, post(as, "/user/info", "id", as[0]).getJSONObject("result").getInt("group"));
    }

    /** Home's help tab, then its search. */
    private static SearchNewActivity search() {
        // The help tab must be shown before its fragment's search button can be found by tag.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_find).performClick();
        home.getSupportFragmentManager().findFragmentByTag("HomeHelpFragment").getView().findViewById(R.id.btn_search).performClick();
        return Robolectric.buildActivity(SearchNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Home's mine tab, then the name of my club. */
    private static BangMainActivity myClub() throws Exception {
        // A fresh home screen opened after signing in reads the account as saved.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_mine).performClick();
        final TextView name = (TextView) home.findViewById(R.id.user_group);
        // The name ends with ">" once the tab has loaded the club, and only then does tapping it
        // open the club.
        waitFor(() -> name.getText().toString().endsWith(">"));
        name.performClick();
        // With ">" stripped, the tab's text is the club name the club page must show.
        return club(shadowOf(home).getNextStartedActivity(), name.getText().toString().replace(">", ""));
    }

    /** Home's help tab, its search, the clubs page, the key typed in, then the club found. */
    private static BangMainActivity clubFromSearch(String key, String name) throws Exception {
        // This takes the same way to the search as search() does.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_find).performClick();
        home.getSupportFragmentManager().findFragmentByTag("HomeHelpFragment").getView().findViewById(R.id.btn_search).performClick();
        SearchClubActivity found = clubs(Robolectric.buildActivity(SearchNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get(), key, name);
        // The club row is looked up again on the results page found by clubs, then tapped to open
        // the club.
        row(found.findViewById(R.id.search_viewPager), R.id.user, name).performClick();
        return club(shadowOf(found).getNextStartedActivity(), name);
    }

    /** The search's clubs page, the key typed in, then the results once the club of the name shows. */
    private static SearchClubActivity clubs(SearchNewActivity search, String key, String name) throws Exception {
        // Picking the clubs tab first makes the search open SearchClubActivity instead of the
        // users page.
        tap(search.findViewById(R.id.bar_container), "俱乐部");
        ((EditText) search.findViewById(R.id.search_content)).setText(key);
        search.findViewById(R.id.search).performClick();
        final SearchClubActivity found = Robolectric.buildActivity(SearchClubActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        // Returns only once a row with the club's name is on the results page.
        waitFor(() -> row(found.findViewById(R.id.search_viewPager), R.id.user, name) != null);
        return found;
    }

    private static BangMainActivity club(Intent open, String name) throws Exception {
        // The club page built from the intent that its opener started.
        final BangMainActivity club = Robolectric.buildActivity(BangMainActivity.class, open).setup().get();
        // Waits until the page shows the name, which means its detail load has come back.
        waitFor(() -> texts(club.getWindow().getDecorView()).contains(name));
        return club;
    }

    /** A new account with the nick that founds a club of the name: {id, token, club id}. */
    private static String[] founder(String mobile, String nick, String club) throws Exception {
        // The club id is added to the account's id and token, and tests pass it on as gid through
        // founder[2].
        String[] as = account(mobile);
        post(as, "/user/setnickname", "n", nick);
        // The logo and cover point at the replacement server, so loading those images stays on the
        // local host.
        String gid = post(as, "/group/create", "name", club, "desc", "新开的帮", "pb", "每周烤一次", "logo", host() + "/img/avatar.png",
                "bg", host() + "/img/cover.png", "tags", "").getJSONObject("result").getString("id");
        return new String[]{as[0], as[1], gid};
    }

    /** A new account with the nick that joins the founder's club, let in by the founder. */
    private static String[] member(String mobile, String nick, String[] founder) throws Exception {
        String[] as = account(mobile);
        post(as, "/user/setnickname", "n", nick);
        // The join ask is followed by the founder's approval with jid set to the asker's user id.
        // The result holds only id and token, with no club id.
        post(as, "/group/join", "gid", founder[2], "reason", "");
        post(founder, "/group/joinpass", "jid", as[0]);
        return as;
    }

    /** The child of the list whose texts hold the text. */
    private static View child(View list, String text) {
        // Only the list's current children are searched, so the row must already be laid out. When
        // none holds the text, this fails with an AssertionError naming it, such as "no row with
        // 小司康".
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++)
            if (texts(((ViewGroup) list).getChildAt(i)).contains(text)) return ((ViewGroup) list).getChildAt(i);
        throw new AssertionError("no row with " + text);
    }
}

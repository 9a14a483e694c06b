/*
 * Tests for the social feed, post details, help questions, topics and collections, driven through
 * real screens under Robolectric and checked against the server's JSON answers. Before each test
 * one account is made the app's current user and a second one posts content through the endpoints,
 * so the screens only have to show and act on it. The static helpers at the bottom share the work:
 * scrolled lays lists out tall so off-screen rows exist, row finds the first visible view by id
 * and text, tap clicks the nearest clickable ancestor of a text, and list finds the first visible
 * pull-to-refresh list. Several tests use HomeActivity's static help_view, typeWidget and
 * uploadReplay views, so they depend on the home screen having been built first.
 */
package com.ixtanix.together.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.ixtanix.together.App;
import com.ixtanix.together.JobTest;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.new_ui.FoodEvaluationActivity;
import com.ixtanix.together.new_ui.HomeFeedTotalActivity;
import com.ixtanix.together.new_ui.SelectBaseHelpActivity;
import com.ixtanix.together.new_ui.ShootingPointActivity;
import com.ixtanix.together.new_ui.TopicActivity;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.FeedHelpDetailActivity;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.ReportFeedActivity;
import com.ixtanix.together.ui.UploadFeedActivity;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.together.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The social feed, a post's detail, help questions, topics and collections. */
public class FeedJobsTest extends JobTest {
    /** The app's user (a new account) and the seed's club creator, "烘焙小助手". */
    private String[] me, other;

    /**
     * Runs before each test: me becomes the app's user through use, while other is only used to
     * post through the endpoints. Element 0 of each array is compared with user ids from the
     * server.
     */
    @Before
    public void signIn() throws Exception {
        me = account("13912340013");
        other = account("13800000002");
        use(me);
    }

    @Test
    public void communityFeedLikesAPost() throws Exception {
        // The post goes in as the other user, so the like acts on someone else's post.
        String fid = post(other, "/feed/publishfeed", "content", "周末烤了一炉司康", "imgs", "[]").getJSONObject("result").getString("id");
        final HomeActivity home = community("周末烤了一炉司康");
        View row = row(home.findViewById(R.id.fragment_container), R.id.feed_widget, "周末烤了一炉司康");
        row.findViewById(R.id.icon_feed_heart).performClick();
        // The row is looked up again after layout because the list redraws it; the newlines around
        // 1 keep the check from matching a 1 inside other text such as 10.
        waitFor(() -> texts(row(scrolled(home.findViewById(R.id.fragment_container)), R.id.feed_widget, "周末烤了一炉司康")).contains("\n1\n"));
        // The server keeps the like count as the string "1" and is_zan as 1 for this viewer.
        JSONObject detail = post(me, "/feed/detail", "fid", fid).getJSONObject("result");
        assertEquals("1", detail.getString("lCount"));
        assertEquals(1, detail.getInt("is_zan"));
    }

    @Test
    public void theCommunityFeedLeftWhileReloadingDropsTheFailure() throws Exception {
        post(other, "/feed/publishfeed", "content", "离开前的动态", "imgs", "[]");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.bar_group).performClick();
        // Waiting for the row makes sure the first load is done before leaveWhileReloading starts
        // a reload.
        waitFor(() -> row(scrolled(home.get().findViewById(R.id.fragment_container)), R.id.feed_widget, "离开前的动态") != null);
        leaveWhileReloading(home, list(home.get().findViewById(R.id.fragment_container))); // no crash once the failure comes back
    }

    @Test
    public void theCommunityFeedOnADayWithoutBannersShowsItsPosts() throws Exception {
        post(other, "/feed/publishfeed", "content", "没有横幅的一天", "imgs", "[]");
        // answering takes the feed path, a rewrite of the answer's text and the steps to run; the
        // rewrite parses the JSON and replaces result.hd.tb with an empty array, and community
        // must still find the post.
        answering("/feed/feeds", answer -> {
            JSONObject a = new JSONObject(answer);
            a.getJSONObject("result").getJSONObject("hd").put("tb", new JSONArray()); // no banners today
            return a.toString();
        }, () -> community("没有横幅的一天"));
    }

    @Test
    public void postDetailFromTheFeedTakesAReply() throws Exception {
        String fid = post(other, "/feed/publishfeed", "content", "第一次做可颂", "imgs", "[]").getJSONObject("result").getString("id");
        final HomeActivity home = community("第一次做可颂");
        row(home.findViewById(R.id.fragment_container), R.id.feed_widget, "第一次做可颂").findViewById(R.id.feed_main).performClick();
        // Kept so the detail can be built from it and its result later delivered back to the home
        // screen for this same request.
        Intent open = shadowOf(home).getNextStartedActivity();
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.feed)).contains("第一次做可颂"));

        View box = detail.findViewById(R.id.upload);
        ((EditText) box.findViewById(R.id.content)).setText("层次好分明");
        box.findViewById(R.id.upload).performClick();
        // The reply is waited for in the reply area, because sending is asynchronous.
        waitFor(() -> texts(detail.findViewById(R.id.replay_container)).contains("层次好分明"));
        // The first reply stored by the server must carry the typed text.
        assertEquals("层次好分明", post(me, "/feed/detail", "fid", fid).getJSONObject("result").getJSONArray("r").getJSONObject(0).getString("c"));

        // Back is pressed through onKeyDown so the detail sets its result as it does for a real
        // back press.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Hands the detail's result code and intent to the home as Android would, which is what
        // updates the row's comment count.
        shadowOf(home).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> ((TextView) row(scrolled(home.findViewById(R.id.fragment_container)), R.id.feed_widget, "第一次做可颂")
                .findViewById(R.id.feed_comment)).getText().toString().equals("1"));
    }

    @Test
    public void aReplyWithoutTextIsNotSent() throws Exception {
        String fid = post(other, "/feed/publishfeed", "content", "戚风回缩了", "imgs", "[]").getJSONObject("result").getString("id");
        final FeedDetailActivity detail = detail(fid, 0, "戚风回缩了");
        View box = detail.findViewById(R.id.upload);
        ((EditText) box.findViewById(R.id.content)).setText("   ");
        box.findViewById(R.id.upload).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog()); // no progress: nothing went out
        // The server must hold no reply for the post.
        assertEquals(0, post(me, "/feed/detail", "fid", fid).getJSONObject("result").getJSONArray("r").length());
        // and the server takes none either
        JSONObject answer = post(me, "/feed/replymessage", "fid", fid, "rid", "", "msg", "");
        assertEquals("1", answer.getString("errcode"));
        assertEquals("请输入回复内容", answer.getString("msg"));
    }

    @Test
    public void anotherUsersPostIsReportedNotDeleted() throws Exception {
        String fid = post(other, "/feed/publishfeed", "content", "烤箱温度不准", "imgs", "[]").getJSONObject("result").getString("id");
        final FeedDetailActivity detail = detail(fid, 0, "烤箱温度不准");
        detail.findViewById(R.id.showInfo).performClick();
        View menu = shadowOf(App.app).getLatestPopupWindow().getContentView();
        // The delete entry is hidden for another user's post; the report entry below is the one
        // offered.
        assertEquals(View.GONE, menu.findViewById(R.id.lay_delete).getVisibility());
        menu.findViewById(R.id.lay_jubao).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        ReportFeedActivity screen = Robolectric.buildActivity(ReportFeedActivity.class, report).setup().get();
        // Confirming with an empty reason only shows the empty-content toast and keeps the screen
        // open.
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.purpose)).setText("广告");
        shadowOf(screen).clickMenuItem(R.id.action_confirm);
        assertEquals("已举报", ShadowToast.getTextOfLatestToast());
        // With a reason, the report is taken, the toast reads reported and the screen finishes.
        assertTrue(screen.isFinishing());
        // nor does the server delete it for someone else
        JSONObject answer = post(me, "/feed/delete", "fid", fid);
        assertEquals("只能删除自己的内容", answer.getString("msg"));
        assertEquals("烤箱温度不准", post(me, "/feed/detail", "fid", fid).getJSONObject("result").getString("c"));
    }

    @Test
    public void myOwnPostIsDeletedAndLeavesTheFeed() throws Exception {
        post(me, "/feed/publishfeed", "content", "发错了", "imgs", "[]");
        final HomeActivity home = community("发错了");
        row(home.findViewById(R.id.fragment_container), R.id.feed_widget, "发错了").findViewById(R.id.feed_main).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.feed)).contains("发错了"));
        detail.findViewById(R.id.showInfo).performClick();
        View menu = shadowOf(App.app).getLatestPopupWindow().getContentView();
        // On one's own post the report entry is hidden and delete is offered instead.
        assertEquals(View.GONE, menu.findViewById(R.id.lay_jubao).getVisibility());
        menu.findViewById(R.id.lay_delete).performClick();
        waitFor(detail::isFinishing);
        // The detail finishes with result code 2, which the next line passes on to the home as the
        // system would.
        assertEquals(2, shadowOf(detail).getResultCode());
        shadowOf(home).receiveResult(open, 2, shadowOf(detail).getResultIntent());
        // Runs the main looper's pending work so the home has acted on the result before the row
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, row(scrolled(home.findViewById(R.id.fragment_container)), R.id.feed_widget, "发错了"));
        // My type 0 feeds hold none once the post is deleted.
        assertEquals(0, post(me, "/user/myfeeds", "uid", me[0], "type", "0").getJSONObject("result").getJSONArray("fs").length());
    }

    @Test
    public void postDetailSharesItsPictureToWeChat() throws Exception {
        // The post carries one image hosted by the test server, which is what the share sends.
        String fid = post(other, "/feed/publishfeed", "content", "裱花练习", "imgs", "[{\"i\":\"" + host() + "/img/pic.png\"}]")
                .getJSONObject("result").getString("id");
        final FeedDetailActivity detail = detail(fid, 0, "裱花练习");
        assertTrue(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share) != null);
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share dialog names the post's author, prefixed with "@".
        assertEquals("@烘焙小助手", ((TextView) share.findViewById(R.id.name)).getText().toString());
        share.findViewById(R.id.share_wx).performClick();
        final Intent[] wechat = new Intent[1];
        // Kept in a one-element array because a lambda cannot assign a local; waits until the
        // share starts an activity on the app context.
        waitFor(() -> (wechat[0] = shadowOf(App.app).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), wechat[0].getComponent().getClassName());
        // The transaction extra handed to the entry activity must start with img.
        assertTrue(wechat[0].getStringExtra("wx_resp_transaction").startsWith("img"));
    }

    /** The home screen's help tab, opened as a user does. */
    private static View helpTab(HomeActivity home) {
        // The find tab holds the help list; when the static help_view shows, it is tapped as well
        // before the fragment is looked up by its tag.
        home.findViewById(R.id.bar_find).performClick();
        if (HomeActivity.help_view.getVisibility() == View.VISIBLE) HomeActivity.help_view.performClick();
        return home.getSupportFragmentManager().findFragmentByTag("HomeHelpFragment").getView();
    }

    @Test
    public void helpQuestionsFilterByCategoryAndTakeAnInlineReply() throws Exception {
        // Two questions in categories 1 and 2, so the filter can drop one and keep the other.
        post(other, "/feed/publishhelp", "content", "面包总是发不起来", "imgs", "[]", "fd", "1");
        String fid = post(other, "/feed/publishhelp", "content", "蛋糕裂了怎么办", "imgs", "[]", "fd", "2").getJSONObject("result").getString("id");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View help = helpTab(home);
        // scrolled runs first in this condition, so the second check already sees the rows laid
        // out.
        waitFor(() -> texts(scrolled(help)).contains("面包总是发不起来") && texts(help).contains("蛋糕裂了怎么办"));

        help.findViewById(R.id.img_show_pop).performClick();
        ((AbstractWheel) HomeActivity.typeWidget.findViewById(R.id.wheel_types)).setCurrentItem(2);
        HomeActivity.typeWidget.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> !texts(scrolled(help)).contains("面包总是发不起来") && texts(help).contains("蛋糕裂了怎么办"));
        assertEquals("蛋糕", ((TextView) help.findViewById(R.id.img_show_pop)).getText().toString());

        // The row's action button opens a popup whose reply entry shows the home's inline reply
        // box instead of a new screen.
        row(scrolled(help), R.id.feed_widget, "蛋糕裂了怎么办").findViewById(R.id.action).performClick();
        shadowOf(App.app).getLatestPopupWindow().getContentView().findViewById(R.id.replay).performClick();
        assertEquals(View.VISIBLE, home.uploadReplay.getVisibility());
        ((EditText) home.uploadReplay.findViewById(R.id.content)).setText("烤温调低10度");
        home.uploadReplay.findViewById(R.id.upload).performClick();
        // The reply shows inside the question's own row and is stored as the question's first
        // reply.
        waitFor(() -> texts(row(scrolled(help), R.id.feed_widget, "蛋糕裂了怎么办")).contains("烤温调低10度"));
        assertEquals("烤温调低10度", post(me, "/feed/helpdetail", "fid", fid).getJSONObject("result").getJSONArray("r").getJSONObject(0).getString("c"));
    }

    @Test
    public void aReplyTappedInTheHelpListIsAnsweredInline() throws Exception {
        String fid = post(other, "/feed/publishhelp", "content", "淡奶油打不发", "imgs", "[]", "fd", "1").getJSONObject("result").getString("id");
        // The other user answers first, so there is a reply in the row to tap.
        post(other, "/feed/replyhelp", "fid", fid, "rid", "", "msg", "奶油要先冷藏");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View help = helpTab(home);
        waitFor(() -> row(scrolled(help), R.id.feed_widget, "奶油要先冷藏") != null);

        ((ViewGroup) row(help, R.id.feed_widget, "奶油要先冷藏").findViewById(R.id.replay_container)).getChildAt(0).performClick();
        // No new screen starts; the inline box opens instead.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, home.uploadReplay.getVisibility());
        ((EditText) home.uploadReplay.findViewById(R.id.content)).setText("谢谢，我试试");
        home.uploadReplay.findViewById(R.id.upload).performClick();
        // Polls until the server holds my reply among the question's replies.
        waitFor(() -> post(me, "/feed/helpdetail", "fid", fid).getJSONObject("result").getJSONArray("r").toString().contains("谢谢，我试试"));
        org.json.JSONArray answers = post(me, "/feed/helpdetail", "fid", fid).getJSONObject("result").getJSONArray("r");
        // The two replies come back in no fixed order, so mine is the one whose text matches, else
        // the other one.
        JSONObject answer = answers.getJSONObject(answers.getJSONObject(0).getString("c").equals("谢谢，我试试") ? 0 : 1);
        // My reply points back, through r, to the other user whose reply was tapped.
        assertEquals(other[0], answer.getJSONObject("r").getString("id"));
    }

    @Test
    public void aHelpQuestionLikedOnceIsUnlikedByTheSecondTap() throws Exception {
        String fid = post(other, "/feed/publishhelp", "content", "酵母要放多少", "imgs", "[]", "fd", "1").getJSONObject("result").getString("id");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View help = helpTab(home);
        waitFor(() -> texts(scrolled(help)).contains("酵母要放多少"));

        row(scrolled(help), R.id.feed_widget, "酵母要放多少").findViewById(R.id.action).performClick();
        View popup = shadowOf(App.app).getLatestPopupWindow().getContentView();
        // Before any like, the popup offers the like word.
        assertEquals("赞", ((TextView) popup.findViewById(R.id.tv_iszan)).getText().toString());
        popup.findViewById(R.id.praise).performClick();
        waitFor(() -> post(me, "/feed/helpdetail", "fid", fid).getJSONObject("result").getInt("is_zan") == 1);

        // Each try reopens the popup, since the label is only read when it opens and the list may
        // still be redrawing after the server answers; done once it offers the cancel word.
        waitFor(() -> {
            row(scrolled(help), R.id.feed_widget, "酵母要放多少").findViewById(R.id.action).performClick();
            return "取消".equals(((TextView) shadowOf(App.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_iszan)).getText().toString());
        });
        shadowOf(App.app).getLatestPopupWindow().getContentView().findViewById(R.id.praise).performClick();
        // A second tap on praise takes the like back, so is_zan returns to 0.
        waitFor(() -> post(me, "/feed/helpdetail", "fid", fid).getJSONObject("result").getInt("is_zan") == 0);
    }

    @Test
    public void theAskerChoosesTheBestAnswer() throws Exception {
        String fid = post(me, "/feed/publishhelp", "content", "吐司为什么塌腰", "imgs", "[]", "fd", "1").getJSONObject("result").getString("id");
        post(other, "/feed/replyhelp", "fid", fid, "rid", "", "msg", "可能是发酵过度");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_find).performClick();
        // The help fragment is reached by its tag without tapping help_view first.
        final View help = home.getSupportFragmentManager().findFragmentByTag("HomeHelpFragment").getView();
        waitFor(() -> row(scrolled(help), R.id.feed_widget, "吐司为什么塌腰") != null);
        row(help, R.id.feed_widget, "吐司为什么塌腰").findViewById(R.id.feed_main).performClick();
        final FeedHelpDetailActivity detail = Robolectric.buildActivity(FeedHelpDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.feed)).contains("可能是发酵过度"));

        detail.findViewById(R.id.img_best).performClick();
        SelectBaseHelpActivity choose = Robolectric.buildActivity(SelectBaseHelpActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView answers = (ListView) choose.findViewById(R.id.lv_help);
        // Makes the ListView create item views from its adapter, which Robolectric does not do by
        // itself without a layout pass.
        shadowOf(answers).populateItems();
        assertTrue(texts(answers).contains("可能是发酵过度"));
        shadowOf(answers).performItemClick(0);
        shadowOf(choose).clickMenuItem(R.id.action_save);
        waitFor(choose::isFinishing);
        // Saving the choice finishes the chooser with the accepted toast; the server then has
        // solve 1 and the chosen reply as best.
        assertEquals("已采纳", ShadowToast.getTextOfLatestToast());
        JSONObject solved = post(me, "/feed/helpdetail", "fid", fid).getJSONObject("result");
        assertEquals(1, solved.getInt("solve"));
        assertEquals("可能是发酵过度", solved.getJSONObject("best").getString("c"));
    }

    @Test
    public void onlyTheAskerChoosesAndMustPickOne() throws Exception {
        String fid = post(other, "/feed/publishhelp", "content", "马卡龙没有裙边", "imgs", "[]", "fd", "4").getJSONObject("result").getString("id");
        String cid = post(me, "/feed/replyhelp", "fid", fid, "rid", "", "msg", "蛋白要老一点").getJSONObject("result").getString("id");
        assertEquals(View.GONE, helpDetail(fid, "蛋白要老一点").findViewById(R.id.img_best).getVisibility());
        assertEquals("只有提问者可以采纳", post(me, "/feed/helpsetbest", "fid", fid, "cid", cid).getString("msg"));

        // Switches the app to the asker, who sees the button.
        use(other);
        FeedHelpDetailActivity detail = helpDetail(fid, "蛋白要老一点");
        detail.findViewById(R.id.img_best).performClick();
        SelectBaseHelpActivity choose = Robolectric.buildActivity(SelectBaseHelpActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Saving with nothing picked only shows the pick-one toast, and the question stays
        // unsolved.
        shadowOf(choose).clickMenuItem(R.id.action_save);
        assertEquals("请选择最佳答案", ShadowToast.getTextOfLatestToast());
        assertEquals(0, post(other, "/feed/helpdetail", "fid", fid).getJSONObject("result").getInt("solve"));
    }

    @Test
    public void aTopicFromTheHelpTagsTakesAPost() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bar_find).performClick();
        final View help = home.getSupportFragmentManager().findFragmentByTag("HomeHelpFragment").getView();
        // The help list shows topic tags as "#name#" rows, which start a link intent when tapped.
        waitFor(() -> row(scrolled(help), R.id.tag_name, "#我的第一个戚风#") != null);
        row(help, R.id.tag_name, "#我的第一个戚风#").performClick();
        Intent link = shadowOf(App.app).getNextStartedActivity();
        // The link is resolved through the package manager, so it only passes when an intent
        // filter maps it to the topic screen.
        assertEquals(TopicActivity.class.getName(), App.app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        final TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, link).setup().get();
        waitFor(() -> texts(topic.findViewById(R.id.list)).contains("晒出你的第一个戚风蛋糕"));
        // A topic with no posts yet shows a discussion count of 0.
        assertTrue(texts(topic.findViewById(R.id.list)).contains("讨论：0"));

        topic.findViewById(R.id.topic_edit).performClick();
        Intent write = shadowOf(topic).getNextStartedActivity();
        final UploadFeedActivity upload = Robolectric.buildActivity(UploadFeedActivity.class, write).setup().get();
        ((EditText) upload.findViewById(R.id.content)).setText("六寸戚风一次成功");
        upload.findViewById(R.id.publish).performClick();
        waitFor(upload::isFinishing);
        // The upload's result code goes back to the topic, which then shows the new post and a
        // count of 1.
        shadowOf(topic).receiveResult(write, shadowOf(upload).getResultCode(), null);
        waitFor(() -> texts(topic.findViewById(R.id.list)).contains("六寸戚风一次成功") && texts(topic.findViewById(R.id.list)).contains("讨论：1"));
    }

    @Test
    public void anEndedTopicTakesNoPost() throws Exception {
        // The link carries an expiry time in the past, so the topic counts as ended.
        final TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("together://a/topic?id=1&expire=2020-01-01%2000:00:00"))).setup().get();
        waitFor(() -> texts(topic.findViewById(R.id.list)).contains("晒出你的第一个戚风蛋糕"));
        topic.findViewById(R.id.topic_edit).performClick();
        // Tapping write only shows the ended toast and starts nothing.
        assertEquals("谢谢支持，本次话题活动已经结束咯~", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(topic).getNextStartedActivity());
    }

    @Test
    public void aCollectionFromTheChosenTabListsItsFeedsToLike() throws Exception {
        String fid = post(other, "/feed/publishfeed", "content", "今日份的肉桂卷", "imgs", "[]").getJSONObject("result").getString("id");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home's chosen-posts entry is tapped as a user would; it starts the collection on the
        // app context.
        waitFor(() -> texts(scrolled(home.findViewById(R.id.fragment_container))).contains("精选动态"));
        tap(home.findViewById(R.id.fragment_container), "精选动态");
        Intent link = shadowOf(App.app).getNextStartedActivity();
        final HomeFeedTotalActivity total = Robolectric.buildActivity(HomeFeedTotalActivity.class, link).setup().get();
        waitFor(() -> row(scrolled(total.findViewById(R.id.fragment_container)), R.id.feed_widget, "今日份的肉桂卷") != null);
        row(total.findViewById(R.id.fragment_container), R.id.feed_widget, "今日份的肉桂卷").findViewById(R.id.icon_feed_heart).performClick();
        // The heart count under the row becomes 1, and the server records the like for me.
        waitFor(() -> ((TextView) row(scrolled(total.findViewById(R.id.fragment_container)), R.id.feed_widget, "今日份的肉桂卷")
                .findViewById(R.id.feed_heart)).getText().toString().equals("1"));
        assertEquals(1, post(me, "/feed/detail", "fid", fid).getJSONObject("result").getInt("is_zan"));
    }

    @Test
    public void aCollectionLikedUnlikedAndLikedAgainListsMeOnceAmongTheLikers() throws Exception {
        post(other, "/feed/publishfeed", "content", "抹茶玛德琳", "imgs", "[]");
        final View list = collection("抹茶玛德琳").get().findViewById(R.id.fragment_container);
        // Three taps, each waited on until the count reads 1, then 0, then 1 again, so no tap
        // starts before the last one has settled.
        for (String count : new String[]{"1", "0", "1"}) {
            row(scrolled(list), R.id.feed_widget, "抹茶玛德琳").findViewById(R.id.icon_feed_heart).performClick();
            waitFor(() -> ((TextView) row(scrolled(list), R.id.feed_widget, "抹茶玛德琳").findViewById(R.id.feed_heart)).getText().toString().equals(count));
        }
        // Every adapter item for this post must list exactly one liker, so liking again does not
        // add me twice.
        android.widget.Adapter rows = list(list).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof FeedDetailBean && "抹茶玛德琳".equals(((FeedDetailBean) rows.getItem(i)).c))
                assertEquals(1, ((FeedDetailBean) rows.getItem(i)).fs.size());
        }
    }

    @Test
    public void aCollectionLeftWhileReloadingDropsTheFailure() throws Exception {
        post(other, "/feed/publishfeed", "content", "焦糖布丁", "imgs", "[]");
        ActivityController<HomeFeedTotalActivity> total = collection("焦糖布丁");
        leaveWhileReloading(total, list(total.get().findViewById(R.id.fragment_container))); // no crash once the failure comes back
    }

    @Test
    public void theToolsRowOpensThePhotoSkillsAndTheIngredientTest() throws Exception {
        String fid = post(other, "/feed/publishhelp", "content", "面包怎么拍才好看", "imgs", "[]", "fd", "1").getJSONObject("result").getString("id");
        // The question is placed through /building/set, after which the photo skills page is
        // expected to list it.
        post(other, "/building/set", "type", "1", "object_id", fid, "level", "1");
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> texts(scrolled(home.findViewById(R.id.fragment_container))).contains("拍照技巧"));
        // The tools row entry starts the skills screen from the home, which is built from that
        // intent.
        tap(home.findViewById(R.id.fragment_container), "拍照技巧");
        final ShootingPointActivity skills = Robolectric.buildActivity(ShootingPointActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(scrolled(skills.findViewById(R.id.fragment_container))).contains("侧逆光更显面包的组织")
                && texts(skills.findViewById(R.id.fragment_container)).contains("面包怎么拍才好看"));

        // The home is laid out again before this tap because the tools row may have been redrawn.
        tap(scrolled(home.findViewById(R.id.fragment_container)), "食材测评");
        final FoodEvaluationActivity test = Robolectric.buildActivity(FoodEvaluationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The ingredient test page must show its flour figure and the flour's name.
        waitFor(() -> texts(scrolled(test.getWindow().getDecorView())).contains("12% 以上，适合做面包"));
        assertTrue(texts(test.getWindow().getDecorView()).contains("高筋面粉"));
    }

    @Test
    public void thePhotoSkillsPageKeepsOneListWhenTheScreenTurns() throws Exception {
        org.robolectric.android.controller.ActivityController<ShootingPointActivity> skills = Robolectric.buildActivity(ShootingPointActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("together://a/photoskill?id=1&title=拍照技巧"))).setup();
        // Rebuilds the activity as a screen turn does; a fragment added again on each create would
        // leave two in the container.
        skills.recreate();
        int lists = 0;
        for (android.support.v4.app.Fragment f : skills.get().getSupportFragmentManager().getFragments()) {
            // Counts only fragments placed in the list's container; exactly 1 is expected.
            if (f.getId() == R.id.fragment_container) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void thePhotoSkillsPageLeftWhileReloadingDropsTheFailure() throws Exception {
        ActivityController<ShootingPointActivity> skills = Robolectric.buildActivity(ShootingPointActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("together://a/photoskill?id=1&title=拍照技巧"))).setup();
        // The skills page is opened straight from its link, and its list is handed over for the
        // reload.
        leaveWhileReloading(skills, list(skills.get().findViewById(R.id.fragment_container))); // no crash once the failure comes back
    }

    /** The collection of posts from the chosen tab, opened as a user does, once the post with the text shows. */
    private ActivityController<HomeFeedTotalActivity> collection(String text) throws Exception {
        // Follows the same path as a user: home, the chosen-posts entry, then the collection built
        // from the started intent.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> texts(scrolled(home.findViewById(R.id.fragment_container))).contains("精选动态"));
        tap(home.findViewById(R.id.fragment_container), "精选动态");
        ActivityController<HomeFeedTotalActivity> total = Robolectric.buildActivity(HomeFeedTotalActivity.class, shadowOf(App.app).getNextStartedActivity()).setup();
        waitFor(() -> row(scrolled(total.get().findViewById(R.id.fragment_container)), R.id.feed_widget, text) != null);
        // The controller is returned instead of the activity so callers can drive its lifecycle.
        return total;
    }


    /** The first shown pull-to-refresh list under root. */
    static PullToRefreshListView list(View root) {
        // Hidden or gone views are skipped with their children, so only a list the user can see is
        // returned.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof PullToRefreshListView) return (PullToRefreshListView) root;
        // Depth first, children in order; returns null when no visible pull-to-refresh list
        // exists.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            PullToRefreshListView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The view, with every list in it laid out whole, as a user scrolling through sees it. */
    static View scrolled(View root) {
        // Lists with zero width have not been laid out yet, so they are left alone.
        if (root instanceof AbsListView && root.getWidth() > 0) {
            // An exact 20000 pixel height makes the list create rows for every item that fits in
            // that height, not just the visible screenful; for example a 1080 wide list is
            // measured as 1080 by 20000.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            // The list is not descended into; its rows come from this layout.
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getTop() + 20000);
        } else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) scrolled(((ViewGroup) root).getChildAt(i));
        // Returns the root so calls can be chained into row and texts.
        return root;
    }

    /** Clicks the nearest clickable view that holds the text. */
    static void tap(View root, String text) {
        // NO_ID makes row look for a TextView whose text equals the text exactly.
        View v = row(root, View.NO_ID, text);
        // Walks up from the text through its parents, so a label inside a clickable row clicks the
        // row; the first view with a click listener is clicked.
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.hasOnClickListeners()) {
                at.performClick();
                return;
            }
        }
        // Reached when the text is not shown, or when no view on its path up has a click listener.
        throw new AssertionError("nothing to tap for " + text);
    }

    private FeedHelpDetailActivity helpDetail(String fid, String text) throws Exception {
        // Opens the help detail with feed_type 1 and waits until the given text shows in the post
        // area.
        final FeedHelpDetailActivity detail = Robolectric.buildActivity(FeedHelpDetailActivity.class,
                new Intent(App.app, FeedHelpDetailActivity.class).putExtra("feed_id", fid).putExtra("feed_type", 1)).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.feed)).contains(text));
        return detail;
    }

    /** The detail of the post (feed_type type) once its text shows. */
    private FeedDetailActivity detail(String fid, int type, String text) throws Exception {
        // Both extras are read by the detail screen; the wait makes sure the post has loaded
        // before the caller acts.
        final FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class,
                new Intent(App.app, FeedDetailActivity.class).putExtra("feed_id", fid).putExtra("feed_type", type)).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.feed)).contains(text));
        return detail;
    }

    /** Home, signed in, on the community tab once the post with the text shows. */
    private HomeActivity community(String text) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The group tab switches the home to the community list before the search.
        home.findViewById(R.id.bar_group).performClick();
        waitFor(() -> row(scrolled(home.findViewById(R.id.fragment_container)), R.id.feed_widget, text) != null);
        return home;
    }

    /** The first shown view with the id under root whose texts hold the text; with NO_ID, the TextView showing just the text. */
    static View row(View root, int id, String text) {
        // Hidden or gone views never match, nor does anything under them.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The view is checked before its children, so an outer row with the id wins over any inner
        // match.
        if (id == View.NO_ID ? root instanceof TextView && ((TextView) root).getText().toString().equals(text)
                : root.getId() == id && texts(root).contains(text)) return root;
        // Depth first over children in order; returns null when nothing matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

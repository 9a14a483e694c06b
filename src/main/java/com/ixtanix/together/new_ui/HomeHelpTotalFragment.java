/*
 * Shows a paged, pull-to-refresh list of help feed items inside a segment control and lets a
 * logged-in user praise or unpraise them. initUI builds one FeedListView page; its getData asks
 * the server for PAGE_SIZE items from startPosition, filtered by the "no" argument, appends them
 * to rs, and convertData turns rs into the parallel itemType and itemData lists that the adapter
 * reads. Network callbacks are posted to the shared handler and do nothing once the fragment is
 * detached. Praise changes edit the FeedDetailBean in place (fs and is_zan) and then reload every
 * page. EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.ixtanix.together.new_ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.HelpTotalBean;
import com.ixtanix.together.bean.PointBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.UploadFeedActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.eventbus.LoginInEvent;
import com.ixtanix.together.util.eventbus.LoginOutEvent;
import com.ixtanix.together.widget.FeedHelpWidget;
import com.ixtanix.together.widget.PointTopWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.SnsPopupWindow;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeHelpTotalFragment extends BaseFragment {

    /**
     * Pages handed to the segment control; other code casts each element to FeedListView, so only
     * FeedListView instances may be added.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
    /**
     * Items requested per page; a response with fewer items than this is treated as the last page.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Bound to the looper of the thread that creates the fragment; all request callbacks post
     * here. removeCallbacksAndMessages(null) on it, called from any page, drops every pending
     * callback, including the praise ones.
     */
    private Handler handler = new Handler();
    /**
     * In-flight praise request; starting a new one cancels the old one first.
     */
    private Protocol praiseProtocol;
    private Protocol unPraiseProtocol;
    /**
     * Filter value sent with every list request; the default "1" is replaced from the arguments in
     * onCreateView.
     */
    private String no = "1";
    /**
     * Created lazily by showPopview on first use.
     */
    private SnsPopupWindow popGroup;
    private View rootView;
    /**
     * Holds the response of the most recent reset load.
     */
    private HelpTotalBean pointBean = new HelpTotalBean();

    private final String TAG = HomeHelpTotalFragment.class.getSimpleName();

    /**
     * View type values stored in itemType; getView renders only TYPE_DATA rows.
     */
    public final int TYPE_CATEGORY = 1;
    public final int TYPE_DATA = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the login and logout handlers below to receive events.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_powerpoint, null);
        // Requires arguments set through newInstance; without them getArguments() returns null and
        // this throws.
        no = getArguments().getString("no");
        // Runs after no is read, because the page loads pass no to the server.
        initUI(rootView);
        return rootView;
    }

    @Override
    public void showFragment() {

    }

    /**
     * Keeping no in the arguments lets Android restore it when it re-creates the fragment, and
     * onCreateView reads it back.
     */
    public static HomeHelpTotalFragment newInstance(Context context, String no) {
        HomeHelpTotalFragment home_DT = new HomeHelpTotalFragment();
        Bundle b = new Bundle();
        b.putString("no", no);
        home_DT.setArguments(b);
        return home_DT;
    }

    /**
     * 登录事件
     */
    @Subscribe
    public void onEventMainThread(LoginInEvent event) {
        // After login the first page reloads from offset zero; a failed cast or lookup is logged,
        // not thrown.
        try {
            if (!((BaseActivity) getActivity()).isDestroy)
                ((FeedListView) views.get(0)).getData(true,no);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * 登出事件
     */
    @Subscribe
    public void onEventMainThread(LoginOutEvent event) {
        // A failed cast or lookup is logged, not thrown.
        try {
            if (!((BaseActivity) getActivity()).isDestroy)
                ((FeedListView) views.get(1)).onLoginOut();
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * Adds one page of type 1 and hands the list to the segment control before refresh, so the
     * control has its page when it draws.
     */
    private void initUI(View rootView) {
        SegmentControlWidget segmentControlWidget = (SegmentControlWidget) rootView.findViewById(R.id.segment_control);
        views.add(new FeedListView("求助圈", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 1));
        segmentControlWidget.addViews(views);
        segmentControlWidget.refresh();
        segmentControlWidget.setOnTabClickListener(new SegmentControlWidget.onTabClickListener() {
            @Override
            public boolean onTabClick(int position) {
                // A logged-out user clicking the tab at position 1 gets the login prompt, and the
                // click is reported as handled by returning true.
                if (position == 1 && !UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Ignores current and reloads every page from offset zero.
     */
    public void refreshView(int current) {
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).refresh();
        }
    }

    private void refreshReplay(final FeedDetailBean detailBean, final FeedDetailBean.ReplayBean bean) {
        // A logged-out user gets the login prompt instead of the keyboard.
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
        } else {
            TogetherCommon.showKeyboard(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initPopView() {
        popGroup = new SnsPopupWindow(getActivity());
        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
            @Override
            public void actionPraise(final FeedDetailBean detailBean) {
                if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                } else {
                    // is_zan == 1 means the current user has already praised, so the request
                    // undoes it; any other value sends a praise.
                    if (detailBean.is_zan == 1) {
                        unPraiseFeed(detailBean);
                    } else {
                        praiseFeed(detailBean);
                    }
                }
            }

            @Override
            public void actionComment(FeedDetailBean detailBean) {
                refreshReplay(detailBean, null);
            }
        });
    }

    private void showPopview(View loactionView, FeedDetailBean detailBean) {
        // The popup is built once and then reused for every row.
        if (popGroup == null) {
            initPopView();
        }
        popGroup.refreshPopupWindow(loactionView, detailBean);
    }

    private void unPraiseFeed(final FeedDetailBean detailBean) {
        TogetherCommon.showProgress(getActivity());
        // Cancels any earlier unpraise request so that a single one is in flight.
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.helpUnPraise(App.app, detailBean.id);
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI and bean updates once the fragment is detached.
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            int i;
                            // Removes every fs entry whose id matches the current user; i--
                            // re-checks the index that the next entry shifted into. Example: ids
                            // [A, me, me, B]: at i=1 one "me" is removed, i goes back to 0 and
                            // then up to 1, where the second "me" is removed, leaving [A, B].
                            for (i = 0; i < detailBean.fs.size(); i++) {
                                if (detailBean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId())) {
                                    detailBean.fs.remove(i);
                                    i--;
                                }
                            }
                            detailBean.is_zan = 0;
                            // Each page reloads from offset zero, so the list is fetched again
                            // from the server.
                            for (i = 0; i < views.size(); i++) {
                                ((FeedListView) views.get(i)).refresh();
                            }
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            // On failure the bean is left as it was and only a toast is shown.
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    private void praiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.helpPraise(App.app, bean.id);
        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Catches failures such as a null or non-BaseActivity host, which are only
                        // logged.
                        try {
                            if (!isDetached()) {
                                TogetherCommon.dimissProgres();
                                // Adds the current user to fs locally so the row shows the praise
                                // before the pages reload.
                                UserSimpleBean userSimpleBean = new UserSimpleBean();
                                userSimpleBean.n = UserInfoInstance.getInstance(App.app).getN();
                                userSimpleBean.id = UserInfoInstance.getInstance(App.app).getId();
                                bean.fs.add(userSimpleBean);
                                bean.is_zan = 1;
                                ((BaseActivity) getActivity()).getMissionCurrent(rootView.findViewById(R.id.root));
                                for (int i = 0; i < views.size(); i++) {
                                    ((FeedListView) views.get(i)).refresh();
                                }
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    public void showChoseDialog() {
        // Index 0 becomes feed_type 0 and index 1 becomes feed_type 1 for UploadFeedActivity.
        final String[] menuItem = {"发布到八卦圈", "发布到求助圈"};
        (new AlertDialog.Builder(getActivity())).setTitle("").setItems(menuItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    jumpToUploadFeed(0);
                } else if (which == 1) {
                    jumpToUploadFeed(1);
                }
            }
        }).show();
    }

    public void jumpToUploadFeed(int type) {
        Intent intent = new Intent(App.app, UploadFeedActivity.class);
        intent.putExtra("feed_type", type);
        startActivity(intent);
    }

    /**
     * One segment page that owns its list view, adapter, footer, auto-load listener and the list
     * request in flight. It uses the outer fragment's handler, no and popup.
     */
    public class FeedListView extends SegmentControlWidget.ViewPageModel {

        /**
         * Server offset of the next page: set to 0 on a reset load and raised by PAGE_SIZE after
         * each successful response.
         */
        public int startPosition = 0;
        public PullToRefreshListView listView;
        private Protocol protocol;
        /**
         * Every loaded item across pages; itemType and itemData hold one row per item at the same
         * position and are rebuilt from rs by convertData.
         */
        public ArrayList<FeedDetailBean> rs = new ArrayList<FeedDetailBean>();
        public ArrayList<Integer> itemType = new ArrayList<Integer>();
        public ArrayList<Object> itemData = new ArrayList<Object>();
        public BaseAdapter adapter;
        /**
         * Page type; initUI passes 1 for its only page.
         */
        public int type;
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;

        protected FeedListView(String title, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts from the first page.
                    startPosition = 0;
                    getData(true,no);
                }
            });
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return itemType.size();
                }

                @Override
                public int getItemViewType(int position) {
                    return itemType.get(position);
                }

                @Override
                public int getViewTypeCount() {
                    // Returns 3 so that the type values 1 and 2 stay below the count, since
                    // ListView expects view types from 0 to the count minus one.
                    return 3;
                }

                @Override
                public Object getItem(int position) {
                    return itemData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Only TYPE_DATA rows get a feed widget; any other type gets a new empty
                    // TextView on each call.
                    switch (getItemViewType(position)) {
                        case TYPE_DATA:
                            return getDataView(convertView, getItem(position));
                    }
                    return new TextView(App.app);
                }
            };
            // The footer shows progress, end-of-list or a no-data message below the rows.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            scrollListener = new AutoLoadListScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    // Any scroll state change closes an open praise or comment popup.
                    if (popGroup != null && popGroup.isShowing()) {
                        popGroup.hidePopupWindow();
                    }
                }

                @Override
                public void request() {
                    // Called by the auto-load listener to append the next page rather than reset.
                    getData(false,no);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            // Auto-loading stays off until a full page arrives and getData turns it back on.
            scrollListener.setFlag(false);
        }

        /**
         * Reuses the tagged holder when a recycled view is given; item must be a PointBean.
         */
        private View getBannerView(View convertView, Object item) {
            BannerViewHolder holder;
            if (convertView == null) {
                holder = new BannerViewHolder();
                convertView = View.inflate(App.app, R.layout.v_point_top, null);
                holder.topWidget = (PointTopWidget) convertView.findViewById(R.id.top_view);
                convertView.setTag(holder);
            } else {
                holder = (BannerViewHolder) convertView.getTag();
            }
            PointBean topBean = (PointBean) item;
            holder.topWidget.refreshView(topBean.title, topBean.content, topBean.cover);
            return convertView;
        }

        /**
         * Reuses the tagged holder for recycled views. The listeners are set again on every call
         * so that they capture the bean of the row now shown, not the one the view last displayed.
         */
        private View getDataView(View convertView, Object item) {
            DataViewHolder holder;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_help_item, null);
                holder.widget = (FeedHelpWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
            } else {
                holder = (DataViewHolder) convertView.getTag();
            }
            // An item that is not a FeedDetailBean is only logged, and the view is returned as it
            // was.
            try {
                final FeedDetailBean detailBean = (FeedDetailBean) item;
                holder.widget.refreshView(detailBean);
                holder.widget.setOnChoiceListener(new FeedHelpWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean bean) {
                        showPopview(view, detailBean);
                    }
                });
                holder.widget.setOnReplayListener(new FeedHelpWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean bean) {
                        refreshReplay(detailBean, bean);
                    }
                });
                holder.widget.setOnJumpListener(new FeedHelpWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String string) {
                        URLJumpHelper.jump(getActivity(), string, "");
                    }
                });
                holder.widget.setOnHeartListener(new FeedHelpWidget.onHeartListener() {
                    @Override
                    public void heart(View view) {
                        // Same praise toggle as the popup: login first, then is_zan picks unpraise
                        // or praise.
                        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                        } else {
                            if (detailBean.is_zan == 1) {
                                unPraiseFeed(detailBean);
                            } else {
                                praiseFeed(detailBean);
                            }
                        }
                    }
                });
                holder.widget.setOnCommentListener(new FeedHelpWidget.onCommentListener() {
                    @Override
                    public void comment(View view, String id) {
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed_id", id);
                        // Opens the detail screen as feed type 1 for the item id the widget
                        // passes.
                        intent.putExtra("feed_type", 1);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        /**
         * Starts a reset load and redraws at once with the current rows; the new rows appear when
         * the response arrives.
         */
        public void refresh() {
            if (adapter != null) {
                getData(true,no);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHide(int lastPosition) {
            // Cancels this page's request and clears the shared handler, which also drops pending
            // praise callbacks.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onShow(int i) {
            // Loads only if nothing is held yet, so switching back to a filled page does not
            // refetch.
            if (rs.isEmpty()) {
                getData(true,no);
            }
        }

        @Override
        protected void onRepeatClick() {

        }

        @Override
        protected void onInstantiateItem() {

        }

        public void onLoginOut() {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
            // Clears only the adapter's rows; rs keeps the loaded items.
            itemType.clear();
            itemData.clear();
            footer.showNoData("请登录");
            adapter.notifyDataSetChanged();
        }

        /**
         * Cancels the request and clears the rows when the fragment is destroyed.
         */
        public void onDestroy() {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
            itemType.clear();
            itemData.clear();
            adapter.notifyDataSetChanged();
        }

        private class BannerViewHolder {
            private PointTopWidget topWidget;
        }

        /**
         * Creates one TYPE_DATA row per item in rs, in the same order, then redraws.
         */
        private void convertData() {
            itemData.clear();
            itemType.clear();
            for (FeedDetailBean detailBean : rs) {
                itemType.add(TYPE_DATA);
                itemData.add(detailBean);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * A reset load starts at offset 0, hides the footer and shows the blocking progress
         * dialog; a paged load shows the footer spinner instead. Both turn off pull-to-refresh and
         * auto-load until the response arrives and cancel any earlier request. Example: the first
         * reset gets 10 items, so startPosition becomes 10 and auto-load turns on; the next load
         * asks for offset 10, gets 4 and shows the end of the list.
         */
        public void getData(boolean isReset, String no) {
            if (isReset) {
                startPosition = 0;
                footer.hide();
                TogetherCommon.showProgress(getActivity());
            } else {
                footer.showProgress();
            }
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            // Must follow the reset of startPosition above, since the request reads it.
            protocol = getProtol(isReset,no);
            protocol.startTrans(new OnJsonProtocolResult(HelpTotalBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached()) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // A reset response replaces everything; a paged one is appended to
                                // rs.
                                if (isReset) {
                                    pointBean = (HelpTotalBean) o;
                                    rs.clear();
                                }
                                // Moves forward by PAGE_SIZE even when fewer items came back.
                                startPosition += PAGE_SIZE;
                                HelpTotalBean feedsBean = (HelpTotalBean) o;
                                rs.addAll(feedsBean.is);
                                // A short page ends auto-loading, which stays off; if nothing at
                                // all was loaded, the no-data message replaces the ending.
                                if (feedsBean.is.size() < PAGE_SIZE) {
                                    footer.showEnding();
                                    if (rs.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_helpfeed));
                                    }
                                } else {
                                    footer.showProgress();
                                    scrollListener.setFlag(true);
                                }
                                convertData();
                            }
                        }
                    });
                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached()) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                TogetherCommon.showExceptionToast(getActivity(), e, 0);
                                // WebAPIException messages are shown in the footer and other
                                // errors get a generic string; convertData rebuilds the rows from
                                // rs, so items already loaded stay visible.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                convertData();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Requests PAGE_SIZE items from the current startPosition with the given filter.
         */
        private Protocol getProtol(boolean isReset, String no) {
            return TogetherWebAPI.getTotalItems(App.app, startPosition, PAGE_SIZE,no);
        }
    }

    public static class DataViewHolder {
        private FeedHelpWidget widget;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (unPraiseProtocol != null) {
                unPraiseProtocol.cancel();
                unPraiseProtocol = null;
            }
            if (praiseProtocol != null) {
                praiseProtocol.cancel();
                praiseProtocol = null;
            }
            for (int i = 0; i < views.size(); i++) {
                ((FeedListView) views.get(i)).onDestroy();
            }
            views.clear();
            views = null;
            handler.removeCallbacksAndMessages(null);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Logger.w(e);
        }
    }
}

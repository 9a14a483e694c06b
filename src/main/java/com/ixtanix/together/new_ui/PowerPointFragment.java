/*
 * Shows one pull-to-refresh, auto-paging list of help feeds inside a segment control, headed by a
 * banner row built from the PointBean returned with each reset load. FeedListView owns the paging
 * state and adapter: getData requests a page through TogetherWebAPI.pointskills, its callback
 * posts onto the fragment's shared Handler, merges feeds into rs, and convertData flattens rs into
 * the parallel itemType/itemData lists the adapter reads. Row widgets send praise, comment and
 * popup actions back to fragment methods, which call the praise endpoints, edit the bean in place
 * and reload every list. EventBus login and logout events reload or clear the first list, and
 * onDestroy cancels requests and unregisters.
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

public class PowerPointFragment extends BaseFragment {

    /**
     * Pages shown by the segment control; initUI adds exactly one FeedListView, and every loop
     * over this list casts its entries to FeedListView.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    /**
     * Requested page size and the step added to startPosition after each successful load; a page
     * shorter than this marks the end of the list.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Kept so a new praise or unpraise request can cancel the previous one of the same kind, and
     * so onDestroy can cancel both.
     */
    private Protocol unPraiseProtocol, praiseProtocol;
    /**
     * Created lazily by showPopview on first use; the list's scroll listener hides it while it is
     * showing.
     */
    private SnsPopupWindow popGroup;
    /**
     * Shared by the fragment and its FeedListView for posting network results onto the main
     * thread; FeedListView.onHide, onLoginOut and onDestroy drop all pending posts on it,
     * including praise results.
     */
    private Handler handler = new Handler();
    /**
     * Overwritten in onCreateView from the "no" argument and passed to every pointskills request.
     */
    private String no = "1";
    private View rootView;
    /**
     * Banner data for the header row; replaced only by a reset load, so an appended page never
     * changes the banner.
     */
    private PointBean pointBean = new PointBean();
    private final String TAG = PowerPointFragment.class.getSimpleName();
    /**
     * These values match the itemType codes: convertData emits 0 for the banner and 2 for each
     * feed, and getView turns any other code, 1 included, into a bare TextView.
     */
    public final int TYPE_MSG = 0;
    public final int TYPE_CATEGORY = 1;
    public final int TYPE_DATA = 2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is what lets the two onEventMainThread methods receive login events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.f_powerpoint, null);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance or given a "no" argument some other way.
        no = getArguments().getString("no");
        initUI(rootView);

        return rootView;
    }

    /**
     * Stores the string under "no" in the arguments bundle so it survives fragment recreation;
     * onCreateView reads it back.
     */
    public static PowerPointFragment newInstance(Context context, String no) {
        PowerPointFragment fragment = new PowerPointFragment();
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * On login, reloads the first list from offset zero. The cast of the activity to BaseActivity
     * and views.get(0) can throw, for example once onDestroy has set views to null; any exception
     * is only logged.
     */
    @Subscribe
    public void onEventMainThread(LoginInEvent event) {
        try {
            if (!((BaseActivity) getActivity()).isDestroy) {
                FeedListView adapter;
                adapter = (FeedListView) views.get(0);
                adapter.getData(true, no);
            }
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * On logout, clears the first list's rows and shows a login prompt in its footer instead of
     * reloading; failures are logged as for the login event.
     */
    @Subscribe
    public void onEventMainThread(LoginOutEvent event) {
        try {
            if (!((BaseActivity) getActivity()).isDestroy) {
                FeedListView adapter;
                adapter = (FeedListView) views.get(0);
                adapter.onLoginOut();
            }
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * Builds the single FeedListView from an inflated pull-to-refresh list layout, hands it to the
     * segment control, and attaches a tab-click guard.
     */
    private void initUI(View rootView) {

        SegmentControlWidget widget = (SegmentControlWidget) rootView.findViewById(R.id.segment_control);
        views.add(new FeedListView("求助圈", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 1));
        widget.addViews(views);
        widget.refresh();
        widget.setOnTabClickListener(new SegmentControlWidget.onTabClickListener() {
            @Override
            public boolean onTabClick(int position) {
                boolean isOpen = false;
                if (position == 1 && !UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                    isOpen = true;
                }
                return isOpen;
            }
        });
    }

    /**
     * Reloads every list from offset zero; the position argument is not read.
     */
    public void refreshView(int position) {
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).refresh();
        }
    }

    /**
     * With no user logged in, shows the login prompt; otherwise only opens the soft keyboard.
     * Reached from the popup comment action and from a row's reply listener.
     */
    private void refreshReplay(FeedDetailBean bean, FeedDetailBean.ReplayBean reply) {
        if (!UserInfoInstance.getInstance(App.app).hasLogin())
            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
        else {
            TogetherCommon.showKeyboard(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void showFragment() {
    }

    /**
     * Both popup actions need a logged-in user; praise toggles on bean.is_zan, where 1 means the
     * current user has already praised the feed.
     */
    private void initPopView() {
        popGroup = new SnsPopupWindow(getActivity());
        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {

            @Override
            public void actionPraise(FeedDetailBean bean) {
                if (!UserInfoInstance.getInstance(App.app).hasLogin())
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                else if (bean.is_zan == 1)
                    unPraiseFeed(bean);
                else
                    praiseFeed(bean);
            }

            @Override
            public void actionComment(FeedDetailBean bean) {
                refreshReplay(bean, null);
            }
        });
    }

    /**
     * The popup is built on the first call and then reused, with each call rebinding it to the
     * tapped view and bean.
     */
    private void showPopview(View view, FeedDetailBean bean) {
        if (popGroup == null)
            initPopView();
        popGroup.refreshPopupWindow(view, bean);
    }

    /**
     * Sends an unpraise request for bean.id after cancelling any earlier unpraise still running.
     * On success the bean is edited in place and all lists reload; on failure the progress dialog
     * closes and a toast shows the exception.
     */
    private void unPraiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.helpUnPraise(App.app, bean.id);
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results arriving after the fragment is detached are dropped, so the bean
                        // stays unchanged and no view is touched.
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            for (int i = 0; i < bean.fs.size(); i++) {
                                // Removes every entry in bean.fs whose id equals the current
                                // user's id; the i-- after removal keeps the index on the element
                                // that shifted into the freed slot, so neighbouring duplicates are
                                // not skipped.
                                if (bean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId()))
                                    bean.fs.remove(i--);
                            }
                            bean.is_zan = 0;
                            // refresh redraws the locally edited bean at once and also starts a
                            // reset reload of each list.
                            for (int i = 0; i < views.size(); i++) {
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
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirrors unPraiseFeed with the praise endpoint, but on success appends the current user to
     * bean.fs instead of removing them, and the whole success step runs inside a try that only
     * logs failures.
     */
    private void praiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.helpPraise(App.app, bean.id);
        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDetached()) {
                                TogetherCommon.dimissProgres();
                                // A minimal UserSimpleBean holding only the current user's name
                                // and id, which is enough for the row to list them among the
                                // praisers.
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

    /**
     * One segment-control page: a pull-to-refresh list with a paging footer, holding the loaded
     * feeds in rs and the flattened rows in itemType and itemData, which must stay the same
     * length.
     */
    public class FeedListView extends SegmentControlWidget.ViewPageModel {

        /**
         * Offset sent with the next page request; reset to 0 by pull-to-refresh and reset loads,
         * and raised by PAGE_SIZE after each successful load.
         */
        public int startPosition = 0;
        public ArrayList<FeedDetailBean> rs = new ArrayList<FeedDetailBean>();
        public PullToRefreshListView listView;
        public BaseAdapter adapter;
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;
        /**
         * The newest list request; callbacks compare against it to ignore results from superseded
         * requests.
         */
        private Protocol protocol;
        public ArrayList<Integer> itemType = new ArrayList<Integer>();
        public ArrayList<Object> itemData = new ArrayList<Object>();
        public int type;

        protected FeedListView(String title, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;
            // Pull-to-refresh restarts paging from offset zero.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startPosition = 0;
                    getData(true, no);
                }
            });
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // Row count comes from itemType alone; the footer view is managed by ListView
                    // and is not counted here.
                    return itemType.size();
                }

                @Override
                public int getItemViewType(int position) {
                    return itemType.get(position);
                }

                @Override
                public int getViewTypeCount() {
                    // Must cover every value getItemViewType can return, since ListView recycles
                    // views per type and expects type codes from 0 to count minus 1.
                    return 3;
                }

                @Override
                public Object getItem(int position) {
                    return itemData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Every row reports id 0; BaseAdapter's default of no stable ids is left in
                    // place.
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view;
                    // Dispatches on the row code: 0 builds the banner from a PointBean, 2 builds a
                    // feed row from a FeedDetailBean, and anything else yields an empty TextView.
                    switch (getItemViewType(position)) {
                        case 0:
                            view = getBannerView(convertView, getItem(position));
                            break;
                        case 2:
                            view = getDataView(convertView, getItem(position));
                            break;
                        default:
                            view = new TextView(App.app);
                            break;
                    }
                    return view;
                }
            };
            // The footer starts as a spinner and is added before setAdapter, which older ListView
            // versions require for footers.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            scrollListener = new AutoLoadListScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    // Any open action popup is closed as soon as the list scroll state changes, so
                    // it never floats over moved rows.
                    if (popGroup != null && popGroup.isShowing())
                        popGroup.hidePopupWindow();
                }

                @Override
                public void request() {
                    // Called by the auto-load listener to append the next page at the current
                    // startPosition.
                    getData(false, no);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            // Auto-load stays off until a load returns a full page.
            scrollListener.setFlag(false);
        }

        /**
         * Reuses the recycled view and its holder when one is passed in; otherwise inflates the
         * banner layout and stores the holder as the view tag.
         */
        private View getBannerView(View v, Object data) {
            BannerViewHolder viewHolder;
            if (v == null) {
                viewHolder = new BannerViewHolder();
                v = View.inflate(App.app, R.layout.v_point_top, null);
                viewHolder.topWidget = (PointTopWidget) v.findViewById(R.id.top_view);
                v.setTag(viewHolder);
            } else {
                viewHolder = (BannerViewHolder) v.getTag();
            }

            PointBean bean = (PointBean) data;
            viewHolder.topWidget.refreshView(bean.title, bean.content, bean.cover);

            return v;
        }

        private class BannerViewHolder {
            private PointTopWidget topWidget;
        }

        /**
         * Inflates or reuses the feed row the same way as getBannerView; the listeners are set
         * again on every bind so a recycled row acts on the bean now shown rather than the one it
         * held before.
         */
        private View getDataView(View v, Object data) {
            DataViewHolder viewHolder;
            if (v == null) {
                viewHolder = new DataViewHolder();
                v = View.inflate(App.app, R.layout.v_feed_help_item, null);
                viewHolder.widget = (FeedHelpWidget) v.findViewById(R.id.feed_widget);
                v.setTag(viewHolder);
            } else {
                viewHolder = (DataViewHolder) v.getTag();
            }

            // A failure while binding is logged and the row is still returned, possibly showing
            // the previous bean.
            try {
                final FeedDetailBean bean = (FeedDetailBean) data;
                viewHolder.widget.refreshView(bean);
                viewHolder.widget.setOnChoiceListener(new FeedHelpWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean uBean) {
                        showPopview(view, bean);
                    }
                });
                viewHolder.widget.setOnReplayListener(new FeedHelpWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean reply) {
                        refreshReplay(bean, reply);
                    }
                });
                viewHolder.widget.setOnJumpListener(new FeedHelpWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String url) {
                        URLJumpHelper.jump(getActivity(), url, "");
                    }
                });
                viewHolder.widget.setOnHeartListener(new FeedHelpWidget.onHeartListener() {
                    @Override
                    public void heart(View view) {
                        // Same login check and toggle on bean.is_zan as the popup's praise action.
                        if (!UserInfoInstance.getInstance(App.app).hasLogin())
                            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                        else if (bean.is_zan == 1)
                            unPraiseFeed(bean);
                        else
                            praiseFeed(bean);
                    }
                });
                viewHolder.widget.setOnCommentListener(new FeedHelpWidget.onCommentListener() {
                    @Override
                    public void comment(View view, String id) {

                        // Opens the feed detail screen for the id the widget supplies, with
                        // feed_type 1.
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed_id", id);
                        intent.putExtra("feed_type", 1);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return v;
        }

        @Override
        protected void onRepeatClick() {

        }

        @Override
        protected void onInstantiateItem() {

        }

        /**
         * Cancels this list's request and clears every pending post on the shared handler, so
         * queued praise and unpraise results are dropped as well.
         */
        @Override
        public void onHide(int from) {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        /**
         * Calls getData before notifyDataSetChanged, so the current rows are redrawn at once while
         * the reset reload is still running.
         */
        public void refresh() {
            if (adapter != null) {
                getData(true, no);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Loads the first page only when no feeds are held yet, so revisiting the tab keeps loaded
         * content.
         */
        @Override
        public void onShow(int type) {
            if (rs.isEmpty())
                getData(true, no);
        }

        /**
         * Cancels the request and pending posts and clears the rows, but rs and startPosition are
         * left as they were; the footer shows the login message in their place.
         */
        public void onLoginOut() {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
            itemType.clear();
            itemData.clear();
            footer.showNoData("请登录");
            adapter.notifyDataSetChanged();
        }

        /**
         * Same teardown as onLoginOut but without the footer message; the fragment's onDestroy
         * calls it for each list.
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

        // One header row with the point info, followed by one row per feed
        private void convertData() {
            itemData.clear();
            itemType.clear();
            itemType.add(0);
            itemData.add(pointBean);
            for (FeedDetailBean feed : rs) {
                itemType.add(2);
                itemData.add(feed);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Example of paging: a reset requests offset 0 with size 10; a result with 10 feeds raises
         * startPosition to 10, shows the footer spinner and enables auto-load; scrolling then
         * requests offset 10, and if only 4 feeds come back, startPosition becomes 20, the footer
         * shows the end marker and auto-load stays off.
         */
        public void getData(final boolean isReset, String no) {
            // A reset shows a blocking progress dialog and hides the footer; an append keeps the
            // list usable and shows the spinner in the footer instead.
            if (isReset) {
                startPosition = 0;
                footer.hide();
                TogetherCommon.showProgress(getActivity());
            } else {
                footer.showProgress();
            }
            listView.setRefreshable(false);
            // Auto-load and pull-to-refresh stay off while a request is in flight, so neither can
            // start a second load until a result or an error arrives.
            scrollListener.setFlag(false);
            // The earlier request is cancelled and replaced by the new one, which the callbacks
            // then use as their staleness check.
            if (protocol != null)
                protocol.cancel();
            final Protocol current = getProtol(isReset, no);
            protocol = current;
            protocol.startTrans(new OnJsonProtocolResult(PointBean.class) {
                @Override
                public void onResult(final Bean result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // protocol == current drops results from any request that a newer
                            // getData call has replaced.
                            if (!isDetached() && protocol == current) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                if (isReset) {
                                    // Only a reset replaces the banner and discards the feeds held
                                    // so far; an append keeps rs and adds the new page after it.
                                    pointBean = (PointBean) result;
                                    rs.clear();
                                }
                                // Advances by the page size rather than by the number of feeds
                                // received.
                                startPosition += PAGE_SIZE;

                                PointBean one = (PointBean) result;
                                rs.addAll(one.feeds);

                                // A short page, including an empty one, ends paging; the no-data
                                // message is shown only when the list has no feeds at all after
                                // this page.
                                if (one.feeds.size() < PAGE_SIZE) {
                                    footer.showEnding();
                                    if (rs.isEmpty())
                                        footer.showNoData(getResources().getString(R.string.no_helpfeed));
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
                            // Errors also reopen pull-to-refresh, but auto-load is not re-enabled,
                            // so a failed page is retried only by pulling down.
                            if (!isDetached() && protocol == current) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                TogetherCommon.showExceptionToast(getActivity(), e, 0);
                                // Server-side errors show their own message in the footer; any
                                // other exception shows a generic network message.
                                if (e instanceof WebAPIException)
                                    footer.showNoData(e.getMessage());
                                else
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                // Rebuilds the rows from the feeds already held, so a failed
                                // append leaves the loaded feeds on screen.
                                convertData();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Builds the list request from the current startPosition, PAGE_SIZE and no; isReset is not
         * used here, since getData already sets startPosition to 0 for a reset.
         */
        private Protocol getProtol(boolean isReset, String no) {
            return TogetherWebAPI.pointskills(App.app, startPosition, PAGE_SIZE, no);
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

            for (int i = 0; i < views.size(); i++)
                ((FeedListView) views.get(i)).onDestroy();
            views.clear();
            // views is null from here on, so later login events reach views.get(0) and fail inside
            // their own try blocks.
            views = null;
            handler.removeCallbacksAndMessages(null);

            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Offers two publish targets; the chosen index, 0 or 1, becomes the feed_type passed to the
     * upload screen.
     */
    public void showChoseDialog() {

        final String[] menuItem = {"发布到八卦圈", "发布到求助圈"};
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setItems(menuItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            jumpToUploadFeed(0);
                        } else if (which == 1) {
                            jumpToUploadFeed(1);
                        }
                    }
                })
                .show();
    }

    /**
     * Starts UploadFeedActivity from the application context with the given feed_type extra.
     */
    public void jumpToUploadFeed(int type) {
        Intent intent = new Intent(App.app, UploadFeedActivity.class);
        intent.putExtra("feed_type", type);
        startActivity(intent);
    }
}

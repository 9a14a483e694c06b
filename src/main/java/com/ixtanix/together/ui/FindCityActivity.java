/*
 * Shows a city-scoped discovery screen with two paged list tabs, the first listing users and the
 * second listing stores, hosted in a SegmentControlWidget. The header shows the saved local city,
 * and tapping it opens EditFindCityActivity; a confirmed pick is saved, broadcast on EventBus and
 * makes both tabs reload from offset zero. Each tab owns its own request, handler, adapter and
 * footer, fetches pages of ten through TogetherWebAPI and appends results on the main thread.
 * Pages load lazily when a tab is shown empty, on pull-to-refresh, and on scrolling near the end.
 * onDestroy hides both tabs so live requests are cancelled and their queued results are dropped.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.bean.StoreDetailBean.StoreTelBean;
import com.ixtanix.together.bean.StoresListBean;
import com.ixtanix.together.bean.UserListsBean;
import com.ixtanix.together.bean.UserListsBean.UserListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.SegmentControlWidget.ViewPageModel;
import com.ixtanix.together.widget.StoreWidget;
import com.ixtanix.together.widget.UserListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FindCityActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Header label showing the current local city name, set from LocalCityHelper at creation and
     * replaced after a new city is picked.
     */
    private TextView cityName;
    private View city;
    private View back;
    private SegmentControlWidget widget;

    /**
     * Tab models in display order: index 0 is always the UserView and index 1 the StoreView, an
     * order that onActivityResult and onDestroy depend on when they cast by index.
     */
    private ArrayList<ViewPageModel> views = new ArrayList<ViewPageModel>();

    /**
     * The activity's handler. Each tab posts to its own handler, so a tab's onHide drops only that
     * tab's pending results.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_find_city);
        initView();
    }

    /**
     * Wires the header buttons, builds both tabs and hands them to the segment widget; it runs
     * once from onCreate after the layout is set.
     */
    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        cityName = (TextView) findViewById(R.id.city_name);
        cityName.setText(LocalCityHelper.getLocalCityName(App.app));
        city = findViewById(R.id.city);
        city.setOnClickListener(this);
        widget = (SegmentControlWidget) findViewById(R.id.segment_control);
        // Each tab inflates its own pull-to-refresh list, so the two tabs never share a list view,
        // adapter or footer.
        views.add(new UserView("人", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null)));
        views.add(new StoreView("店铺", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null)));
        // The tabs must be added before refresh so the widget has pages to lay out.
        widget.addViews(views);
        widget.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.city:
                // 10005 is the request code that onActivityResult matches to recognise the city
                // picker's reply.
                Intent intent = new Intent(activityContext, EditFindCityActivity.class);
                startActivityForResult(intent, 10005);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so backing out of the picker leaves the city and both lists
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 10005:
                        // The picker returns the chosen city as a serializable extra under
                        // user_city; a missing extra skips the whole update.
                        CityBean o = (CityBean) data.getSerializableExtra("user_city");
                        if (o != null) {
                            // The city is saved before the reloads, then posted on EventBus so
                            // other subscribers learn of the change, and the header shows its n
                            // field.
                            LocalCityHelper.saveLocalCity(App.app, o);
                            EventBus.getDefault().post(o);
                            cityName.setText(o.n);
                            // Each tab reloads in its own try block, so a failure in the user tab
                            // still lets the store tab reload.
                            try {
                                ((UserView) views.get(0)).getData(true);
                            } catch (Exception e) {
                                Logger.w(e);
                            }
                            try {
                                ((StoreView) views.get(1)).getData(true);
                            } catch (Exception e) {
                                Logger.w(e);
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onHide cancels each tab's request and clears its handler, so no queued result runs
        // against the destroyed activity.
        try {
            ((UserView) views.get(0)).onHide(0);
        } catch (Exception e) {
            Logger.w(e);
        }
        try {
            ((StoreView) views.get(1)).onHide(0);
        } catch (Exception e) {
            Logger.w(e);
        }
        handler.removeCallbacksAndMessages(null);
        // The list is cleared and nulled last, after both tabs have been hidden through it.
        views.clear();
        views = null;
    }

    /**
     * User tab: pages user search results into a pull-to-refresh list, with a footer that shows
     * progress, the end of the list, or an empty or error message.
     */
    private class UserView extends ViewPageModel {

        private PullToRefreshListView listView;

        /**
         * Offset of the next page; after every successful load it equals the number of users held,
         * so pages follow on without gaps.
         */
        private int startPosition = 0;
        private final int PAGE_SIZE = 10;

        private Protocol protocol;

        /**
         * Backing list for the adapter; it is only changed on the main thread inside posted
         * runnables.
         */
        private ArrayList<UserListBean> users = new ArrayList<>();
        private Handler handler = new Handler();
        private NetWorkView footer;

        private int or;
        private BaseAdapter adapter;

        private AutoLoadListScrollListener scrollListener;

        protected UserView(String title, View view) {
            super(title, view);
            listView = (PullToRefreshListView) view;
            // Pull-to-refresh restarts from offset zero and replaces the list instead of
            // appending.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    startPosition = 0;
                    getData(true);
                }
            });
            // The adapter reads rows straight from users by position; getItem and getItemId are
            // not used to look rows up.
            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return users.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    // Rows are recycled: a new row is inflated only when no convertView is given,
                    // and its holder is kept in the view tag.
                    if (convertView == null) {
                        convertView = View.inflate(App.app, R.layout.v_find_city_user_item, null);
                        holder = new ViewHolder();
                        holder.widget = (UserListWidget) convertView.findViewById(R.id.user);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    try {
                        final UserListBean bean = users.get(position);
                        holder.widget.refresh(bean);
                        // The click listener is set again on every bind, because a recycled row
                        // may now show a different user.
                        holder.widget.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Users without a u object are not clickable, since there is no id
                                // to open.
                                if (bean.u != null) {
                                    Intent intent = new Intent(activityContext, UserActivity.class);
                                    intent.putExtra("user_id", bean.u.id);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                    return convertView;
                }
            };
            // The footer starts in progress mode, as the first load is expected once the tab is
            // shown.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            // The footer is added before setAdapter, which older ListView versions require for
            // footers.
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            // Reaching the end of the list asks for the next page by appending, not resetting.
            scrollListener = new AutoLoadListScrollListener() {

                @Override
                public void request() {
                    getData(false);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            // Auto-loading starts off and is turned on only after a full page arrives.
            scrollListener.setFlag(false);
        }

        /**
         * Loads one page at startPosition; when isReset is true it starts from zero and the result
         * replaces the list, otherwise the result is appended. While a request is live,
         * pull-to-refresh and auto-load are switched off, and both are switched back on only from
         * the result or error callbacks.
         */
        private void getData(final boolean isReset) {
            if (isReset) {
                startPosition = 0;
                // A reset hides the footer, since the pull-to-refresh header already shows
                // progress; an append shows footer progress instead.
                footer.hide();
            } else {
                footer.showProgress();
            }
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            // Any earlier request is cancelled first, so a reset does not race an older page still
            // in flight.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            // Asks for PAGE_SIZE users from startPosition, for example offset 20 and count 10 on
            // the third page.
            protocol = TogetherWebAPI.searchUser(App.app, "", "1", startPosition, PAGE_SIZE);
            protocol.startTrans(new OnJsonProtocolResult(UserListsBean.class) {
                @Override
                public void onResult(final Bean o) {
                    // Results are posted to this tab's handler, which was created with the tab on
                    // the main thread, so list and footer updates run there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestroy) {
                                    UserListsBean bean = (UserListsBean) o;
                                    listView.onRefreshComplete();
                                    listView.setRefreshable(true);
                                    // On a reset the old rows are dropped only now, when new data
                                    // has arrived, so the list stays filled while the reload runs.
                                    if (isReset) {
                                        users.clear();
                                    }
                                    users.addAll(bean.fs);
                                    // The next offset comes from the list size, not the page
                                    // count: ten then four users give offsets 10 and then 14.
                                    startPosition = users.size();
                                    // A short page means the server has nothing more: with zero
                                    // users held the footer shows the empty message, otherwise the
                                    // end marker. A full page of ten turns auto-load back on and
                                    // keeps the footer in progress mode.
                                    if (bean.fs.size() < PAGE_SIZE) {
                                        if (users.isEmpty()) {
                                            footer.showNoData(getResources().getString(R.string.no_user));
                                        } else {
                                            footer.showEnding();
                                        }
                                    } else {
                                        scrollListener.setFlag(true);
                                        footer.showProgress();
                                    }
                                    adapter.notifyDataSetChanged();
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
                            try {
                                if (!isDestroy) {
                                    listView.onRefreshComplete();
                                    listView.setRefreshable(true);
                                    // The footer message is chosen in order: the no-user text if
                                    // nothing is loaded yet, then a WebAPIException's own message,
                                    // otherwise the generic I/O error text.
                                    if (users.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_user));
                                    } else if (e instanceof WebAPIException) {
                                        footer.showNoData(e.getMessage());
                                    } else {
                                        footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                    }
                                    // A toast reports the error as well, using the screen context
                                    // rather than the application.
                                    TogetherCommon.showExceptionToast(activityContext, e, or);
                                }
                            } catch (Exception e) {
                                Logger.w(e);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Cancels the live request and clears every pending post on this tab's handler.
         */
        @Override
        public void onHide(int lastPosition) {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onShow(int position) {
            // Loads lazily: the first page is fetched only when the tab is shown while still
            // empty, so switching back to a filled tab does not reload it.
            if (users.isEmpty()) {
                getData(false);
            }
        }

        /**
         * Tapping the tab that is already selected does nothing.
         */
        @Override
        protected void onRepeatClick() {
        }

        @Override
        protected void onInstantiateItem() {
        }

        private class ViewHolder {

            public UserListWidget widget;
        }
    }

    /**
     * Store tab: the same paging, footer and lifecycle as the user tab, applied to store search
     * results and store detail rows.
     */
    private class StoreView extends ViewPageModel {

        private PullToRefreshListView listView;

        private int startPosition = 0;
        private final int PAGE_SIZE = 10;

        private Protocol protocol;

        /**
         * Backing list for the store adapter; startPosition is kept equal to its size after each
         * load.
         */
        private ArrayList<StoreDetailBean> stores = new ArrayList<>();
        private Handler handler = new Handler();
        private NetWorkView footer;

        private int or;
        private BaseAdapter adapter;

        private AutoLoadListScrollListener scrollListener;

        protected StoreView(String title, View view) {
            super(title, view);
            listView = (PullToRefreshListView) view;
            // As in the user tab, pulling down resets to offset zero and replaces the list.
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    startPosition = 0;
                    getData(true);
                }
            });
            // Rows come straight from stores by position; getItem and getItemId are not used.
            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return stores.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final ViewHolder holder;
                    if (convertView == null) {
                        convertView = View.inflate(App.app, R.layout.v_find_city_store_item, null);
                        holder = new ViewHolder();

                        // The holder keeps the StoreWidget, so recycled rows skip findViewById.
                        holder.widget = (StoreWidget) convertView.findViewById(R.id.store);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    try {
                        final StoreDetailBean bean = stores.get(position);
                        holder.widget.refreshView(bean);
                        // The listener is bound again on each bind, so a recycled row always opens
                        // the store it now shows.
                        holder.widget.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activityContext, StoreDetailActivity.class);
                                // The detail screen receives the store id under store_id.
                                intent.putExtra("store_id", bean.id);
                                startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                    return convertView;
                }
            };
            // The footer is built and attached before setAdapter, for the same reason as in the
            // user tab.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            // The end of the list triggers an appending load.
            scrollListener = new AutoLoadListScrollListener() {

                @Override
                public void request() {
                    getData(false);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            scrollListener.setFlag(false);
        }

        /**
         * Same flow as the user tab's getData: an optional reset to zero, cancelling any older
         * request, disabling refresh and auto-load, then fetching one page and handling the result
         * on this tab's handler.
         */
        private void getData(final boolean isReset) {
            if (isReset) {
                startPosition = 0;
                footer.hide();
            } else {
                footer.showProgress();
            }
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            // Asks for PAGE_SIZE stores from startPosition.
            protocol = TogetherWebAPI.searchStore(App.app, "", 0, startPosition, PAGE_SIZE);
            protocol.startTrans(new OnJsonProtocolResult(StoresListBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestroy) {
                                    StoresListBean bean = (StoresListBean) o;
                                    listView.onRefreshComplete();
                                    listView.setRefreshable(true);
                                    // The old stores are cleared only once the reset's data has
                                    // arrived.
                                    if (isReset) {
                                        stores.clear();
                                    }
                                    stores.addAll(bean.sts);
                                    startPosition = stores.size();
                                    // Fewer than ten stores ends paging, with the empty message if
                                    // none are held; a full page switches auto-load back on.
                                    if (bean.sts.size() < PAGE_SIZE) {
                                        if (stores.isEmpty()) {
                                            footer.showNoData(getResources().getString(R.string.no_store));
                                        } else {
                                            footer.showEnding();
                                        }
                                    } else {
                                        scrollListener.setFlag(true);
                                        footer.showProgress();
                                    }
                                    adapter.notifyDataSetChanged();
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
                            try {
                                if (!isDestroy) {
                                    listView.onRefreshComplete();
                                    listView.setRefreshable(true);
                                    // The footer message picks the no-store text first, then a
                                    // WebAPIException message, then the generic I/O error text.
                                    if (stores.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_store));
                                    } else if (e instanceof WebAPIException) {
                                        footer.showNoData(e.getMessage());
                                    } else {
                                        footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                    }
                                    if (Logger.DEBUG) {
                                        initData();
                                        adapter.notifyDataSetChanged();
                                    }
                                    TogetherCommon.showExceptionToast(activityContext, e, or);
                                }
                            } catch (Exception e) {
                                Logger.w(e);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Cancels the store request and drops this tab's queued callbacks; onDestroy also calls it
         * during teardown.
         */
        @Override
        public void onHide(int lastPosition) {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onShow(int position) {
            if (stores.isEmpty()) {
                getData(false);
            }
        }

        @Override
        protected void onRepeatClick() {
        }

        @Override
        protected void onInstantiateItem() {
        }

        private void initData() {
            for (int i = 0; i < 5; i++) {
                StoreDetailBean bean = new StoreDetailBean();
                bean.iu = "http://img0.imgtn.bdimg.com/it/u=3515879386,1315987968&fm=21&gp=0.jpg";
                bean.n = "测试店铺";
                bean.id = "5";
                bean.pc = 100;
                bean.ve = 1;
                bean.lo = "上海浦东机场第三方就垃圾收电费了";
                StoreTelBean sb = new StoreTelBean();
                sb.te = "12345555";
                StoreTelBean sb1 = new StoreTelBean();
                sb1.te = "12345555";
                bean.tes.add(sb);
                bean.tes.add(sb1);
                stores.add(bean);
            }
        }

        /**
         * Caches the row's StoreWidget so each bind reuses it without another view lookup.
         */
        private class ViewHolder {

            public StoreWidget widget;
        }
    }
}

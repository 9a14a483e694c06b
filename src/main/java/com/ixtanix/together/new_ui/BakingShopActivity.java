/*
 * Lists stores in a pull-to-refresh list with paging, shown as the only page (StoreView) of a
 * SegmentControlWidget. The header shows the saved local city. Tapping it opens
 * EditFindCityActivity, and a returned city is saved, posted on EventBus and triggers a reload
 * from the first page. StoreView fetches pages of ten with TogetherWebAPI.searchStore, cancelling
 * any earlier request first. It posts each result to the activity's shared Handler, and results
 * are ignored once isDestroy is set. onDestroy cancels the request, drops pending callbacks and
 * releases the page list.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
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
import com.ixtanix.together.bean.StoresListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.EditFindCityActivity;
import com.ixtanix.together.ui.StoreDetailActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.StoreWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BakingShopActivity extends BaseActivity implements View.OnClickListener{
        private View back;
        private View city;
        private TextView cityName;
        private SegmentControlWidget widget;
        /**
         * Index 0 is the StoreView, which onActivityResult and onDestroy cast back to. The list is
         * set to null in onDestroy.
         */
        private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
        /**
         * Network callbacks post their UI work here. Both onHide and onDestroy remove all of its
         * pending callbacks.
         */
        private Handler handler = new Handler();
        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.a_find_city);
            initView();

        }

        private void initView() {
            back = findViewById(R.id.back);
            back.setOnClickListener(this);
            cityName = (TextView) findViewById(R.id.city_name);
            // A missing or empty saved city name shows the prompt text instead.
            if (StringUtils.isEmpty(LocalCityHelper.getLocalCityName(App.app))) {
                cityName.setText("请选择您所在的城市");
            } else {
                cityName.setText(LocalCityHelper.getLocalCityName(App.app));
            }
            city = findViewById(R.id.city);
            city.setOnClickListener(this);

            widget = (SegmentControlWidget) findViewById(R.id.segment_control);


            // StoreView casts this inflated view to PullToRefreshListView, so the root of
            // v_pulltorefresh_listview must be of that type.
            views.add(new StoreView("店铺", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null)));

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
                    Intent intent = new Intent(activityContext, EditFindCityActivity.class);
                    // Request code 10005 is matched in onActivityResult.
                    startActivityForResult(intent, 10005);
                    break;
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled results and other request codes are ignored.
            if (resultCode == RESULT_OK && requestCode == 10005) {
                // The chosen city arrives as a CityBean under "user_city"; a null bean leaves
                // everything unchanged.
                CityBean bean = (CityBean) data.getSerializableExtra("user_city");
                if (bean != null) {
                    LocalCityHelper.saveLocalCity(App.app, bean);
                    // Posts the new city on the default bus so subscribers elsewhere can react to
                    // it.
                    EventBus.getDefault().post(bean);
                    cityName.setText(bean.n);

                    // Reloads from offset 0; any cast or lookup failure is logged rather than
                    // thrown.
                    try {
                        ((StoreView) views.get(0)).getData(true);

                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            // Cancels StoreView's in-flight request before the page list is cleared below.
            try {
                ((StoreView) views.get(0)).onHide(0);

            } catch (Exception e) {
                Logger.w(e);
            }

            // Drops result runnables still queued, so none of them touch the list after destroy.
            handler.removeCallbacksAndMessages(null);
            views.clear();
            views = null;
        }

        //店铺
        private class StoreView extends SegmentControlWidget.ViewPageModel {

            /**
             * Offset of the next page to request. It is reset to 0 on refresh or reset, and
             * advanced by PAGE_SIZE after each successful response, however many stores came back.
             */
            private int startPosition = 0;
            /**
             * A response with fewer than PAGE_SIZE stores is treated as the last page.
             */
            private final int PAGE_SIZE = 10;
            private PullToRefreshListView listView;
            private BaseAdapter adapter;
            private NetWorkView footer;
            private ArrayList<StoreDetailBean> stores = new ArrayList<>();
            private AutoLoadListScrollListener scrollListener;
            /**
             * The request in flight, if any; getData cancels it before starting another, and
             * onHide cancels it too.
             */
            private Protocol protocol;
            private int or;

            /**
             * Sets up pull-to-refresh, the adapter over stores, a footer that starts showing
             * progress, and the auto-load scroll listener.
             */
            protected StoreView(String title, View view) {
                super(view);
                listView = (PullToRefreshListView) view;
                listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        startPosition = 0;
                        getData(true);
                    }
                });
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

                    // Reuses the row's cached ViewHolder and rebinds the click listener on every
                    // call. A recycled row therefore opens the store now at its position, not the
                    // one it showed before.
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        ViewHolder holder;
                        if (convertView == null) {
                            convertView = View.inflate(App.app, R.layout.v_find_city_store_item, null);
                            holder = new ViewHolder();
                            holder.widget = (StoreWidget) convertView.findViewById(R.id.store);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }

                        // A binding failure is logged and the row is returned as it was.
                        try {
                            final StoreDetailBean bean = stores.get(position);
                            holder.widget.refreshView(bean);
                            holder.widget.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activityContext, StoreDetailActivity.class);
                                    // The store id is passed under "store_id".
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

                footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
                footer.showProgress();
                listView.addFooterView(footer);
                listView.setAdapter(adapter);
                // request() loads the next page without resetting the list.
                scrollListener = new AutoLoadListScrollListener() {

                    @Override
                    public void request() {
                        getData(false);
                    }
                };
                listView.setAutoLoadListScrollListener(scrollListener);
                // Auto-load starts off and is switched on only after a full page arrives.
                scrollListener.setFlag(false);
            }

            /**
             * isReset true restarts at offset 0, hides the footer and replaces the list on
             * success. False appends and shows footer progress. Pull-to-refresh and auto-load are
             * both turned off until the response is handled.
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

                // At most one request is in flight; the earlier one is cancelled before this one
                // starts.
                if (protocol != null) {
                    protocol.cancel();
                    protocol = null;
                }
                Logger.d("position", "" + startPosition);
                // Requests PAGE_SIZE stores starting at startPosition; the first two arguments are
                // always "" and 0 here.
                protocol = TogetherWebAPI.searchStore(App.app, "", 0, startPosition, PAGE_SIZE);
                protocol.startTrans(new OnJsonProtocolResult(StoresListBean.class) {

                    // Work is posted to the activity's handler, and is skipped when isDestroy is
                    // set.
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
                                        // Advanced on every success; for example, a request at
                                        // offset 10 that succeeds moves the offset to 20.
                                        startPosition = startPosition + PAGE_SIZE;

                                        // The old list is cleared only once new data has arrived,
                                        // so a failed reload keeps the previous stores on screen.
                                        if (isReset) {
                                            stores.clear();
                                        }
                                        stores.addAll(bean.sts);

                                        // For example, 7 stores returned: auto-load stays off, and
                                        // the footer shows the ending, or no-data if the whole
                                        // list is empty. Exactly 10 returned: auto-load is
                                        // switched back on and the footer shows progress.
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

                    // Re-enables pull-to-refresh but leaves auto-load off, so after an error only
                    // a pull retries. An empty list always shows the no-store text, even for
                    // network errors. Otherwise a WebAPIException shows its own message and any
                    // other exception shows the IO message. A toast is shown in every case.
                    @Override
                    public void onException(final Exception e) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (!isDestroy) {
                                        listView.onRefreshComplete();
                                        listView.setRefreshable(true);

                                        if (stores.isEmpty()) {

                                            footer.showNoData(getResources().getString(R.string.no_store));

                                        } else if (e instanceof WebAPIException) {

                                            footer.showNoData(e.getMessage());

                                        } else {

                                            footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                        }

                                        // When Logger.DEBUG is true, initData appends its five
                                        // fixed entries and the list is redrawn.
                                        if (Logger.DEBUG) {
                                            initData();
                                            adapter.notifyDataSetChanged();
                                        }

                                        TogetherCommon.showExceptionToast(activityContext, e, 0);
                                    }

                                } catch (Exception e1) {
                                    Logger.w(e1);
                                }

                            }
                        });
                    }
                });
            }

            @Override
            protected void onRepeatClick() {

            }

            /**
             * Loads only while the list is empty, so showing the page again does not refetch data
             * already loaded.
             */
            @Override
            public void onShow(int lastPosition) {
                if (stores.isEmpty()) {
                    getData(false);
                }
            }

            /**
             * Cancels the request and clears every callback on the handler shared with the
             * activity, not only those posted by this view.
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
            protected void onInstantiateItem() {

            }

            /**
             * Appends five identical entries, each with two phone entries, without clearing stores
             * first. Each call therefore adds five more.
             */
            private void initData() {
                for (int i = 0; i < 5; i++) {
                    StoreDetailBean bean = new StoreDetailBean();
                    bean.iu = "http://img0.imgtn.bdimg.com/it/u=3515879386,1315987968&fm=21&gp=0.jpg";
                    bean.n = "测试店铺";
                    bean.id = "5";
                    bean.pc = 100;
                    bean.ve = 1;
                    bean.lo = "上海浦东机场第三方就垃圾收电费了";

                    StoreDetailBean.StoreTelBean bean1 = new StoreDetailBean.StoreTelBean();
                    bean1.te = "12345555";

                    StoreDetailBean.StoreTelBean bean2 = new StoreDetailBean.StoreTelBean();
                    bean2.te = "12345555";
                    bean.tes.add(bean1);
                    bean.tes.add(bean2);
                    stores.add(bean);
                }
            }

            /**
             * Cached on each row through setTag so getView can skip findViewById on reuse.
             */
            private class ViewHolder {
                public StoreWidget widget;
            }

        }

}

/*
 * Shows a paged, pull-to-refresh list of orders for one store. It is opened from
 * VIPCardListFragment or VipConsumeActivity with the store_id and name extras, and optionally
 * pay_time and pay_sn. onCreate puts the name in the top bar, init wires the adapter, footer and
 * auto-load listener, and getData fetches PAGE_SIZE orders from startPosition, filtered by those
 * extras. Each getData call cancels the request it still holds. A reset also shows a blocking
 * progress dialog, which both callbacks dismiss before checking isDestroy. Results are posted to
 * the handler, appended to fs and redrawn.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.OrderBean;
import com.ixtanix.together.bean.OrderListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.PayInfoWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

/**
 * vip支付详情
 */

public class VipPayInfoActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    @ViewInject(id = R.id.topbar_name)
    private TextView top;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;

    private VipPayInfoActivity mActivity;
    Protocol protocol;
    /**
     * Offset of the next page. A refresh resets it to 0, and each successful response adds
     * PAGE_SIZE to it.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Orders shown by the adapter. A reset clears it and each page is appended to it.
     */
    public ArrayList<OrderBean> fs = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * id, wc and sn are passed unchanged to orderList. wc and sn are null when this screen is
     * opened from VipConsumeActivity, which does not put them.
     */
    private String id;
    private String wc;
    private String sn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_vippayinfo);
        mActivity = this;
        id = getIntent().getStringExtra("store_id");
        wc = getIntent().getStringExtra("pay_time");
        sn = getIntent().getStringExtra("pay_sn");
        String titleName = getIntent().getStringExtra("name");
        // The title is set before init and the first request, so it shows while the first page
        // loads.
        top.setText(titleName);
        init();
        getData(true);
    }


    /**
     * A reset shows the blocking progress dialog and hides the footer, while loading more shows
     * only the footer spinner. Refresh and auto-load stay off until a callback runs.
     */
    private void getData(final boolean isReset) {
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (isReset) {
            TogetherCommon.showProgress(activityContext);
            footer.hide();
        } else {
            footer.showProgress();
        }
        // An earlier request still referenced is cancelled before a new one replaces it in
        // protocol.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        protocol = TogetherWebAPI.orderList(App.app, startPosition, PAGE_SIZE, id, wc, sn);
        protocol.startTrans(new OnJsonProtocolResult(OrderListBean.class) {
            @Override
            public void onResult(final Bean o) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            // The dialog is dismissed before the isDestroy check so it is never
                            // left on screen. The early return also skips notifyDataSetChanged.
                            TogetherCommon.dimissProgres();
                            if (isDestroy) {
                                return;
                            }
                            OrderListBean bean = (OrderListBean) o;

                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // The offset advances by PAGE_SIZE even when fewer orders came back.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(bean.orders);
                            // A short page ends paging. For example, 7 orders on the first page
                            // shows the end marker, and 0 orders shows the no_shopConsume text
                            // instead. A full page of 10 re-enables auto-load.
                            if (bean.orders.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(
                                            getResources().getString(R.string.no_shopConsume));
                                } else {
                                    footer.showEnding();
                                }

                            } else {
                                scrollListener.setFlag(true);
                                footer.showProgress();
                            }

                        } catch (Exception e) {
                            // Failures while applying the page are only logged, and the adapter is
                            // still redrawn.
                            Logger.w(e);
                        }
                        adapter.notifyDataSetChanged();

                    }

                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            TogetherCommon.dimissProgres();
                            if (isDestroy) return;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Server errors show their own message, while other failures show the
                            // generic IOExceptionPoint text. Pull-to-refresh is restored for a
                            // retry, and auto-load stays off.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(mActivity, e, 0);
                        } catch (Exception e1) {
                            Logger.w(e1);
                        }
                    }

                });
            }

        });

    }


    @Override
    public void onClick(View v) {
        finish();
    }


    private void init() {

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true);
            }
        });
        // getItem and getItemId return fixed values, and rows are bound only by position in
        // getView.
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return fs.size();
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
                if (convertView == null) {
                    convertView = View.inflate(App.app,
                            R.layout.v_pay_info, null);
                    holder = new ViewHolder();
                    holder.widget = (PayInfoWidget) convertView
                            .findViewById(R.id.user);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                try {
                    final OrderBean bean = fs.get(position);
                    holder.widget.refresh(bean);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };
        footer = (NetWorkView) View.inflate(App.app,
                R.layout.v_net_work_view, null);
        // The footer spinner shows until the first response sets its state. The footer is added
        // before setAdapter, as older ListView versions require.
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                Log.d("aaa", "aaaaaa2222a");
            }

            @Override
            public void request() {
                // Loads the next page without clearing fs.
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }
        };

        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until a full page has arrived.
        scrollListener.setFlag(false);
    }

    /**
     * Holds the row widget so recycled views skip findViewById.
     */
    public static class ViewHolder {
        public PayInfoWidget widget;
    }
}

/*
 * Lists the user's shop consumption records in a paged, pull-to-refresh list, under a header that
 * shows the total passed in the "money" extra. onCreate reads the extra, init builds the header,
 * adapter, footer and auto-load listener, and getData then fetches PAGE_SIZE entries from
 * startPosition. Responses are posted to the handler, appended to fs and redrawn. Each getData
 * call cancels any request it still holds before starting a new one, and it turns off
 * pull-to-refresh and auto-load until the response arrives. Tapping a row opens VipPayInfoActivity
 * for that shop.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.ixtanix.together.bean.ShopConsumeBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.ShopConsumeWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class VipConsumeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;

    /**
     * Self reference, used as the Context when inflating the header and showing error toasts.
     */
    private VipConsumeActivity mActivity;
    Protocol protocol;
    /**
     * Offset of the next page. A refresh resets it to 0, and each successful response adds
     * PAGE_SIZE to it.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Backing list read by the adapter by position. A reset clears it and each page is appended to
     * it.
     */
    public ArrayList<ShopConsumeBean.ShopConsume> fs = new ArrayList<ShopConsumeBean.ShopConsume>();
    /**
     * Bound to the main thread's looper, because the activity is constructed there; network
     * callbacks post UI work through it.
     */
    Handler handler = new Handler();
    /**
     * Total amount from the "money" extra, shown in the list header.
     */
    private String allMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_consume);
        // Must be set before init, which inflates the header with it.
        mActivity = this;
        allMoney = getIntent().getStringExtra("money");
        init();
        // init has to come first, because getData uses listView, scrollListener and footer.
        getData(true);
    }


    /**
     * Unlike the pay-info screen, a reset here only hides the footer and shows no blocking
     * progress dialog.
     */
    private void getData(final boolean isReset) {
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // An earlier request still referenced is cancelled before the new one replaces it in
        // protocol.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        protocol = TogetherWebAPI.orderShopList(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(ShopConsumeBean.class) {
            @Override
            public void onResult(final Bean o) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The early return leaves run before notifyDataSetChanged, so nothing
                            // is touched once the activity is destroyed.
                            if(isDestroy){
                                return;
                            }
                            ShopConsumeBean bean = (ShopConsumeBean) o;

                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // The offset advances by PAGE_SIZE regardless of how many entries came
                            // back.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(bean.shopConsumes);
                            // A short page ends paging. An empty list shows the no_shopConsume
                            // text; otherwise the end marker is shown. For example, 3 entries on
                            // the first page gives an fs size of 3 and shows the end marker.
                            if (bean.shopConsumes.size() < PAGE_SIZE) {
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
                            if (isDestroy) return;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Server errors show their own message, while other failures show the
                            // generic IOExceptionPoint text. Auto-load stays off, but
                            // pull-to-refresh is restored so the user can retry.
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

        // Header showing allMoney, placed above the consumption rows.
        View topView = LayoutInflater.from(mActivity).inflate(R.layout.item_shopconsume_header, null);
        TextView tv_allMoney = (TextView) topView.findViewById(R.id.allMoney);
        tv_allMoney.setText(allMoney);
        // The header and the footer are both added before setAdapter, which older ListView
        // versions require.
        listView.addHeaderView(topView);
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
                return fs.size();
            }

            // Rows are bound by position in getView. getItem and getItemId return fixed values and
            // are not used by this screen.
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
                            R.layout.v_shop_consume, null);
                    holder = new ViewHolder();
                    holder.widget = (ShopConsumeWidget) convertView
                            .findViewById(R.id.user);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                try {
                    final ShopConsumeBean.ShopConsume bean = fs.get(position);
                    holder.widget.refresh(bean);
                    holder.widget.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (bean != null) {
                                Intent intent = new Intent(App.app, VipPayInfoActivity.class);
                                // Only store_id and name are passed, so VipPayInfoActivity
                                // receives null for pay_time and pay_sn.
                                intent.putExtra("store_id", bean.id);
                                intent.putExtra("name", bean.name);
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
        footer = (NetWorkView) View.inflate(App.app,
                R.layout.v_net_work_view, null);
        // The footer spinner shows from the start, until the first response sets the footer state.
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
                // Scrolling near the end requests the next page without clearing fs.
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }
        };

        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until a full page has arrived.
        scrollListener.setFlag(false);
    }

    public static class ViewHolder {
        public ShopConsumeWidget widget;
    }

}

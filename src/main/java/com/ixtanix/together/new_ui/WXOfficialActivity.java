/*
 * Shows a list of account entries that is loaded page by page from
 * TogetherWebAPI.getAllWxOfficial. getData requests one page at offset startPosition and sends the
 * JSON result back to the main thread through handler. There it appends the page to ms and
 * refreshes the adapter, which draws the rows. Pull-to-refresh starts again at offset 0 and
 * replaces the list, while scrolling near the end asks for the next page. Tapping a row opens
 * WXOfficialDetailActivity with that entry's name and title.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixtanix.together.bean.WXOfficailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserPhotoWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class WXOfficialActivity extends BaseActivity {


    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    /**
     * The single request in flight. It is cancelled before a new one replaces it and again in
     * onDestroy, so at most one page load can reach the callbacks.
     */
    private Protocol protocol;
    /**
     * Offset of the next page to ask for. It moves forward by PAGE_SIZE only after a successful
     * response and is set back to 0 by pull-to-refresh, so a failed request leaves it unchanged.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Rows shown by the adapter. It is changed only inside runnables posted to handler and in
     * onDestroy, so every change happens on the main thread.
     */
    private ArrayList<WXOfficailBean.OfficailBean> ms = new ArrayList<WXOfficailBean.OfficailBean>();

    /**
     * Built while the activity is constructed, so it posts to the main thread's looper; that is
     * where the network callbacks touch the views.
     */
    private Handler handler = new Handler();

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private AutoLoadListScrollListener scrollListener;
    private NetWorkView footer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_list);
        toolbar.setTitle("");
        tv_title.setText("所有公众号");
        setSupportActionBar(toolbar);

        // initView must run first, because getData uses listView, footer and scrollListener.
        initView();
        getData(false);
    }

    private void getData(final boolean isReset) {

        // A reset comes from a pull-to-refresh, so the footer spinner stays hidden; a plain load
        // shows progress in the footer.
        if (isReset){
            footer.hide();
        }else{
            footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Pull-to-refresh and auto-load stay locked until a callback runs. The success path turns
        // auto-load back on only when a full page arrives, and the failure path does not turn it
        // back on.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol = TogetherWebAPI.getAllWxOfficial(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(WXOfficailBean.class) {

            @Override
            public void onResult(final Bean result) {
                // The result may arrive off the main thread, so all view and list work is posted
                // to handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // Example: after two successful loads startPosition is 20, so the
                                // next request asks for rows 20 to 29.
                                startPosition = startPosition + PAGE_SIZE;
                                WXOfficailBean bean = (WXOfficailBean) result;
                                // The old rows are cleared only when the reset page has arrived,
                                // so the previous list stays visible while the refresh is running.
                                if (isReset) {
                                    ms.clear();
                                }
                                ms.addAll(bean.officailBeens);
                                // A short page means there is nothing more to fetch. With 7 rows
                                // the flag stays false and scrolling no longer triggers request().
                                scrollListener.setFlag(bean.officailBeens.size() >= PAGE_SIZE);
                                footer.showEnding();
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException e) {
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
                                // A WebAPIException carries a message from the server, which is
                                // shown as it is; any other failure shows the generic IO string
                                // resource.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(activityContext, e, 0);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException e1) {
                            // Any Resources.NotFoundException thrown inside the block, for example
                            // by getString, is only logged, so a missing resource cannot crash the
                            // main thread.
                            Logger.w(e1);
                        }

                    }
                });
            }

        });

    }


    private void initView() {

        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The offset is reset before getData, so the reset request asks for the first
                // page.
                startPosition = 0;
                getData(true);
            }

        });

        scrollListener = new AutoLoadListScrollListener() {

            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);

        // The footer shows load progress, end-of-list and error messages. It stays hidden until
        // the first getData call.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.hide();
        listView.addFooterView(footer);

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return ms.size();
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
                // A view recycled by the list already holds its ViewHolder in its tag, so the
                // child views are looked up only once for each inflated row.
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.v_wx_official_item, null);
                    holder = new ViewHolder();
                    holder.photo = (UserPhotoWidget) convertView.findViewById(R.id.user_photo);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final WXOfficailBean.OfficailBean bean = ms.get(position);
                // The listener is attached again on every bind because a recycled view may now
                // stand for a different position. The extras are read by
                // WXOfficialDetailActivity.onCreate.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(activityContext, WXOfficialDetailActivity.class)
                                .putExtra("wxofficial_name",bean.name)
                                .putExtra("wxofficial_title",bean.title));
                    }
                });
                // A null cover is passed on as an empty string, so refershView always receives a
                // non-null value.
                if(bean.cover!=null){
                    holder.photo.refershView(bean.cover, 0, -1);
                }else{
                    holder.photo.refershView("", 0, -1);
                }

                holder.name.setText(bean.title);

                return convertView;
            }
        };


        listView.setAdapter(adapter);



    }

    private static class ViewHolder {
        private UserPhotoWidget photo;
        private TextView name;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Removes every runnable still waiting in handler, so a response already posted cannot
        // touch views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        ms.clear();
    }

}

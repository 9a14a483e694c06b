/*
 * Shows a paged list of follow messages from the Together web API, opens the user or shop page
 * when a row is tapped, and deletes the whole list from the options menu. onCreate builds the
 * list, adapter and footer, then getData asks for the first page. Each response is posted to the
 * main thread and added to mailFollowBeans. The size of that response decides the footer state and
 * whether the scroll listener may load another page. Paging, pull-to-refresh and delete share
 * startPosition, protocol and the list, so each path cancels any pending page request before it
 * changes them.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MailFollowsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.MsgeItemWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MailFollowActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private NetWorkView footer;
    private BaseAdapter adapter;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Number of items asked for in each request; a response with fewer items than this is treated
     * as the last page.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Offset of the next page to request. It grows by PAGE_SIZE after each successful response and
     * goes back to 0 on refresh or delete; after two full pages it is 20.
     */
    private int startPosition = 0;
    private Protocol protocol;
    private Protocol deleteProtocol;
    /**
     * Backing data for the adapter; it is changed only on the main thread, from UI callbacks or
     * from runnables posted through handler.
     */
    private ArrayList<MailFollowsBean.MailFollowBean> mailFollowBeans = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so network callbacks posted here run where
     * views and mailFollowBeans may be touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mail_follow);
        initView();
        // isReset is false on first load, so the footer shows its spinner and the response is
        // appended to the empty list.
        getData(false);
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh stays off until the first response arrives, so a refresh can't start
        // while the initial load is still running.
        listView.setRefreshable(false);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // A refresh starts paging again from the top; getData(true) then replaces the list
                // instead of appending to it.
                startPosition = 0;
                getData(true);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mailFollowBeans.size();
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
                if (convertView == null) {
                    // Rows are recycled: a non-null convertView is reused and only rebound to the
                    // bean at this position.
                    convertView = View.inflate(App.app, R.layout.v_msg_item, null);
                }
                try {
                    final MailFollowsBean.MailFollowBean bean = mailFollowBeans.get(position);
                    ((MsgeItemWidget) convertView).refresh(bean);
                    // The listener is set again on every bind, so a recycled row never opens the
                    // page of the item it showed before.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row without a user id does nothing when tapped. If store is "0",
                            // the user page opens; any other value opens the shop page. Both pass
                            // the id under the same "user_id" extra.
                            if (bean.u != null && !TextUtils.isEmpty(bean.u.id)) {
                                if (bean.u.store.equals("0")) {
                                    Intent intent = new Intent(activityContext, UserActivity.class);
                                    intent.putExtra("user_id", bean.u.id);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activityContext, ShopActivity.class);
                                    intent.putExtra("user_id", bean.u.id);
                                    startActivity(intent);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    // A binding failure is logged and the row is still returned, so one bad item
                    // does not stop the list from drawing.
                    Logger.w(e);
                }
                return convertView;
            }
        };
        // The footer works as loading spinner, end marker, empty-state text and error text; it
        // starts as a spinner for the first load.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                // getData switches the listener's flag on only after a full page arrives; that is
                // what lets further auto-loads through.
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        listView.setAdapter(adapter);
    }

    /**
     * Requests the page at startPosition; when isReset is true the response replaces the list
     * instead of being added to it.
     */
    private void getData(final boolean isReset) {
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Auto-load and pull-to-refresh are switched off until this request ends, so no second
        // page request starts on top of it.
        scrollListener.setFlag(false);
        listView.setRefreshable(false);
        // Any earlier page request is cancelled, so a stale response can't add its page out of
        // order.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getMailFollows(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(MailFollowsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isDestroy skips responses that arrive after the activity has been
                            // destroyed.
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                MailFollowsBean bean = (MailFollowsBean) o;
                                if (isReset) {
                                    // The list is cleared here, not when the refresh starts, so
                                    // the old items stay visible until the new data is ready.
                                    mailFollowBeans.clear();
                                }
                                // The offset grows by PAGE_SIZE even when fewer items came back; a
                                // short page ends paging anyway because the flag stays off.
                                startPosition += PAGE_SIZE;
                                mailFollowBeans.addAll(bean.cs);
                                // Short page cases: from offset 0, 0 items shows the no-messages
                                // text and 4 items shows the ending marker. A full page of 10
                                // keeps the spinner and turns auto-load back on for offset 10.
                                if (bean.cs.size() < PAGE_SIZE) {
                                    if (mailFollowBeans.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_msg));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    footer.showProgress();
                                    scrollListener.setFlag(true);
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
                        if (!isDestroy) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // A WebAPIException shows its own message; any other failure shows the
                            // general IOExceptionPoint text. Auto-load stays off after an error,
                            // and pull-to-refresh is switched back on so the user can retry.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled and posted runnables are removed, so no callback touches the
        // views after destruction.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    // **************************** Menu **********************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            delteMail();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Deletes every follow message on the server with one request; it does nothing if the list is
     * already empty.
     */
    private void delteMail() {
        if (!mailFollowBeans.isEmpty()) {
            TogetherCommon.showProgress(activityContext);
            if (deleteProtocol != null) {
                deleteProtocol.cancel();
                deleteProtocol = null;
            }
            deleteProtocol = TogetherWebAPI.deleteMailFollows(App.app);
            deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestroy) {
                                    TogetherCommon.dimissProgres();
                                    // A page request still running is cancelled so its response
                                    // can't refill the list after it is cleared. Pull-to-refresh
                                    // is switched back on here because getData had turned it off
                                    // for that request.
                                    if (protocol != null) {
                                        protocol.cancel();
                                        protocol = null;
                                        listView.onRefreshComplete();
                                        listView.setRefreshable(true);
                                    }
                                    mailFollowBeans.clear();
                                    footer.showNoData(getResources().getString(R.string.no_msg));
                                    // The next refresh or auto-load starts again from the first
                                    // page.
                                    startPosition = 0;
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
                                    TogetherCommon.dimissProgres();
                                    if (e instanceof WebAPIException) {
                                        // On failure the list is kept as it was; only the footer
                                        // and a toast report the error.
                                        footer.showNoData(e.getMessage());
                                    } else {
                                        footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                    }
                                    TogetherCommon.showExceptionToast(activityContext, e, 0);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Resources.NotFoundException e1) {
                                Logger.w(e1);
                            }
                        }
                    });
                }
            });
        }
    }
}

/*
 * Shows a paged list of official messages from the Together web API and lets the user delete all
 * of them from the options menu. It follows the same flow as the follow-message screen: onCreate
 * sets up the list and footer, and getData fetches pages of PAGE_SIZE. Each response is posted
 * back to the main thread, where it is added to mailOfficialBeans and the footer state and
 * auto-load flag are updated. Rows only show content and have no tap action. onDestroy cancels the
 * page and delete requests and removes pending callbacks.
 */
package com.ixtanix.together.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.ixtanix.together.bean.MailOfficialsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.MsgeItemWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MailOfficialActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private NetWorkView footer;
    private BaseAdapter adapter;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Items per request; any response shorter than this ends paging.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Offset sent with the next page request. It grows by 10 after each successful response and is
     * reset to 0 by refresh and by delete.
     */
    private int startPosition = 0;
    private Protocol protocol;
    private Protocol deleteProtocol;
    /**
     * Items shown by the adapter; it is read and changed only on the main thread.
     */
    private ArrayList<MailOfficialsBean.MailOfficialBean> mailOfficialBeans = new ArrayList<>();
    /**
     * Bound to the main looper because the activity is built on the main thread; network results
     * are posted through it before they touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mail_official);
        initView();
        getData(false);
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // Refresh is disabled until the first page answers, so the first load and a refresh can't
        // overlap.
        listView.setRefreshable(false);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // A refresh resets the offset and asks for the first page with isReset true, so
                // the list is replaced rather than extended.
                startPosition = 0;
                getData(true);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return mailOfficialBeans.size();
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
                    // A new row is inflated only when there is no recycled view to reuse.
                    convertView = View.inflate(App.app, R.layout.v_msg_item, null);
                }
                try {
                    final MailOfficialsBean.MailOfficialBean bean = mailOfficialBeans.get(position);
                    ((MsgeItemWidget) convertView).refresh(bean);
                } catch (Exception e) {
                    // A row that fails to bind is logged and still returned, leaving the rest of
                    // the list working.
                    Logger.w(e);
                }
                return convertView;
            }
        };
        // A single footer view shows progress, the end of the list, the empty state or an error.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                // This runs only when the flag set in getData is on, which happens only after a
                // full page.
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        listView.setAdapter(adapter);
    }

    /**
     * Fetches the page at startPosition. isReset decides whether the result replaces the list or
     * is appended to it.
     */
    private void getData(final boolean isReset) {
        if (isReset) {
            // On a reset the footer is hidden instead of spinning.
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Both load triggers are blocked while this request is in flight.
        scrollListener.setFlag(false);
        listView.setRefreshable(false);
        // Cancels a previous page request so its late response can't be appended.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getMailOfficials(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(MailOfficialsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Skips any response that arrives after destruction.
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                MailOfficialsBean bean = (MailOfficialsBean) o;
                                if (isReset) {
                                    mailOfficialBeans.clear();
                                }
                                // Worked case: at offset 20 a response of 3 items makes the offset
                                // 30, appends the 3 items and shows the ending marker. A response
                                // of 10 keeps the spinner and switches auto-load back on.
                                startPosition += PAGE_SIZE;
                                mailOfficialBeans.addAll(bean.cs);
                                if (bean.cs.size() < PAGE_SIZE) {
                                    if (mailOfficialBeans.isEmpty()) {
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
                            // A WebAPIException shows its own message in the footer; any other
                            // failure shows the IOExceptionPoint text. Auto-load stays off, so
                            // retrying is left to pull-to-refresh.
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
        // Cancelling both requests and removing posted runnables keeps late callbacks away from
        // the destroyed views.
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
     * Sends one request that deletes all official messages; it is skipped when nothing is listed.
     */
    private void delteMail() {
        if (!mailOfficialBeans.isEmpty()) {
            TogetherCommon.showProgress(activityContext);
            if (deleteProtocol != null) {
                deleteProtocol.cancel();
                deleteProtocol = null;
            }
            deleteProtocol = TogetherWebAPI.deleteMailOfficials(App.app);
            deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestroy) {
                                    TogetherCommon.dimissProgres();
                                    // A page request still running is cancelled so it can't add
                                    // items back after the clear; refresh is switched back on
                                    // because getData disabled it.
                                    if (protocol != null) {
                                        protocol.cancel();
                                        protocol = null;
                                        listView.onRefreshComplete();
                                        listView.setRefreshable(true);
                                    }
                                    mailOfficialBeans.clear();
                                    footer.showNoData(getResources().getString(R.string.no_msg));
                                    // Paging starts again from offset 0 after the delete.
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
                                        // If the delete fails, the current items are kept and the
                                        // error is shown in the footer and a toast.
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

/*
 * Shows missions two per row in a pull-to-refresh list that loads more pages as the user scrolls.
 * getData is called from onCreate and pull-to-refresh with isReset true, and from the auto-load
 * listener with isReset false. It cancels any request still running and asks the web API for
 * PAGE_SIZE missions from startPosition. The reply is handled on the main thread through handler:
 * fs is cleared on reset or appended to, and the footer and the scroll listener's flag are set by
 * whether a full page came back. Errors are shown in the footer, and one message sends the user to
 * the login screen.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MissionAllBean;
import com.ixtanix.together.bean.MissionBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.MissionListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class MissionAllActivity extends BaseActivity {
    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    private NetWorkView footer;
    Protocol protocol;
    private AutoLoadListScrollListener scrollListener;
    private BaseAdapter adapter;
    /**
     * Offset of the next page to request. Pull-to-refresh sets it to 0 and each successful reply
     * adds PAGE_SIZE, so the third request asks for offset 20.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Every mission loaded so far, in reply order; row i of the list shows entries 2i and 2i+1.
     */
    public ArrayList<MissionBean> fs = new ArrayList<>();
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_missionall);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // init must run before getData, because getData uses the listView, footer and
        // scrollListener that init sets up.
        init();
        getData(true);
    }

    private void init() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at offset 0 re-fetches the first page, and getData(true) clears fs
                // when the reply arrives.
                startPosition = 0;
                getData(true);
            }
        });
        adapter = new BaseAdapter() {
            // The row count rounds up, so 5 missions give 5/2 + 5%2 = 2 + 1 = 3 rows.
            @Override
            public int getCount() {
                // two missions per row
                return fs.size() / 2 + fs.size() % 2 ;
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder holder = null;
                if (view == null) {
                    view = View.inflate(App.app, R.layout.v_mission_item, null);
                    holder = new ViewHolder();
                    holder.widget = (MissionListWidget) view.findViewById(R.id.w_mission);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                try {
                    // Row i starts at index 2i, so row 2 shows fs[4] and, if present, fs[5].
                    MissionBean bean = fs.get(i * 2);
                    Logger.d("position:", "position:" + i * 2);
                    MissionBean bean2;
                    // The right-hand slot is empty when 2i+2 exceeds the size: with 5 missions,
                    // row 2 gives 6 > 5, so only fs[4] is passed and bean2 stays null.
                    if (i * 2 + 2 > fs.size()) {
                        bean2 = null;
                    } else {
                        bean2 = fs.get(i * 2 + 1);
                        Logger.d("position:", "position:" + (i * 2 + 1));
                    }
                    holder.widget.refreshView(activityContext, bean
                            , bean2);
                } catch (Exception e) {
                    // Any failure while binding is logged, and the view is returned with whatever
                    // content it already had.
                    Logger.w(e);
                }
                return view;
            }
        };
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        // The footer starts as a progress indicator for the first load and is attached before
        // setAdapter.
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                super.onScrollStateChanged(absListView, i);
                Log.d("aaa", "aaaaaa2222a");
            }

            @Override
            public void request() {
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until a reply brings back a full page.
        scrollListener.setFlag(false);
    }

    /**
     * Posts network callbacks to the looper of the thread that builds the activity, where the list
     * and footer are updated.
     */
    Handler handler = new Handler();

    private void getData(final boolean isReset) {
        // Both triggers are turned off so no second request starts while this one runs; the result
        // and error callbacks turn pull-to-refresh back on.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Cancelling the earlier request means only the latest request's reply updates the list.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.missionAll(App.app, startPosition + "", PAGE_SIZE + "");
        protocol.startTrans(new OnJsonProtocolResult(MissionAllBean.class) {
            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // After the activity is destroyed, the reply is dropped without
                            // touching any views.
                            if (isDestroy) {
                                return;
                            }
                            MissionAllBean missionAllBean = (MissionAllBean) bean;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // The offset moves by a whole page whatever the reply's size.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(missionAllBean.missions);
                            // A page shorter than PAGE_SIZE means there is no more data. The
                            // footer then shows the no-data text if nothing is loaded, or the end
                            // marker otherwise, and auto-load stays off.
                            if (missionAllBean.missions.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_shopConsume));
                                } else {
                                    footer.showEnding();
                                }
                            } else {
                                // After a full page, auto-load is turned back on so that reaching
                                // the bottom requests the next offset.
                                scrollListener.setFlag(true);
                                footer.showProgress();
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                        // This runs outside the try, so the list redraws even when handling the
                        // reply threw an exception.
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
                            if (isDestroy) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // A WebAPIException shows its own message; any other exception shows
                            // the generic network-error text.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            // When the message equals this fixed string, the login screen opens
                            // and this activity finishes.
                            if (e.getMessage().equals("请先登录")) {
                                startActivity(new Intent(activityContext,LoginActivity.class));
                                finish();
                            }
                        } catch (Exception e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stored in the row's tag so a recycled row reuses its widget without another findViewById.
     */
    public static class ViewHolder {
        public MissionListWidget widget;
    }
}

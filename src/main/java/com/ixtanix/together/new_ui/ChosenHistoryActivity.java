/*
 * Shows a paged list of chosen-history entries from the web API, with pull-to-refresh and loading
 * more as the user scrolls. getData requests PAGE_SIZE items from startPosition and cancels any
 * request still in flight. It posts the result to the main thread, where fs is filled and the
 * footer shows progress, the end of the list, or an empty or error message. init wires the refresh
 * listener, which reloads from offset 0, the adapter that reads fs, the footer, and the scroll
 * listener whose request() appends the next page. The scroll listener's flag gates auto-loading
 * and is set true only after a full page arrives.
 */
package com.ixtanix.together.new_ui;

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
import com.ixtanix.together.bean.ChosenBean;
import com.ixtanix.together.bean.ChosenHistoryBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.ChosenHistoryWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class ChosenHistoryActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    /**
     * Keeps this activity for the anonymous callbacks, which use it as the toast context.
     */
    private ChosenHistoryActivity mActivity;
    /**
     * Offset of the next page to request. It advances by PAGE_SIZE after each successful page and
     * is set back to 0 on pull-to-refresh.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    /**
     * Backing list for the adapter; it is only changed inside handler posts, on the main thread.
     */
    public ArrayList<ChosenBean> fs = new ArrayList<>();
    private AutoLoadListScrollListener scrollListener;
    Protocol protocol;
    /**
     * Created with the activity on the main thread, so the Runnables posted to it run on the UI
     * thread.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_chosen_history);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        mActivity = this;
        // init must run first, because getData uses listView, scrollListener and footer, which
        // init creates.
        init();
        getData(true);
    }

    /**
     * isReset true replaces the list contents with the fetched page; false appends the page to fs.
     */
    private void getData(final boolean isReset) {
        // Pull-to-refresh and auto-load stay off while the request runs, so no second request can
        // start; the result and error callbacks turn refresh back on.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Cancels the earlier request so its late response cannot mix into fs.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.chosenHistoryList(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(ChosenHistoryBean.class) {
            @Override
            public void onResult(final Bean result) {
               // Posts to the main thread because this touches views and fs.
               handler.post(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           if (isDestroy) {
                               return;
                           }
                           ChosenHistoryBean bean = (ChosenHistoryBean) result;
                           listView.onRefreshComplete();
                           listView.setRefreshable(true);
                           // For example, the first load asks for offset 0 and leaves
                           // startPosition at 10, so the next auto-load asks for 10 to 20. On
                           // refresh the caller has already reset it to 0.
                           startPosition = startPosition + PAGE_SIZE;
                           if (isReset) {
                               fs.clear();
                           }
                           fs.addAll(bean.chosenBeanArrayList);
                           // A short page means there is no more data. With 7 of 10 items the
                           // footer shows the end of the list, and with nothing in fs it shows the
                           // empty message. A full page turns auto-load back on.
                           if (bean.chosenBeanArrayList.size() < PAGE_SIZE) {
                               if (fs.isEmpty()) {
                                   footer.showNoData(getResources().getString(R.string.no_shopConsume));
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
                       // Runs outside the try, so the list redraws even when handling the result
                       // threw.
                       adapter.notifyDataSetChanged();
                   }
               });
            }

            @Override
            public void onException(final Exception exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Server errors show their own message and other failures a generic
                            // one. startPosition is not advanced and the auto-load flag stays
                            // false, so only a pull-to-refresh starts a new request.
                            if (exception instanceof WebAPIException) {
                                footer.showNoData(exception.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(mActivity, exception, 0);
                        } catch (Exception e) {
                            Logger.w(e);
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
                // Resets the offset before a reset load, so the first page is fetched again.
                startPosition=0;
                getData(true);
            }
        });
        adapter=new BaseAdapter() {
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
                // The row layout is inflated only when there is no recycled view, and its widget
                // is cached in the tag.
                ViewHolder holder;
                if(convertView==null){
                    convertView=View.inflate(App.app,R.layout.v_chosen_history,null);
                    holder=new ViewHolder();
                    holder.widget= (ChosenHistoryWidget) convertView.findViewById(R.id.chosen_history);
                    convertView.setTag(holder);
                }else{
                    holder= (ViewHolder) convertView.getTag();
                }
                try {
                    ChosenBean bean=fs.get(position);
                    // An exception while binding one row is logged rather than breaking the list.
                    holder.widget.refreshView(activityContext,bean);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };
        // The footer starts as a spinner and is added before setAdapter, which ListView needs on
        // older platform versions.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                Log.d("aaa","aaaaaa2222a");
            }

            @Override
            public void request() {
                getData(false);
                Log.d("aaa","aaaaaaa");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until the first full page has arrived.
        scrollListener.setFlag(false);
    }

    public static class ViewHolder{
        public ChosenHistoryWidget widget;
    }
}

/*
 * Shows a paged list of feed messages of the kind given by the "feed_type" extra, and loads the
 * first page only when the user is logged in. getData asks for PAGE_SIZE items from startPosition
 * and appends them to ms on the main thread. It then moves startPosition to the list size and sets
 * the footer to loading, end or empty. Pull-to-refresh resets startPosition to 0 and calls
 * getData(true) to replace the list, while the auto-load scroll listener calls getData(false) to
 * append the next page. Both triggers are off while a request runs and are turned back on by its
 * callbacks. Tapping a row that has a feed id opens FeedDetailActivity.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedMsgsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserPhotoWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class FeedMsgListActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private AutoLoadListScrollListener scrollListener;
    private NetWorkView footer;

    private BaseAdapter adapter;

    /**
     * Offset of the next page: 0 before the first load and on refresh, and equal to ms.size()
     * after each successful load.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Backing list read by the adapter; it is changed only on the main thread, in the posted
     * callbacks and in onDestroy.
     */
    private ArrayList<FeedMsgsBean.FeedMsgBean> ms = new ArrayList<>();
    /**
     * Defaults to 0 when the extra is absent.
     */
    private int type;

    private Protocol protocol;

    private Handler handler = new Handler();

    /**
     * Caches a row's subviews in its tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private UserPhotoWidget photo;
        private TextView name;
        private TextView content;
        private TextView time;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feed_msg_list);
        type = getIntent().getIntExtra("feed_type", 0);
        initView();
        // When the user is not logged in, no request is made and the footer stays hidden, as set
        // in initView.
        if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            getData(false);
        }
    }

    private void getData(final boolean isReset) {
        // A refresh hides the footer because the pull header shows progress; an append shows
        // progress in the footer instead.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Disables refresh and auto-load so no second request can start while this one is in
        // flight.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol = TogetherWebAPI.getFeedMsgList(App.app, type, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(FeedMsgsBean.class) {
            @Override
            public void onResult(final Bean result) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                FeedMsgsBean bean = (FeedMsgsBean) result;
                                // On refresh the old items are cleared only once the new page
                                // arrives, so the list stays on screen while loading.
                                if (isReset) {
                                    ms.clear();
                                }
                                ms.addAll(bean.ms);
                                // Example: pages of 10 and then 4 items move startPosition to 10
                                // and then 14, and the short page of 4 marks the end.
                                startPosition = ms.size();
                                // A page shorter than PAGE_SIZE means no more data, so auto-load
                                // stays off; a full page turns it back on. If the last page is
                                // exactly full, one more request returns an empty page and the
                                // footer then shows the ending.
                                if (bean.ms.size() < PAGE_SIZE) {
                                    if (ms.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_msg));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    scrollListener.setFlag(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException notFound) {
                            Logger.w(notFound);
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
                                // After a failure auto-load stays off, so only pull-to-refresh can
                                // load again; the footer and a toast both report the error.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException notFound) {
                            Logger.w(notFound);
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
                // Resets the offset before the request so a refresh always fetches the first page.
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
        // The footer is hidden before it is attached, so nothing shows under the list until a load
        // begins.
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
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.v_feed_msg_item, null);
                    holder = new ViewHolder();
                    holder.photo = (UserPhotoWidget) convertView.findViewById(R.id.user_photo);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The click listener is bound again on every call because a recycled row still
                // holds the previous item's listener.
                final FeedMsgsBean.FeedMsgBean bean = ms.get(position);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items with no feed id ignore taps.
                        if (!TextUtils.isEmpty(bean.fid)) {
                            Intent intent = new Intent(activityContext, FeedDetailActivity.class);
                            intent.putExtra("feed_id", bean.fid);
                            startActivity(intent);
                        }
                    }
                });
                // A null user gets a blank avatar and name, so a recycled row does not keep the
                // previous user's.
                if (bean.u != null) {
                    holder.photo.refershView(bean.u.p, bean.u.lev, bean.u.iv);
                    holder.name.setText(bean.u.n);
                } else {
                    holder.photo.refershView("", 0, 0);
                    holder.name.setText("");
                }
                holder.content.setText(bean.c);
                holder.time.setText(bean.t);

                return convertView;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request and drops pending posts before clearing ms, so no callback refills
        // the list after destroy.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        ms.clear();
    }

}

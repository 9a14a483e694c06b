/*
 * Shows the current user's feed entries in a pull-to-refresh list that loads more as you scroll,
 * fetched ten at a time from TogetherWebAPI.getMyFeedAll using the id from UserInfoInstance;
 * tapping an entry opens FeedDetailActivity with its id. onCreate builds the views and loads the
 * first page. Pull-to-refresh resets startPosition and reloads with isReset, while the scroll
 * listener's request() appends the next page. Each request switches off refreshing and
 * auto-loading until its callback, posted through handler, updates feeds, the footer and those
 * switches. onDestroy sets isDestroy, cancels the request and clears pending posts.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedSimpleBean;
import com.ixtanix.together.bean.FeedSimplesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserFeedWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

/**
 * Describe:我的动态
 */
public class MyFeedActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private Protocol protocol;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    private final int PAGE_SIZE=10;
    private int startPosition=0;
    /**
     * Set at the start of onDestroy; the posted callbacks check it and return.
     */
    public boolean isDestroy=false;
    private ArrayList<FeedSimpleBean> feeds=new ArrayList<>();
    /**
     * Created with the activity, so the result runnables run on its thread, where views may be
     * changed.
     */
    private Handler handler=new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_feed);
        initView();
        getData(false);
    }

    private void initView(){
        listView=(PullToRefreshListView)findViewById(R.id.list);
        // Refresh stays off until the first result or error comes back and turns it on.
        listView.setRefreshable(false);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPosition=0;
                getData(true);
            }
        });
        adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return feeds.size();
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
            public View getView(int position, View view, ViewGroup parent) {
                // The holder is cached in the view's tag, so a recycled row skips findViewById and
                // reuses its UserFeedWidget.
                FeedViewHolder holder=null;
                if(view==null){
                    view=View.inflate(App.app, R.layout.v_user_feed, null);
                    holder=new FeedViewHolder();
                    holder.widget=(UserFeedWidget)view.findViewById(R.id.user_feed);
                    view.setTag(holder);
                }else{
                    holder=(FeedViewHolder)view.getTag();
                }
                try{
                    final FeedSimpleBean bean=feeds.get(position);
                    holder.widget.refreshView(activityContext,bean);
                    // The listener is set again on every bind, so a recycled row opens the feed it
                    // now shows and not the one it showed before.
                    holder.widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(MyFeedActivity.this.activityContext, FeedDetailActivity.class);
                            intent.putExtra("feed_id", bean.id);
                            startActivity(intent);
                        }
                    });
                }catch (Exception e){
                    Logger.w(e);
                }

                return view;
            }
        };
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        footer=(NetWorkView)View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        scrollListener=new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        listView.setAdapter(adapter);
    }

    private void getData(final boolean isReset){
        // A refresh hides the footer, while a load-more shows its progress.
        if(isReset){
            footer.hide();
        }else{
            footer.showProgress();
        }
        // Auto-load and refresh stay off until this request's callback decides whether to turn
        // them back on.
        scrollListener.setFlag(false);
        listView.setRefreshable(false);
        // The earlier request is cancelled before a new one starts, so protocol only ever holds
        // the latest request.
        if(protocol!=null){
            protocol.cancel();
            protocol=null;
        }
        protocol=TogetherWebAPI.getMyFeedAll(App.app, startPosition, PAGE_SIZE, UserInfoInstance.getInstance(App.app).getId(),"0");
        protocol.startTrans(new OnJsonProtocolResult(FeedSimplesBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(isDestroy){
                                return;
                            }
                            // The refresh header is finished before parsing, so it is reset even
                            // if the cast or list access below throws.
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            FeedSimplesBean feedSimplesBean=(FeedSimplesBean)result;
                            if(isReset){
                                feeds.clear();
                            }
                            // The offset grows by PAGE_SIZE on every success; example: pages of 10
                            // and then 3 leave startPosition at 20, and the footer shows the
                            // ending.
                            startPosition=startPosition+PAGE_SIZE;
                            feeds.addAll(feedSimplesBean.feeds);
                            // A short page ends paging: the footer shows the empty text if no
                            // feeds were loaded, otherwise the ending, and the flag stays false. A
                            // full page sets the flag true for the next load.
                            if(feedSimplesBean.feeds.size()<PAGE_SIZE){
                                if(feeds.isEmpty()){
                                    footer.showNoData(getResources().getString(R.string.no_feed));
                                }else{
                                    footer.showEnding();
                                }
                            }else{
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }
                            adapter.notifyDataSetChanged();
                        }catch (Exception e){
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
                        if(isDestroy){
                            return;
                        }
                        listView.onRefreshComplete();
                        listView.setRefreshable(true);
                        // An API error shows its own message in the footer, and any other
                        // exception shows the generic IO text; auto-load stays off until a
                        // pull-to-refresh.
                        if (e instanceof WebAPIException) {
                            footer.showNoData(e.getMessage());
                        } else {
                            footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                        }
                        TogetherCommon.showExceptionToast(activityContext, e, 0);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy, so a callback that is already queued sees it and returns.
        isDestroy=true;
        super.onDestroy();
        if(protocol!=null){
            protocol.cancel();
            protocol=null;
        }
        // Removes runnables posted but not yet run, so no result reaches the destroyed views.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Row holder kept in the view's tag so a row's UserFeedWidget is looked up once.
     */
    public static class FeedViewHolder{
        private UserFeedWidget widget;
    }
}

/*
 * Shows a pull-to-refresh list of dishes that loads more as you scroll, fetched page by page from
 * TogetherWebAPI.getMyDish, with up to a left and a right dish per row; tapping a dish opens
 * DishDetailActivity with its id. onCreate builds the views and asks for the first page.
 * Pull-to-refresh sets startPosition to 0 and reloads with isReset so the list is replaced, while
 * the scroll listener's request() appends the next page. Results and errors come back through
 * handler, and the callbacks update models, the footer, the refresh switch and the scroll flag
 * together. onDestroy cancels the running request and drops pending posts.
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
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DishesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.DishLineWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MyDishActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private Protocol protocol;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Offset of the next page to request; grows by PAGE_SIZE after each successful load and goes
     * back to 0 on pull-to-refresh.
     */
    private int startPosition=0;
    /**
     * Row models behind the adapter; each carries a leftBean and a rightBean, either of which may
     * be null.
     */
    private ArrayList<DishLineWidget.DishViewModle> models=new ArrayList<>();
    private final int PAGE_SIZE=10;
    private int imageWidth=0;
    /**
     * Built with the activity, so the runnables posted to it run on that thread, where views may
     * be changed.
     */
    private Handler handler=new Handler();



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_dish);
        // Half of the screen width after 42 dp, converted to pixels by Device.dip2px, is taken
        // off; example: width 1080 and 126 px for 42 dp gives (1080 - 126) / 2 = 477.
        imageWidth=(Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 42))/2;
        initView();
        getData(false);
    }

    private void initView(){
        listView=(PullToRefreshListView)findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset before getData(true) makes the first page load again, and
                // the result replaces models instead of being appended.
                startPosition=0;
                getData(true);
            }
        });
        adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return models.size();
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
                // A row is inflated only when no recycled view is passed in; the root of
                // v_dish_line is cast to DishLineWidget below.
                if(view==null){
                    view=View.inflate(App.app, R.layout.v_dish_line, null);
                }
                // Any failure while binding is logged, and the view is still returned so the list
                // keeps drawing.
                try{
                    final DishLineWidget.DishViewModle modle=models.get(position);
                    final DishLineWidget dishWidget=(DishLineWidget)view;
                    dishWidget.refreshView(modle);
                    // A click listener is set only for a side that has a dish; each captures this
                    // row's model, so a tap opens that dish's id.
                    if(modle.leftBean!=null){
                        dishWidget.leftWidget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(MyDishActivity.this.activityContext, DishDetailActivity.class);
                                intent.putExtra("dish_id", modle.leftBean.id);
                                startActivity(intent);
                            }
                        });
                    }
                    if(modle.rightBean!=null){
                        dishWidget.rightWidget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(MyDishActivity.this.activityContext, DishDetailActivity.class);
                                intent.putExtra("dish_id", modle.rightBean.id);
                                startActivity(intent);
                            }
                        });
                    }
                }catch (Exception e){
                    Logger.w(e);
                }
                return view;
            }
        };
        // The footer shows progress from the start and is added before setAdapter, which older
        // ListView versions require for footers.
        footer=(NetWorkView)View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener=new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Kept false until the first page arrives, so scrolling cannot trigger request() before
        // then.
        scrollListener.setFlag(false);
    }

    private void getData(final boolean isReset){
        // The earlier request is cancelled before a new one starts, so protocol only ever holds
        // the latest request.
        if(protocol!=null){
            protocol.cancel();
            protocol=null;
        }
        // Pull-to-refresh and the scroll flag stay off while this request runs; only the callbacks
        // turn them back on.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol= getDishProtocol(startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(DishesBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Returns early if the activity was destroyed before this post ran.
                            if(isDestroy){
                                return;
                            }
                            DishesBean dishesBean=(DishesBean)result;
                            if(isReset){
                                models.clear();
                            }
                            // The offset grows even on a short page; example: a first load of 10
                            // gives 10, and a next load of 4 gives 20 and ends paging.
                            startPosition=startPosition+PAGE_SIZE;
                            models.addAll(DishLineWidget.convertData(dishesBean.ds));
                            // A page shorter than PAGE_SIZE means there is no more data: the
                            // footer shows the empty text if models is empty, otherwise the
                            // ending, and the flag stays false. Only a full page sets the flag
                            // true again.
                            if(dishesBean.ds.size()<PAGE_SIZE){
                                if(models.isEmpty()){
                                    footer.showNoData(getResources().getString(R.string.no_dish));
                                }else{
                                    footer.showEnding();
                                }
                            }else{
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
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
                        // exception shows the generic IO text; the scroll flag stays false, so
                        // paging stops until a pull-to-refresh.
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

    /**
     * Protected so a subclass can fetch another list with the same offset and limit paging.
     */
    protected Protocol getDishProtocol(int offset, int limit){
        return TogetherWebAPI.getMyDish(App.app, offset, limit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(protocol!=null){
            protocol.cancel();
            protocol=null;
        }
        // Drops posted runnables that have not run yet, so none of them touches the destroyed
        // views.
        handler.removeCallbacksAndMessages(null);
    }
}

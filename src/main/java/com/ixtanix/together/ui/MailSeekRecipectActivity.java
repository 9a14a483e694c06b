/*
 * Shows a paged list of mail entries about dishes, loaded from a web API, with pull-to-refresh,
 * loading of more entries on scroll, and a menu action that deletes the entries on the server.
 * getData requests one page at startPosition. Its result handler, posted to the UI thread through
 * handler, appends to dishes, advances the offset and decides the footer state and whether scroll
 * loading is re-armed. A refresh resets the offset to zero and clears the list once the response
 * arrives, and a delete resets both the list and the offset. onDestroy cancels both requests and
 * drops pending posts, and every posted callback checks isDestroy before touching views.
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
import com.ixtanix.together.bean.MailSeekDishesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.MsgeItemWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MailSeekRecipectActivity extends BaseActivity {
    /**
     * Number of entries asked for per request; a response shorter than this is taken as the end of
     * the data.
     */
    private final int PAGE_SIZE=10;
    /**
     * Offset of the next page; reset to 0 on refresh and after a successful delete.
     */
    private int startPosition=0;
    /**
     * The page request in flight, if any; getData cancels it before starting a new one, so only
     * the latest request's result is applied.
     */
    private Protocol protocol;
    private Protocol deleteProtocol;
    private PullToRefreshListView listView;
    /**
     * Backing list for the adapter; it is changed only inside runnables posted to handler, so
     * always on the UI thread.
     */
    private ArrayList<MailSeekDishesBean.MailSeekDishBean> dishes=new ArrayList<>();
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and runs posted
     * network results on the UI thread.
     */
    private Handler handler=new Handler();




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mail_seek);
        initView();
        // The first page loads with isReset false, so the footer shows progress while
        // startPosition is still 0.
        getData(false);

    }



    private void initView(){
        listView=(PullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh stays off until the first response arrives; getData also turns it off
        // again for every request.
        listView.setRefreshable(false);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at offset 0; the old rows stay visible until the response
                // clears dishes.
                startPosition=0;
                getData(true);
            }
        });
        adapter=new BaseAdapter() {
            @Override
            public int getCount() {
                return dishes.size();
            }

            @Override
            public Object getItem(int position) {
                // Rows read dishes directly in getView and attach their own click listeners, so
                // item and id lookups are not needed.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The inflated row is cast to MsgeItemWidget below, so the root of v_msg_item must
                // be that widget.
                if(convertView == null){
                    convertView = View.inflate(App.app, R.layout.v_msg_item, null);
                }
                // A failed cast or a missing user_photo view is logged, and the row is returned
                // without fresh data.
                try {
                    MailSeekDishesBean.MailSeekDishBean bean= dishes.get(position);
                    ((MsgeItemWidget)convertView).refresh(bean);
                    final MailSeekDishesBean.MailSeekDishBean finalBean = bean;
                    // The listeners are set again on every bind, so a recycled row opens the entry
                    // it currently shows, not an earlier one.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the dish only when the entry has a dish with a non-empty id;
                            // otherwise the tap does nothing.
                            if(finalBean.d!=null && !TextUtils.isEmpty(finalBean.d.id)){
                                Intent intent =new Intent(activityContext, DishDetailActivity.class);
                                intent.putExtra("dish_id",finalBean.d.id);
                                startActivity(intent);
                            }
                        }
                    });
                    convertView.findViewById(R.id.user_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(finalBean.u!=null && !TextUtils.isEmpty(finalBean.u.id)){
                                Intent intent =new Intent(activityContext, UserActivity.class);
                                intent.putExtra("user_id",finalBean.u.id);
                                startActivity(intent);
                            }
                        }
                    });
                }catch (Exception e){
                    Logger.w(e);
                }
                return convertView;
            }

        };
        footer =(NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        // Asks for the next page when the list scrolls near its end; getData's flag calls decide
        // when this may fire.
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
        // On a refresh the pull header already shows progress, so the footer is hidden instead of
        // showing a second spinner.
        if(isReset){
            footer.hide();
        }else{
            footer.showProgress();
        }
        // Auto-load and refresh stay off while a request is out, so requests cannot overlap;
        // auto-load is turned back on only after a full page.
        scrollListener.setFlag(false);
        listView.setRefreshable(false);
        if(protocol!=null){
            protocol.cancel();
            protocol=null;
        }
        protocol= TogetherWebAPI.getMailRecipe(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(MailSeekDishesBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            if(!isDestroy){
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                MailSeekDishesBean recipes=(MailSeekDishesBean)result;
                                if(isReset){
                                    dishes.clear();
                                }
                                // Moves the offset one page ahead. For example, after two full
                                // pages startPosition is 20, and the next request starts at entry
                                // 20.
                                startPosition+=10;
                                dishes.addAll(recipes.cs);
                                // A short page ends loading. For example, 7 entries means no more
                                // data: the footer shows the no-message text if the list is still
                                // empty, otherwise the ending state. The scroll flag stays false,
                                // so only a refresh loads again.
                                if(recipes.cs.size()<PAGE_SIZE){
                                    if(dishes.isEmpty()){
                                        footer.showNoData(getResources().getString(R.string.no_msg));
                                    }else{
                                        footer.showEnding();
                                    }
                                }else{
                                    // A full page may have more behind it, so the spinner stays
                                    // and auto-load is turned back on.
                                    footer.showProgress();
                                    scrollListener.setFlag(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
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
                        if(!isDestroy){
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // A WebAPIException shows the server's message; any other failure
                            // shows the generic network text. Auto-load stays off, so loading
                            // resumes only by pull-to-refresh.
                            if(e instanceof WebAPIException){
                                footer.showNoData(e.getMessage());
                            }else{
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
        if (protocol != null){
            protocol.cancel();
            protocol=null;
        }
        if(deleteProtocol!=null){
            deleteProtocol.cancel();
            deleteProtocol=null;
        }
        // Drops runnables that are already posted, so no result handler runs against views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.action_delete){
            delteMail();
        }
        return super.onOptionsItemSelected(item);
    }


    private void delteMail(){
        // No request is sent when the list is empty. The request carries no entry ids.
        if(!dishes.isEmpty()){
            TogetherCommon.showProgress(activityContext);
            if(deleteProtocol!=null){
                deleteProtocol.cancel();
                deleteProtocol=null;
            }
            // Any earlier delete request is cancelled above, so only this request's callbacks
            // update the screen.
            deleteProtocol=TogetherWebAPI.deleteMailSeek(App.app);
            deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestroy) {
                                    TogetherCommon.dimissProgres();
                                    // A page request still running is cancelled so its result does
                                    // not refill the cleared list. Its callback would have ended
                                    // the pull state, so that is done here.
                                    if (protocol != null) {
                                        protocol.cancel();
                                        protocol = null;
                                        listView.onRefreshComplete();
                                        listView.setRefreshable(true);
                                    }
                                    dishes.clear();
                                    footer.showNoData(getResources().getString(R.string.no_msg));
                                    // The offset goes back to 0, so the next load starts from the
                                    // first entry.
                                    startPosition = 0;
                                    adapter.notifyDataSetChanged();
                                }
                            }catch (Resources.NotFoundException e){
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
                            try{
                                if(!isDestroy){
                                    TogetherCommon.dimissProgres();
                                    // After a failed delete the entries stay in the list, but the
                                    // footer shows the error text in place of the loading state.
                                    if(e instanceof WebAPIException){
                                        footer.showNoData(e.getMessage());
                                    }else{
                                        footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                    }
                                    TogetherCommon.showExceptionToast(activityContext, e, 0);
                                    adapter.notifyDataSetChanged();
                                }
                            }catch (Resources.NotFoundException ex){
                                Logger.w(ex);
                            }
                        }
                    });
                }
            });
        }
    }
}

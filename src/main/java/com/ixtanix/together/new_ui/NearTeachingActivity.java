/*
 * Shows a pull-to-refresh list of nearby stores for the city saved by LocalCityHelper, loaded ten
 * at a time from TogetherWebAPI.schoolNearBy with an optional id read from a VIEW intent. The
 * activity builds one StoreView page inside a SegmentControlWidget. That page fetches pages,
 * appends them to storeList, and rebuilds the parallel itemType/itemData lists through
 * convertData, which the adapter reads with a highlighted top row first. Network callbacks are
 * posted to the shared handler so list updates run on the thread that created the activity.
 * Picking a new city saves it, broadcasts it on EventBus and reloads the first page.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.NearSchoolBean;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.EditFindCityActivity;
import com.ixtanix.together.ui.StoreDetailActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.NearStoreTopWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.TeachingWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NearTeachingActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private TextView    cityName;
    private TextView    city;

    private SegmentControlWidget widget;

    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_near_teaching);
        Intent intent = getIntent();
        // Only a VIEW intent that carries data can supply the id; in every other case `no` stays
        // null and is passed to the request as null.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs,
                    // so the exception is caught and logged and `no` keeps its previous value.
                    no = uri.getQueryParameter("id");
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        }
        initView();
    }

    private String no;

    private void initView() {

        back = ((ImageButton) findViewById(R.id.back));
        back.setOnClickListener(this);
        cityName = ((TextView) findViewById(R.id.city_name));
        // If no city has been saved yet, a prompt replaces the city name; the second call reads
        // the same saved value again.
        if (StringUtils.isEmpty(LocalCityHelper.getLocalCityName(App.app))) {
            cityName.setText("请选择您所在的城市");
        } else {
            cityName.setText(LocalCityHelper.getLocalCityName(App.app));
        }
        city = ((TextView) findViewById(R.id.city));
        city.setOnClickListener(this);
        widget = ((SegmentControlWidget) findViewById(R.id.segment_control));

        // This is the only page, and onActivityResult and onDestroy both rely on views.get(0)
        // being this StoreView.
        views.add(new StoreView("店铺", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null)));
        widget.addViews(views);
        widget.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.city:
                Intent intent = new Intent(activityContext, EditFindCityActivity.class);
                // Request code 10005 must match the check in onActivityResult, or the chosen city
                // is ignored.
                startActivityForResult(intent, 10005);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10005) {
            // The picker returns the chosen city as the serializable extra "user_city"; a missing
            // extra leaves everything unchanged.
            CityBean bean = ((CityBean) data.getSerializableExtra("user_city"));
            if (bean != null) {
                LocalCityHelper.saveLocalCity(App.app, bean);
                // Other EventBus subscribers receive the new CityBean, while this screen updates
                // its own label and reloads directly.
                EventBus.getDefault().post(bean);
                cityName.setText(bean.n);
                try {
                    ((StoreView) views.get(0)).getData(true);
                } catch (Exception e) {
                    Logger.w(e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ((StoreView) views.get(0)).onHide(0);
        } catch (Exception e) {
            Logger.w(e);
        }

        // The handler is shared with StoreView, so this removes every pending result or exception
        // runnable, not only the activity's own.
        handler.removeCallbacksAndMessages(null);
        views.clear();
        views = null;
    }

    /**
     * One page of the segment control that owns the list view, its adapter, its footer and the
     * paging state; it writes the activity-level itemType, itemData and topBean through
     * convertData.
     */
    private class StoreView extends SegmentControlWidget.ViewPageModel {

        private PullToRefreshListView    listView;
        /**
         * Offset of the next page to request; each successful response advances it by PAGE_SIZE.
         */
        private int                      startPosition = 0;
        private final int                PAGE_SIZE     = 10;
        private NetWorkView              footer        = null;
        private Protocol                 protocol;
        private BaseAdapter              adapter;
        private AutoLoadListScrollListener scrollListener;
        private int                      sortOrder;
        private ArrayList<StoreDetailBean> storeList  = new ArrayList<>();

        /**
         * Both holder fields are overwritten on every getView call, so they only ever refer to the
         * row currently being bound.
         */
        ViewHolder1 holder1 = null;

        ViewHolder holder = null;

        protected StoreView(String title, View view) {
            super(view);
            listView = (PullToRefreshListView) view;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // getData(true) resets the offset itself too, so this assignment changes
                    // nothing on its own.
                    startPosition = 0;
                    getData(true);
                }
            });
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // the top item precedes the stores in itemData
                    return storeList.isEmpty() ? 0 : itemData.size();
                }

                @Override
                public int getItemViewType(int position) {

                    // Indexes itemType, which convertData keeps the same length and order as
                    // itemData.
                    return itemType.get(position);
                }

                @Override
                public int getViewTypeCount() {
                    // Must stay equal to the number of distinct type values, because BaseAdapter
                    // requires types in 0 to getViewTypeCount() - 1.
                    return 2;
                }

                @Override
                public Object getItem(int position) {
                    return itemData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = null;
                    switch (getItemViewType(position)){
                        case TYPE_TOP:
                            view = getTopView(convertView,getItem(position));
                            break;
                        case TYPE_DATE:
                            view = getDataView(convertView,getItem(position));
                            break;
                        default:
                            // Fallback for a type other than TYPE_TOP or TYPE_DATE; it is never
                            // recycled through a holder.
                            view = new TextView(App.app);
                    }
                    return view;
                }
            };
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            scrollListener = new AutoLoadListScrollListener() {
                @Override
                public void request() {
                    getData(false);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            scrollListener.setFlag(false);
        }

        private View getTopView(View convertView, Object item) {
            // A recycled view of this type carries a ViewHolder1 tag, because ListView only passes
            // convertView of the same view type.
            if (convertView == null) {
                convertView = View.inflate(App.app, R.layout.v_near_store_top, null);
                holder1 = new ViewHolder1();
                holder1.widget = (NearStoreTopWidget) convertView.findViewById(R.id.w_store);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
            try {
                // A failed cast or a failure inside refreshView is logged, and the row is returned
                // unfilled instead of breaking the list.
                final StoreDetailBean bean = (StoreDetailBean) item;
                holder1.widget.refreshView(activityContext,bean,"");
                holder1.widget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activityContext, StoreDetailActivity.class);
                        intent.putExtra("store_id", bean.id);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        private View getDataView(View convertView, Object item) {
            // Same recycling pattern as the top row, using the TeachingWidget store row layout and
            // a ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(App.app, R.layout.v_find_city_teaching_item, null);
                holder = new ViewHolder();
                holder.widget = ((TeachingWidget) convertView.findViewById(R.id.store));
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            try {
                final StoreDetailBean bean = (StoreDetailBean) item;
                holder.widget.refreshView(bean);
                holder.widget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activityContext, StoreDetailActivity.class);
                        intent.putExtra("store_id", bean.id);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        private void getData(final boolean isReset) {
            // A reset shows the full-screen progress and hides the footer; a next-page load shows
            // progress in the footer.
            if (isReset) {
                startPosition = 0;
                footer.hide();
                TogetherCommon.showProgress(activityContext);
            } else {
                footer.showProgress();
            }
            // Pull-to-refresh and auto-load stay off until a callback runs, so two loads cannot
            // overlap from user actions.
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            // Any earlier request is cancelled first, so only the newest request updates the list.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            Logger.d("position",startPosition + "");
            protocol = TogetherWebAPI.schoolNearBy(App.app, startPosition,PAGE_SIZE,no);
            protocol.startTrans(new OnJsonProtocolResult(NearSchoolBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The return leaves run() before convertData, so a destroyed
                                // activity never touches the adapter.
                                if (isDestroy) {
                                    return;
                                }
                                TogetherCommon.dimissProgres();
                                NearSchoolBean bean = ((NearSchoolBean) o);
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // The offset advances even on a reset: the reset sets 0 and the
                                // response moves it to 10 before the next page is requested.
                                startPosition = startPosition + PAGE_SIZE;
                                if(isReset){
                                    // Only a reset response replaces topBean, so its adshop stays
                                    // the top row while later pages are appended.
                                    topBean = (NearSchoolBean) o;
                                    storeList.clear();
                                }
                                storeList.addAll(bean.list);
                                // Example: a full page of 10 turns auto-load back on; a following
                                // page of 4 gives 14 stores and shows the ending footer; a first
                                // page of 0 shows the no-store message.
                                if (bean.list.size() < PAGE_SIZE) {
                                    if(storeList.isEmpty()){
                                        footer.showNoData(getResources().getString(R.string.no_store));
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
                            // Runs after a caught failure too, so the rows always match whatever
                            // storeList holds.
                            convertData();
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
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // An empty list always gets the no-store text; otherwise a
                                // WebAPIException shows its own message and any other error shows
                                // the IO message. The auto-load flag stays off, so the next page
                                // can only come after a pull-to-refresh.
                                if(storeList.isEmpty()){
                                    footer.showNoData(getResources().getString(R.string.no_store));
                                }else if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                // In debug builds a failed load fills storeList with sample
                                // stores, so rows still appear.
                                if(Logger.DEBUG){
                                    initData();
                                }
                                TogetherCommon.showExceptionToast(activityContext, e, 0);
                            } catch (Exception e1) {
                                Logger.w(e1);
                            }
                            convertData();
                        }
                    });
                }
            });
        }

        private void convertData() {
            // Rebuilds both lists from scratch so that each index in itemType describes the item
            // at the same index in itemData.
            itemData.clear();
            itemType.clear();
            itemType.add(TYPE_TOP);
            // Position 0 is always the top row taken from the latest reset response's adshop; the
            // stores follow from position 1.
            itemData.add(topBean.adshop);
            for(StoreDetailBean topBean : storeList){
                itemType.add(TYPE_DATE);
                itemData.add(topBean);
            }
            adapter.notifyDataSetChanged();
        }

        private class ViewHolder {

            public TeachingWidget widget;
        }
        private class ViewHolder1 {
            public NearStoreTopWidget widget;
        }
        @Override
        public void onHide(int lastPosition) {
            // Cancels the request and clears the shared handler, so a late response is not applied
            // to a hidden page.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        protected void onInstantiateItem() {

        }


        @Override
        protected void onRepeatClick() {

        }

        @Override
        public void onShow(int position) {
            // The first page is fetched only the first time the page is shown with no stores;
            // later showings keep the loaded list.
            if (storeList.isEmpty()) {
                getData(true);
            }
        }

        private void initData(){
            // Appends five identical stores with fixed field values and two phone entries each,
            // without clearing existing entries.
            for(int i = 0; i < 5; i++){
                StoreDetailBean bean = new StoreDetailBean();
                bean.iu="http://img0.imgtn.bdimg.com/it/u=3515879386,1315987968&fm=21&gp=0.jpg";
                bean.n = "测试店铺";
                bean.id="5";
                bean.pc=100d;
                bean.ve = 1;
                bean.lo="上海浦东机场第三方就垃圾收电费了";
                StoreDetailBean.StoreTelBean bean1 = new StoreDetailBean.StoreTelBean();
                bean1.te = "12345555";
                StoreDetailBean.StoreTelBean bean2 = new StoreDetailBean.StoreTelBean();
                bean2.te = "12345555";
                bean.tes.add(bean1);
                bean.tes.add(bean2);
                storeList.add(bean);
            }
        }
    }

    /**
     * Starts as an empty bean so convertData has an object to read before the first reset response
     * arrives.
     */
    private NearSchoolBean                  topBean = new NearSchoolBean();

    /**
     * These values are returned by getItemViewType and must stay 0 and 1 to fit getViewTypeCount
     * of 2.
     */
    public final int TYPE_TOP = 0;
    public final int TYPE_DATE = 1;

    /** 当前数据类型 */
    public ArrayList<Integer> itemType = new ArrayList<>();
    /** 数据集 */
    public ArrayList<Object>  itemData = new ArrayList<>();

    /**
     * Created during activity construction, so it binds to that thread's looper, and posted
     * callbacks run there.
     */
    private Handler handler  = new Handler();
}

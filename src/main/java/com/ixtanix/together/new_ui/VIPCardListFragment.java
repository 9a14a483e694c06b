/*
 * Shows a paged, pull-to-refresh list of VIP consumption records for the current user, filtered by
 * the type string given to newInstance. onCreateView reads that argument, initView builds the
 * adapter, footer and auto-load scroll listener, and the first page is then requested. getData
 * fetches PAGE_SIZE records from startPosition and posts the response to the handler, which
 * appends the records to vipConsumes and redraws the list. While a request is in flight, getData
 * turns off pull-to-refresh and the scroll listener's flag, and the response handlers turn them
 * back on. initView must run before getData, because getData uses footer, listView and
 * scrollListener.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.VipConsumesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.VipCardItemWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class VIPCardListFragment extends BaseFragment {

    /**
     * Holds the instance most recently built by newInstance.
     */
    private static VIPCardListFragment fragment;
    /**
     * List footer that shows a spinner, an end marker or a no-data message, depending on the last
     * response.
     */
    public NetWorkView footer;
    public AutoLoadListScrollListener scrollListener;
    /**
     * Offset of the next page to request. A refresh resets it to 0, and each successful response
     * advances it by PAGE_SIZE.
     */
    public int startPosition = 0;
    private BaseAdapter adapter;
    private PullToRefreshListView listView;
    private Protocol protocol;
    /**
     * Read from the "type" argument and passed both to the web request and to every row widget.
     * "2" enables click-through on rows, and "1" selects the empty-list message.
     */
    private String type;
    private final int PAGE_SIZE = 10;
    /**
     * Created on the thread that constructs the fragment, so network callbacks posted here run on
     * that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Backing list for the adapter. A reset clears it and every page is appended to it.
     */
    private ArrayList<VipConsumesBean.VipConsumeBean> vipConsumes = new ArrayList<VipConsumesBean.VipConsumeBean>();


    /**
     * Caches the row widget on recycled row views through setTag, so getView skips re-inflating.
     */
    public class ViewHolder {
        private VipCardItemWidget vipCardItemWidget;
    }


    @Override
    public void showFragment() {
    }


    /**
     * The type goes into the argument bundle so that onCreateView can read it back; getArguments()
     * is non-null only for instances built here.
     */
    public static VIPCardListFragment newInstance(Context context, String type) {

        fragment = new VIPCardListFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the PullToRefreshListView itself, and it is returned as the
        // fragment's view.
        listView = (PullToRefreshListView) inflater.inflate(R.layout.v_pulltorefresh_listview, null);
        type = getArguments().getString("type");
        initView();
        // true clears any old rows, shows the blocking progress dialog and hides the footer.
        getData(true);
        return listView;
    }


    private void initView() {

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from offset 0 and replaces the list contents.
                startPosition = 0;
                getData(true);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return vipConsumes.size();
            }


            @Override
            public Object getItem(int position) {
                return vipConsumes.get(position);
            }


            @Override
            public long getItemId(int position) {
                return position;
            }


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_vipcard_item, null);
                    viewHolder.vipCardItemWidget = (VipCardItemWidget) convertView;
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final VipConsumesBean.VipConsumeBean vipConsumeBean = vipConsumes.get(position);
                viewHolder.vipCardItemWidget.refresh(getActivity(), vipConsumeBean, type);

                // For type "2", a row is clickable only when its cv parses to a negative number,
                // for example "-30" gives -30. It then opens VipPayInfoActivity with the store id,
                // name, pay time and serial. A value such as "12.5" clears the listener, so a
                // recycled view does not keep a stale one.
                if (type.equals("2")) {
                    final double cv = StringUtils.toDouble(vipConsumeBean.cv, 0);
                    if (cv < 0) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(App.app, VipPayInfoActivity.class);
                                intent.putExtra("store_id", vipConsumeBean.sid);
                                intent.putExtra("name", vipConsumeBean.sname);
                                intent.putExtra("pay_time", vipConsumeBean.wc);
                                intent.putExtra("pay_sn", vipConsumeBean.sn);
                                startActivity(intent);
                            }
                        });
                    } else {
                        convertView.setOnClickListener(null);
                    }
                }
                return convertView;
            }

        };


        listView.setAdapter(adapter);
        // The footer shows progress from the start, until the first response replaces that state.
        footer = (NetWorkView) View.inflate(App.app,
                R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);

        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            // Auto-load asks for the next page without clearing existing rows.
            @Override
            public void request() {
                getData(false);
            }
        };


        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until a full page has arrived.
        scrollListener.setFlag(false);

    }


    /**
     * A reset (isReset true) blocks the screen with a progress dialog; loading more shows only the
     * footer spinner. In both cases refresh and auto-load are off until a callback runs.
     */
    private void getData(final boolean isReset) {
        if (isReset) {
            startPosition = 0;
            TogetherCommon.showProgress(getActivity());
            footer.hide();
        } else {
            footer.showProgress();
        }
        listView.setRefreshable(false);
        scrollListener.setFlag(false);

        // The request is made for the logged-in user's id, the current type, and the window from
        // startPosition to startPosition plus PAGE_SIZE.
        protocol = TogetherWebAPI.getVipConsume(App.app, UserInfoInstance.getInstance(App.app).getId(), type, startPosition, PAGE_SIZE);

        protocol.startTrans(new OnJsonProtocolResult(VipConsumesBean.class) {

            @Override
            public void onResult(final Bean o) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the isAdded check, so it closes even if
                        // the fragment has been detached. The list and footer are only touched
                        // while the fragment is attached.
                        TogetherCommon.dimissProgres();
                        if (isAdded()) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            if (isReset) {
                                vipConsumes.clear();
                            }
                            // The offset grows by PAGE_SIZE, not by the number of records
                            // received: after two full pages it is 20.
                            startPosition += PAGE_SIZE;
                            VipConsumesBean vipConsumesBean = (VipConsumesBean) o;
                            vipConsumes.addAll(vipConsumesBean.es);
                            // A page shorter than PAGE_SIZE marks the end. If the whole list is
                            // then empty, a no-data message replaces the end marker: no_score for
                            // type "1", no_friend otherwise. A full page of 10 re-enables
                            // auto-load.
                            if (vipConsumesBean.es.size() < PAGE_SIZE) {
                                footer.showEnding();
                                if (vipConsumes.isEmpty()) {
                                    if (type.equals("1") && vipConsumes.size() == 0) {
                                        footer.showNoData(getResources().getString(R.string.no_score));
                                    } else {
                                        footer.showNoData(getResources().getString(R.string.no_friend));
                                    }

                                }
                            } else {
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }
                            // Redraws the list from vipConsumes.
                            convertData();
                        }
                    }
                });
            }


            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TogetherCommon.dimissProgres();
                        if (isAdded()) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                            if (e instanceof WebAPIException) {
                                // A WebAPIException shows its own message in the footer, while
                                // other failures show the generic IOExceptionPoint text. Auto-load
                                // stays off, and pull-to-refresh is back on so the user can retry.
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            convertData();
                        }
                    }
                });
            }
        });

    }

    private void convertData() {
        // Rows are read directly from vipConsumes, so a single notify redraws every appended or
        // cleared entry.
        adapter.notifyDataSetChanged();

    }
}

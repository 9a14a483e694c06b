/*
 * Shows two tabs of the user's fans. The first request fetches both fan counts for the user's
 * store, and only when it succeeds does setData build the tabs with those counts in their titles.
 * Each tab holds its own rows and paging offset, and loads pages of PAGE_SIZE when first shown
 * while empty, on pull-to-refresh (which starts again from offset 0) and on scrolling near the
 * end. All requests share the single protocol field, so starting any request, in either tab,
 * cancels whatever was still in flight. Results are posted to the main-thread handler and dropped
 * once the activity is destroyed.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FansCountBean;
import com.ixtanix.together.bean.UserFSBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.ShopActivity;
import com.ixtanix.together.ui.UserActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.FansListWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class FansManageActivity extends BaseActivity implements View.OnClickListener {
    private SegmentControlWidget widget;
    /**
     * One page model per tab: list type 2 for the first tab and list type 3 for the second.
     */
    private ViewModle viewModle1, viewModle2;
    /**
     * The one in-flight request for the whole screen; getInfo, getData and onDestroy each cancel
     * it before replacing or discarding it.
     */
    private Protocol protocol;
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
    /**
     * Rows requested per page, and also the step by which a tab's offset advances after each
     * successful page.
     */
    private final int PAGE_SIZE = 10;
    private int type = 0;
    private int index = 0;
    /**
     * Created during field initialisation on the thread that builds the activity; network
     * callbacks post their UI work here.
     */
    private Handler handler = new Handler();
    /**
     * Default tab titles, replaced by titles that include the counts before setData runs.
     */
    private String title1="我的粉丝";
    private String title2="潜在粉丝";

    @Override
    public void onClick(View v) {
        // Any click routed to this listener opens the shop message screen.
        startActivity(new Intent(activityContext,ShopSendMessageActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fans_manage);
        type = getIntent().getIntExtra("type", 0);
        widget = (SegmentControlWidget) findViewById(R.id.segment_control);
        // Tabs are built only after the count request succeeds; if it fails, a toast is shown and
        // no tabs appear.
        getInfo();
    }

    /**
     * Builds both tabs in order, hands them to the segment control and redraws it; it runs once
     * per successful getInfo.
     */
    private void setData() {
        viewModle1 = initView(title1, 2);
        views.add(viewModle1);


        viewModle2 = initView(title2, 3);
        views.add(viewModle2);

        widget.addViews(views);
        widget.refresh();
    }

    /**
     * Builds one tab: a pull-to-refresh list with a progress footer, a row adapter over the tab's
     * fs list, and an auto-load scroll listener that stays off until a full page arrives.
     */
    private ViewModle initView(final String title1, int listType) {
        final PullToRefreshListView listView = (PullToRefreshListView) View.inflate(App.app,
                R.layout.v_pulltorefresh_listview, null);
        final ViewModle view = new ViewModle(title1, listView);
        view.listView = listView;
        view.listType = listType;
        if (index != listType) {
            index = listType;
            view.startPosition = 0;
        }
        // 用于回到顶端刷新
        view.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets the offset and passes isReset, so the old rows are cleared only
                // when the fresh first page arrives, not before.
                view.startPosition = 0;
                getData(view, view.listType, true);
            }
        });
        view.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                // List positions count one row before the data, so position 1 maps to fs index 0;
                // positions past the data, such as the footer, are ignored.
                if (position - 1 >= view.fs.size()) {
                    return;
                }
                UserFSBean.UserFBean bean = view.fs.get(position - 1);
                if (bean.u != null) {
                    // A store value of "0" opens the user's profile; any other value opens their
                    // shop page, both keyed by the user id.
                    if (bean.u.store.equals("0")) {
                        Intent intent = new Intent(activityContext, UserActivity.class);
                        intent.putExtra("user_id", bean.u.id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(App.app, ShopActivity.class);
                        intent.putExtra("user_id", bean.u.id);
                        startActivity(intent);
                    }
                }
            }
        });
        // The adapter reads view.fs directly, so a tab's rows change on screen only after
        // notifyDataSetChanged.
        view.adapter = new BaseAdapter() {
            @Override
            public View getView(int paramInt, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // Recycled rows keep their FansListWidget in the view tag, so each row is inflated
                // only once.
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.v_fans_list, null);
                    holder = new ViewHolder();
                    holder.widget = (FansListWidget) convertView.findViewById(R.id.user);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // A binding failure in one row is logged rather than allowed to crash the list.
                try {
                    UserFSBean.UserFBean bean = view.fs.get(paramInt);
                    holder.widget.refresh(bean);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }

            @Override
            public long getItemId(int paramInt) {
                return 0;
            }

            @Override
            public Object getItem(int paramInt) {
                return null;
            }

            @Override
            public int getCount() {
                return view.fs.size();
            }
        };

        // The footer starts as a progress indicator and is later switched to an end marker, an
        // empty message or an error text by getData.
        view.footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        view.footer.showProgress();
        view.listView.addFooterView(view.footer);
        view.listView.setAdapter(view.adapter);

        view.scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                // Auto-load always continues from the current offset without clearing the existing
                // rows.
                getData(view, view.listType, false);
            }
        };
        view.listView.setAutoLoadListScrollListener(view.scrollListener);
        // Kept off at first: the first page comes from onShow, and auto-load is switched on only
        // after a full page.
        view.scrollListener.setFlag(false);
        return view;
    }

    private void getInfo() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // The store id is turned into a string by concatenating it with an empty string.
        protocol = TogetherWebAPI.fansMessageData(App.app, UserInfoInstance.getInstance(App.app).getStore() + "");
        protocol.startTrans(new OnJsonProtocolResult(FansCountBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Late callbacks after destruction are ignored, so no dialogs or views of
                        // a finished activity are touched.
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        FansCountBean bean = (FansCountBean) o;
                        // For example, beFollowedCount 12 gives the first tab the base title
                        // followed by 12 in parentheses.
                        title1 ="我的粉丝（"+ bean.beFollowedCount+"）";
                        title2 ="潜在粉丝（"+ bean.possibleCount+")";
                        setData();
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.dimissProgres();
                        if (e instanceof WebAPIException) {
                            TogetherCommon.showToast(activityContext, e.getMessage(), Toast.LENGTH_SHORT);
                        } else {
                            TogetherCommon.showToast(activityContext, getResources().getString(R.string.IOExceptionPoint), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads one page for a tab. Pull-to-refresh and auto-load are both disabled while the request
     * runs, so the same tab cannot start a duplicate request; the callbacks turn refresh back on.
     */
    private void getData(final ViewModle view, final int listType, final boolean isReset) {
        view.listView.setRefreshable(false);
        view.scrollListener.setFlag(false);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Type 2 requests the list without a store id; the other type passes the user's store id
        // as well, both with the tab's offset and PAGE_SIZE.
        if (listType == 2) {
            protocol = TogetherWebAPI.getMyFriend(App.app, 2, view.startPosition, PAGE_SIZE);
        } else {
            protocol = TogetherWebAPI.getMyFriend(App.app, 3, UserInfoInstance.getInstance(App.app).getStore() + "", view.startPosition, PAGE_SIZE);
        }
        protocol.startTrans(new OnJsonProtocolResult(UserFSBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            // The offset advances before the rows are added: 0 becomes 10, then
                            // 20; a pull-to-refresh resets it to 0.
                            view.startPosition = view.startPosition + PAGE_SIZE;
                            UserFSBean bean = (UserFSBean) o;
                            view.listView.onRefreshComplete();
                            view.listView.setRefreshable(true);

                            if (isReset) {
                                view.fs.clear();
                            }
                            view.fs.addAll(bean.fs);
                            // A short page means there is no more data: the footer shows the empty
                            // message if the tab has no rows, or the end marker otherwise, and
                            // auto-load stays off. If the last page holds exactly 10 rows, one
                            // more request returns 0 rows and ends the list.
                            if (bean.fs.size() < PAGE_SIZE) {
                                if (view.fs.isEmpty()) {
                                    view.footer.showNoData("暂无好友");
                                } else {
                                    view.footer.showEnding();
                                }
                            } else {
                                // Only a full page turns auto-load back on, so the next scroll
                                // near the end fetches the following page.
                                view.scrollListener.setFlag(true);
                                view.footer.showProgress();
                            }
                            view.adapter.notifyDataSetChanged();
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
                        try {
                            if (isDestroy) {
                                return;
                            }
                            view.listView.onRefreshComplete();
                            view.listView.setRefreshable(true);
                            // The error message goes in the footer, unless the tab is empty, in
                            // which case a fixed empty text is shown. Auto-load stays off after an
                            // error, so pull-to-refresh is the way to retry.
                            if (view.fs.isEmpty()) {
                                view.footer.showNoData(getResources().getString(R.string.no_friend));
                            } else if (e instanceof WebAPIException) {
                                view.footer.showNoData(e.getMessage());
                            } else {
                                view.footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            view.adapter.notifyDataSetChanged();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            Logger.w(e);
                        }

                    }
                });
            }
        });
    }

    /**
     * Holds the state of one tab (list view, adapter, footer, scroll listener, list type, offset
     * and loaded rows) so that both tabs can page independently.
     */
    private class ViewModle extends SegmentControlWidget.ViewPageModel {
        protected ViewModle(String title, View view) {
            super(title, view);
        }

        @Override
        protected void onInstantiateItem() {

        }

        @Override
        protected void onRepeatClick() {

        }

        private NetWorkView footer;
        private PullToRefreshListView listView;
        private BaseAdapter adapter;
        private AutoLoadListScrollListener scrollListener;
        private int listType;
        private int startPosition = 0;
        /**
         * The tab's loaded rows, in server order; it is cleared only by a reset load.
         */
        private final ArrayList<UserFSBean.UserFBean> fs = new ArrayList<UserFSBean.UserFBean>();

        @Override
        public void onHide(int position) {

        }

        @Override
        public void onShow(int position) {
            // A tab loads its first page only while it has no rows, so switching back to a loaded
            // tab does not reload it, but a tab that came back empty asks again each time it is
            // shown.
            if (fs.isEmpty()) {
                getData(this, listType, false);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and drops any queued callbacks, so nothing runs against the
        // destroyed views.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        views.clear();
        views = null;
    }

    /**
     * Holds a row's widget so that a recycled row can be bound again without calling findViewById.
     */
    public static class ViewHolder {
        public FansListWidget widget;
    }
}

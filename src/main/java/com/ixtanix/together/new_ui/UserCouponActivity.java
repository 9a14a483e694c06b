/*
 * Shows the signed-in user's coupons in a pull-to-refresh list that loads pages from the server as
 * the user scrolls. A coupon can be opened in a web view or shared to QQ. onCreate builds the
 * views in init before the first getData call, because getData needs listView, footer and
 * scrollListener. Each getData response appends a page to fs and refreshes the adapter; a
 * pull-to-refresh instead resets startPosition and replaces fs. Tapping a coupon stores shareUrl,
 * which the tips widget, the share widget and shareToQQ then use in that order, and a local
 * broadcast closes the screen.
 */
package com.ixtanix.together.new_ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.ixtanix.together.bean.CouponBean;
import com.ixtanix.together.bean.CouponsBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.WebViewActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.CouponShareWidget;
import com.ixtanix.together.widget.CouponTipsWidget;
import com.ixtanix.together.widget.CouponWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class UserCouponActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;

    /**
     * Offset sent with the next page request. It moves up by 10 on each successful response and
     * goes back to 0 on pull-to-refresh, so after two full pages it is 20.
     */
    private int startPosition = 0;
    private UserCouponActivity mActivity;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;

    /**
     * Built in init; it reads rows straight from fs.
     */
    private BaseAdapter adapter;

    /**
     * A response with fewer coupons than this is taken as the last page.
     */
    private final int PAGE_SIZE = 10;
    Protocol protocol;
    /**
     * Backs the adapter. getData appends to it and clears it only when a reset response arrives,
     * so old rows stay visible while a refresh is pending.
     */
    public ArrayList<CouponBean> fs = new ArrayList<CouponBean>();
    /**
     * Created while the activity is constructed; network callbacks post through it so that views
     * are only touched on that thread.
     */
    Handler handler = new Handler();
    private CouponTipsWidget v_tips;
    private CouponShareWidget shareWidget;
    private Tencent mTencent;
    /**
     * Set by an item click before the share flow starts, then read by shareToQQ as the target
     * link.
     */
    private String shareUrl;
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_coupon_user);
        mActivity = this;
        // init must run first, because getData uses the footer, scroll listener and list view that
        // init sets up.
        init();
        getData(true);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activityContext);
        IntentFilter intentFilter = new IntentFilter();
        // A local broadcast with this action finishes the activity; LocalBroadcastManager only
        // delivers broadcasts sent within this app's process.
        intentFilter.addAction("android.intent.action.CLOSE_VIP_CARD");
        mItemViewListClickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Requests one page at startPosition. isReset true makes the response replace fs (first load
     * and pull-to-refresh); false appends it (scroll auto-load). Refresh and auto-load are
     * switched off until a response or an error arrives, so the UI cannot start a second request
     * in the meantime.
     */
    private void getData(final boolean isReset) {
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        // A reset hides the footer, while loading more shows its progress state at the end of the
        // list.
        if (isReset)
            footer.hide();
        else
            footer.showProgress();
        // Any request still held is cancelled and dropped, so only the newest one is tracked.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.couponUserGetList(App.app, startPosition, 10);
        protocol.startTrans(new OnJsonProtocolResult(CouponsBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Skips all view work once the activity is destroyed; returning here
                            // also skips notifyDataSetChanged.
                            if (isDestroy) {
                                return;
                            }
                            CouponsBean bean = (CouponsBean) o;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // The offset moves before the page size is checked, so the next
                            // getData(false) starts after this page, e.g. 0 becomes 10.
                            startPosition += 10;
                            // fs is cleared only now, with the reset response in hand, and not
                            // when the request starts.
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(bean.couponBeens);
                            // A short page ends paging. 10 items keep auto-load on with the footer
                            // spinning, 7 items show the end marker, and 0 items with an empty fs
                            // show the no-coupon message.
                            if (bean.couponBeens.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources()
                                            .getString(R.string.no_hasnocoupon));
                                } else {
                                    footer.showEnding();
                                }
                            } else {
                                // Turns the scroll listener back on, so that reaching the list end
                                // calls request() for the next page.
                                scrollListener.setFlag(true);
                                footer.showProgress();
                            }
                        } catch (Exception e) {
                            // Failures while applying the response are only logged; the adapter is
                            // still notified below.
                            Logger.w(e);
                        }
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
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // API errors show their own message in the footer, and any other
                                // exception shows the generic I/O text; both paths also raise a
                                // toast. Auto-load stays off here, and only pull-to-refresh is
                                // re-enabled.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources()
                                            .getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(mActivity, e,
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e2) {
                            Logger.w(e2);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app-wide flag and unregisters the receiver that onCreate registered.
        App.isLaunchVipCard = false;
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(mItemViewListClickReceiver);
    }

    /**
     * Holds the coupon widget of a recycled row, so getView skips findViewById when it reuses that
     * row.
     */
    public static class ViewHolder {
        public CouponWidget widget;
    }

    @Override
    public void onClick(View v) {
        // Any click routed here opens SendCouponActivity; the view id is not checked.
        startActivity(new Intent(activityContext, SendCouponActivity.class));
    }

    private void init() {
        v_tips = (CouponTipsWidget) findViewById(R.id.v_coupon_tips);
        v_tips.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position p is treated as fs index p - 1, and any position whose index is
                // not below fs.size() is ignored.
                if (position - 1 >= fs.size()) {
                    return;
                }
                // Coupons of type "5" or "4" open their openLink in a web view, with shareLink
                // passed along for sharing. All other types go through the share flow.
                if (fs.get(position - 1).type.equals("5") || fs.get(position - 1).type.equals("4")) {
                    startActivity(new Intent(activityContext, WebViewActivity.class)
                            .putExtra("web_view_url", fs.get(position - 1).openLink)
                            .putExtra("web_view_share_url", fs.get(position - 1).shareLink));
                } else {
                    // Builds the share link from the coupon and shop ids and keeps it in shareUrl
                    // for shareToQQ to read later.
                    shareUrl = "http://m.coupon-shop.example/coupon/getcoupon?coupon_id=" + fs.get(position - 1).coupon_id + "&shop_id=" + fs.get(position - 1).shop_id;
                    shareWidget.setDataBean(shareUrl);
                    // Shows the tips widget. Its callback, set in init, shows the share widget,
                    // and the share widget's callback calls shareToQQ.
                    v_tips.show();
                }
            }
        });
        // Created once here; shareToQQ uses this instance for every share.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        shareWidget = (CouponShareWidget) findViewById(R.id.share_widget);
        shareWidget.setActivity(activityContext, 1, new OnClickInterface() {
            @Override
            public void result(Object object) {
                shareToQQ();
            }
        });
        // Both widgets start hidden and are shown only through an item click and then the tips
        // callback.
        shareWidget.setVisibility(View.GONE);
        v_tips.setInfo(new OnClickInterface() {

            @Override
            public void result(Object object) {
                shareWidget.show();
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting the offset before getData(true) makes the refresh ask for the first
                // page again.
                startPosition = 0;
                getData(true);
            }
        });
        adapter = new BaseAdapter() {

            @Override
            public View getView(int position, View contentView, ViewGroup parent) {
                // Inflates a row only when no recycled view is passed in and stores a new holder
                // in its tag; otherwise it reuses the holder from the tag.
                ViewHolder holder = null;
                if (contentView == null) {
                    contentView = View.inflate(App.app, R.layout.v_coupon_item, null);
                    holder = new ViewHolder();
                    holder.widget = (CouponWidget) contentView.findViewById(R.id.v_coupon);
                    contentView.setTag(holder);
                } else {
                    holder = (ViewHolder) contentView.getTag();
                }
                try {
                    // A binding error for one row is logged, and the row view is still returned.
                    CouponBean bean = fs.get(position);
                    holder.widget.setCoupon(bean, 2, false);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return contentView;
            }

            // getView and the item click handler both read fs directly; getItem returns null and
            // getItemId returns 0 for every row.
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int id) {
                return null;
            }

            @Override
            public int getCount() {
                // Counts coupons only; the footer is attached to the list view separately.
                return fs.size();
            }
        };
        // Inflated with no parent. getData switches it between the hidden, progress, ending and
        // no-data states.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view,
                null);
        footer.showProgress();
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener = new AutoLoadListScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                Log.d("aaa", "aaaaaa2222a");
            }

            @Override
            public void request() {
                // Loads the next page by appending to fs, without clearing it.
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until the first full page arrives.
        scrollListener.setFlag(false);
    }

    /**
     * Shares shareUrl to QQ as the target link, using fixed title, summary and app name text and
     * no image. req_type 1 is passed as given, and BaseUiListener ignores the result.
     */
    private void shareToQQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "甜心小铺");
        params.putString("summary", "我帮你抢到了麦香坊的优惠券！");
        params.putString("imageUrl", null);
        params.putString("targetUrl", shareUrl);
        params.putString("appName", "甜心小铺");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * Receives the outcome of the QQ share; cancel, completion and error are all ignored.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }
    }
}

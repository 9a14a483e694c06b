/*
 * Shows one store's coupons in a pull-to-refresh list that loads ten at a time, and lets the user
 * claim or share them. The store id comes from a VIEW intent's query. onCreate checks it and the
 * login id, wires the views in init, then calls getUserInfo. Its result sets isAtten and only then
 * starts the first getData(true), so the adapter knows from the first load whether a coupon click
 * claims the coupon (getCoupon) or follows first (follow). All network callbacks post back to the
 * main thread and return early once isDestroy is set.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.UserDetailBean;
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
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.CouponShareWidget;
import com.ixtanix.together.widget.CouponTipsWidget;
import com.ixtanix.together.widget.CouponWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Also acts as the click listener for the view that opens SendCouponActivity; the handler ignores
 * which view was clicked.
 */
public class CouponListActivity extends BaseActivity implements View.OnClickListener {

    private CouponListActivity mActivity;
    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    /**
     * Offset of the next page to request. It is reset to 0 for a fresh load and advanced by
     * PAGE_SIZE after each successful page.
     */
    private int startPosition = 0;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    private final int PAGE_SIZE = 10;
    /**
     * Backing list for the adapter. It is cleared only on a reset load and appended to on every
     * successful load.
     */
    public ArrayList<CouponBean> fs = new ArrayList<>();
    private String storeId;
    private CouponTipsWidget v_tips;
    private CouponShareWidget shareWidget;
    private String shareUrl;
    /**
     * True when the user detail's f field is 1, and set true after a successful claim or follow.
     * It decides what a coupon row's click does and is passed to every CouponWidget.
     */
    private boolean isAtten = false;
    private Tencent mTencent;
    /**
     * Shared by getUserInfo and getData: starting either one cancels the other's pending request,
     * so only the newest list or user request can deliver a result.
     */
    Protocol protocol;
    private String userId;
    /**
     * Shared by getCoupon and follow, so a new claim or follow cancels any earlier one still in
     * flight.
     */
    private Protocol followProtocol;
    /**
     * Created with the activity on the main thread; callbacks post Runnables here so views are
     * only touched on that thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_coupon_list);
        if (!initIntentData()) {
            TogetherCommon.showToast(activityContext, R.string.error, 0);
            finish();
        } else {
            userId = UserInfoInstance.getInstance(App.app).getId();
            if (userId.equals("0")) {
                TogetherCommon.showToast(activityContext, R.string.need_login, 0);
                finish();
            }
            Logger.d("store_id", storeId);
            mActivity = this;
            init();
            getUserInfo();
        }
    }

    /**
     * Returns true for any non-null intent that is not ACTION_VIEW, leaving storeId unset. For
     * ACTION_VIEW it returns false when the data URI is missing or its "id" parameter is empty. An
     * exception while reading the query is logged and the method still returns true.
     */
    private boolean initIntentData() {

        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.getAction() != null) {

                if (intent.getAction().equals(Intent.ACTION_VIEW)) {

                    Uri uri = intent.getData();
                    if (uri == null) {
                        return result;
                    }
                    try {
                        storeId = uri.getQueryParameter("id");
                        if (TextUtils.isEmpty(storeId)) {
                            return result;
                        }

                    } catch (Exception e) {
                        Logger.w(e);
                    }

                }

            }

            result = true;

        }

        return result;
    }

    /**
     * Loads the logged-in user's detail to set isAtten before the coupon list is requested. The
     * list load is chained from onResult. A failure toasts and closes the activity instead of
     * showing an empty list.
     */
    private void getUserInfo() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getUserDetail(App.app, UserInfoInstance.getInstance(App.app).getId());
        protocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) return;
                        UserDetailBean bean = (UserDetailBean) o;
                        if (bean.f == 1) {
                            isAtten = true;
                        } else {
                            isAtten = false;
                        }
                        getData(true);
                    }
                });

            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) return;
                        TogetherCommon.showExceptionToast(activityContext, e, 0);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * isReset true restarts from offset 0 and later replaces fs; false appends the next page.
     * Pull-to-refresh and the auto-load flag are switched off for the whole request so a second
     * load cannot start until this one settles.
     */
    private void getData(final boolean isReset) {
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (isReset) {
            footer.hide();
            startPosition = 0;
        } else {
            footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // The literal page size 10 must match PAGE_SIZE, because a short page is read as the end
        // of the list.
        protocol = TogetherWebAPI.couponShopGetList(App.app, storeId, "2", startPosition, 10);
        protocol.startTrans(new OnJsonProtocolResult(CouponsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) return;
                            CouponsBean bean = (CouponsBean) o;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Example: a reset load returns 10 coupons, so startPosition becomes
                            // 10 and the next auto-load asks for offset 10. A later page of 4
                            // stops auto-loading and shows the ending footer.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(bean.couponBeens);
                            // Auto-load is re-enabled only when a full page arrived. Otherwise the
                            // footer says "no coupons" if fs is still empty, or shows the ending
                            // state.
                            if (bean.couponBeens.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_shop_coupon));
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
                        // Runs even when the bean handling above threw, so the list still redraws
                        // with whatever fs holds.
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
                            if (isDestroy) return;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // A WebAPIException's own message is shown in the footer; any other
                            // failure shows the generic network text.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(mActivity, e, 0);
                        } catch (Exception ex) {
                            Logger.w(ex);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activityContext, SendCouponActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the tip and share widgets, the list adapter, the footer and the auto-load listener. It
     * must run before getData, which uses listView, scrollListener, footer and adapter.
     */
    private void init() {

        v_tips = (CouponTipsWidget) findViewById(R.id.v_coupon_tips);
        v_tips.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions run one ahead of fs indices, hence position - 1 below. With 10
                // coupons, the footer sits at position 11 and is ignored here, while position 3
                // maps to fs index 2.
                if (position > fs.size()) {
                    return;
                }
                // Builds the link for the clicked coupon and this store, pointing to the test host
                // when debug logging is on. It then hands the link to the share widget and opens
                // the tips widget, whose action reveals the share widget.
                if (Logger.getDebug()) {
                    shareUrl = "http://m.test.sample-shop.example:8100/coupon/getcoupon?coupon_id=" + fs.get(position - 1).coupon_id + "&shop_id=" + storeId;
                } else {
                    shareUrl = "http://m.sample-shop.example/coupon/getcoupon?coupon_id=" + fs.get(position - 1).coupon_id + "&shop_id=" + storeId;
                }
                shareWidget.setDataBean(shareUrl);
                v_tips.show();
            }
        });
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        shareWidget = (CouponShareWidget) findViewById(R.id.share_widget);
        // The share widget's callback sends the current shareUrl to QQ.
        shareWidget.setActivity(activityContext, 1, new OnClickInterface() {
            @Override
            public void result(Object object) {
                shareToQQ();
            }
        });
        shareWidget.setVisibility(View.GONE);
        v_tips.setInfo(new OnClickInterface() {
            @Override
            public void result(Object object) {
                shareWidget.show();
            }
        });
        // The explicit reset of startPosition repeats what getData(true) already does.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true);
            }
        });
        // Rows come straight from fs; getItem and getItemId return placeholders because nothing
        // here reads them.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return fs.size();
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
                ViewHolder mHolder;
                // Standard view-holder reuse: a recycled row keeps its CouponWidget in the tag, so
                // only new rows are inflated.
                if (view == null) {
                    view = View.inflate(App.app, R.layout.v_coupon_item, null);
                    mHolder = new ViewHolder();
                    mHolder.widget = (CouponWidget) view.findViewById(R.id.v_coupon);
                    view.setTag(mHolder);
                } else {
                    mHolder = (ViewHolder) view.getTag();
                }
                try {
                    CouponBean bean = fs.get(i);
                    mHolder.widget.setCoupon(bean, 3, isAtten);
                    // The click callback reads isAtten when clicked, not when bound. After a
                    // follow succeeds, the same row claims the coupon on the next click.
                    mHolder.widget.ClickInterface(new OnClickInterface() {
                        @Override
                        public void result(Object object) {
                            if (isAtten) {
                                getCoupon((CouponBean) object);
                            } else {
                                follow();
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }
                return view;
            }
        };
        // The footer shows the loading, ending, no-data and error states. It stays attached for
        // the activity's lifetime.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        // request is called by the listener when the user scrolls near the end while its flag is
        // true. getData clears the flag first, so a load is not repeated.
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                Log.d("aaa", "aaaaaa2222a");
            }

            @Override
            public void request() {
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        scrollListener.setFlag(false);
    }

    public static class ViewHolder {
        public CouponWidget widget;
    }

    /**
     * Builds a QQ share request with shareUrl as the target link, so it depends on a coupon row
     * having been clicked first.
     */
    private void shareToQQ() {

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "示例商城");
        params.putString("summary", "我帮你抢到了示例商城优品的优惠券！");
        params.putString("imageUrl", null);
        params.putString("targetUrl", shareUrl);
        params.putString("appName", "示例商城");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * Ignores the share outcome; no result is shown to the user.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Claims one coupon when logged in, otherwise routes to login. On success it shows the server
     * message and reloads the list from offset 0 so coupon states refresh.
     */
    private void getCoupon(CouponBean coupon) {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            onLoginClick(getResources().getString(R.string.need_login));
        } else {
            if (followProtocol != null) {
                followProtocol.cancel();
                followProtocol = null;
            }
            followProtocol = TogetherWebAPI.couponGet(App.app, coupon.coupon_id);
            followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) return;
                            TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, 0);
                            getData(true);
                            // Set after getData starts, which is still before any row redraw,
                            // because the list result is also posted through the handler.
                            isAtten = true;
                        }
                    });

                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) return;
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    });
                }
            });
        }
    }

    /**
     * Follows the user in userId when logged in. On success it sets isAtten and redraws the rows
     * so their clicks switch to claiming, without reloading the list.
     */
    private void follow() {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            onLoginClick(getResources().getString(R.string.need_login));
        } else {
            if (followProtocol != null) {
                followProtocol.cancel();
                followProtocol = null;
            }
            followProtocol = TogetherWebAPI.followUser(App.app, userId);
            followProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) return;
                            TogetherCommon.showToast(activityContext, ((DamaiBaseBean) o).msg, 0);
                            isAtten = true;
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) return;
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    });
                }
            });
        }
    }
}

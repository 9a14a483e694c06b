/*
 * Shows a store's coupons in a pull-to-refresh list that loads ten at a time, and lets the user
 * take a coupon, follow the user given by userId, or share a coupon link to QQ. onCreate reads
 * storeId and userId from the launching intent and builds the views in init. It then fetches the
 * user detail, and only that result calls getData(true), so the first page waits until the follow
 * state is known. Every network callback is posted to handler and dropped once isDestroy is set,
 * so fs and the views are only touched on that handler's thread.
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
import android.widget.Toast;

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

public class CouponAllListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Link built by the last item click; shareToQQ sends whatever it holds at that moment.
     */
    private String shareUrl;
    private CouponAllListActivity mActivity;
    private Tencent mTencent;
    private CouponShareWidget shareWidget;
    /**
     * storeId selects the coupon list, and userId is used for the user detail and for follow().
     */
    private String storeId, userId;
    /**
     * Offset for the next page. It grows by PAGE_SIZE after each successful load, and refresh and
     * getCoupon put it back to 0.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * Backs the adapter and the click handler, so its order is the row order.
     */
    public ArrayList<CouponBean> fs = new ArrayList<>();
    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    private CouponTipsWidget v_tips;
    /**
     * Shared by getUserInfo and getData: starting either one cancels the other's pending request.
     */
    Protocol protocol;
    /**
     * Set from the user detail (f == 1) and by a successful follow or coupon request. Rows read it
     * when they are bound, which decides whether a row click takes the coupon or follows first.
     */
    private boolean isAtten = false;
    /**
     * Shared by getCoupon and follow, so a new request in either cancels the pending one.
     */
    private Protocol followProtocol;

    /**
     * Created with the activity, so posted callbacks run on the looper of the thread that built
     * it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_coupon_list);
        // Finishes at once when the intent is unusable, before init, so no request is ever
        // started.
        if (!initIntentData()) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        mActivity = this;
        // init must run before getUserInfo, because getUserInfo's result calls getData, which uses
        // footer, scrollListener and listView.
        init();
        getUserInfo();
    }

    /**
     * Returns false only for a null intent, or for an ACTION_VIEW intent with no data or an empty
     * "id". For example, a URI ending in "?id=12&userid=7" gives storeId "12" and userId "7". Any
     * other action returns true and leaves both ids null. An exception while reading the query is
     * logged, and the method still returns true.
     */
    private boolean initIntentData() {
        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction() != null
                    && intent.getAction().equals(Intent.ACTION_VIEW)) {
                final Uri uri = intent.getData();
                if (uri == null) {
                    return false;
                }
                try {
                    storeId = uri.getQueryParameter("id");
                    userId = uri.getQueryParameter("userid");
                    if (TextUtils.isEmpty(storeId))
                        return false;
                } catch (Exception e) {
                    Logger.w(e);
                }

            }
            return true;
        }
        return false;
    }

    /**
     * Loads the user detail first so that isAtten is known before any coupon row is bound. A
     * failure finishes the activity, because the list is never requested in that case.
     */
    private void getUserInfo() {
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getUserDetail(App.app, userId);
        protocol.startTrans(new OnJsonProtocolResult(UserDetailBean.class) {
            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroy) {
                            return;
                        }
                        UserDetailBean userDetailBean = (UserDetailBean) bean;
                        if (userDetailBean.f == 1) {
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
                        if (isDestroy) {
                            return;
                        }
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Loads one page from startPosition. isReset replaces fs rather than appending to it.
     * Pull-to-refresh and auto-load stay off while the request runs, so a second page request
     * can't start until this one settles.
     */
    private void getData(final boolean isReset) {
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        // A reset hides the footer, while an appended page shows its progress row under the
        // existing items.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.couponShopGetList(App.app, storeId, "1",
                startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(CouponsBean.class) {
            @Override
            public void onResult(final Bean bean) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            CouponsBean tcList = (CouponsBean) bean;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // The offset advances before the page size is checked. A first page
                            // therefore leaves it at 10, whatever the count returned.
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            fs.addAll(tcList.couponBeens);
                            // A short page ends paging. For example, 7 items with fs already
                            // holding 10 shows the ending footer, while 0 items with fs empty
                            // shows the no-coupon message. A full page of 10 turns auto-load back
                            // on for the next request.
                            if (tcList.couponBeens.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_shop_manage_coupon));
                                } else {
                                    footer.showEnding();
                                }
                            } else {
                                scrollListener.setFlag(true);
                                footer.showProgress();
                            }
                        } catch (Exception e) {
                            // A malformed result is only logged, and the adapter is still notified
                            // below. The early return on isDestroy skips that notify.
                            Logger.w(e);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // After a failure auto-load stays off, so only a pull-to-refresh tries again.
            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Server errors show their own message in the footer, and any other
                            // exception shows the generic network text.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(mActivity, e,
                                    Toast.LENGTH_SHORT);
                        } catch (final Exception e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens SendCouponActivity for any view that delivers its click to this listener.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(activityContext, SendCouponActivity.class));
    }

    /**
     * Wires the views. An item click shows the tips widget, its callback shows the share widget,
     * and that widget's callback calls shareToQQ. Both widgets start hidden.
     */
    private void init() {
        v_tips = (CouponTipsWidget) findViewById(R.id.v_coupon_tips);
        v_tips.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of fs, matching one row above the coupons. The URL
                // is kept in shareUrl for a later shareToQQ(). The footer row has no coupon.
                if (position > fs.size()) {
                    return;
                }
                shareUrl = "http://m.shop.example/coupon/getcoupon?coupon_id=" + fs.get(position - 1).coupon_id + "&shop_id=" + storeId;
                shareWidget.setDataBean(shareUrl);
                v_tips.show();
            }
        });
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        shareWidget = (CouponShareWidget) findViewById(R.id.share_widget);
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
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page; getData(true) then clears fs once the new
                // page arrives.
                startPosition = 0;
                getData(true);
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return fs.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns no item, so the click handler reads coupons from fs by position.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position,
                                final View convertView, final ViewGroup parent) {
                CouponAllListActivity.ViewHolder holder;
                View view = null;
                // Rows are recycled: a new row is inflated only when there is no convertView, and
                // its CouponWidget is kept in a ViewHolder stored as the view's tag.
                if (convertView == null) {
                    view = View.inflate(App.app, R.layout.v_coupon_item, null);
                    holder = new CouponAllListActivity.ViewHolder();
                    holder.widget = (CouponWidget) view.findViewById(R.id.v_coupon);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (CouponAllListActivity.ViewHolder) view.getTag();
                }
                try {
                    final CouponBean bean = fs.get(position);
                    holder.widget.setCoupon(bean, 3, isAtten);
                    // The row callback reads isAtten when it fires, not when the row was bound. A
                    // following user takes the coupon that the widget passes back, and anyone else
                    // is sent to follow() first.
                    holder.widget.ClickInterface(new OnClickInterface() {
                        @Override
                        public void result(Object object) {
                            if (isAtten) {
                                getCoupon((CouponBean) object);
                            } else {
                                follow();
                            }
                        }
                    });
                } catch (final Exception e) {
                    Logger.w(e);
                }
                return view;
            }
        };

        // The footer is added before setAdapter, because older ListView versions accept footers
        // only before an adapter is set.
        footer = (NetWorkView) View.inflate(App.app,
                R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                // Called by the scroll listener only while its flag is true, and getData clears
                // the flag at once.
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                super.onScrollStateChanged(absListView, i);
                Log.d("aaa", "aaaaaa2222a");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-load stays off until the first page comes back full.
        scrollListener.setFlag(false);
    }

    /**
     * Receives the QQ share outcome. Complete, error and cancel are all ignored, so the screen
     * doesn't change after sharing.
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
     * Builds the QQ share bundle with shareUrl as the target link and no image. It is reached only
     * through the share widget, which is shown only after an item click has set shareUrl.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "一块烘焙");
        params.putString("summary", "我帮你抢到了烘焙优品的优惠券！");
        params.putString("imageUrl", null);
        params.putString("targetUrl", shareUrl);
        params.putString("appName", "一块烘焙");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * Users who are not logged in get the login prompt instead of a request. On success the list
     * is reloaded from offset 0. isAtten is set just after getData starts, which is still before
     * that reload binds any row.
     */
    private void getCoupon(final CouponBean coupon) {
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
                public void onResult(final Bean bean) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            DamaiBaseBean baseBean = (DamaiBaseBean) bean;
                            TogetherCommon.showToast(activityContext, baseBean.msg,
                                    Toast.LENGTH_SHORT);
                            // Reloads from the first page, so the claimed coupon shows as claimed.
                            startPosition = 0;
                            getData(true);
                            isAtten = true;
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
                            TogetherCommon.showExceptionToast(activityContext, e,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }
    }

    /**
     * Follows the user given by userId, after the same login check as getCoupon. On success
     * isAtten becomes true, and the rows are rebound, so their next click takes the coupon instead
     * of following again.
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
                public void onResult(final Bean bean) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy) {
                                return;
                            }
                            DamaiBaseBean baseBean = (DamaiBaseBean) bean;
                            TogetherCommon.showToast(activityContext, baseBean.msg,
                                    Toast.LENGTH_SHORT);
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
                            if (isDestroy) {
                                return;
                            }
                            TogetherCommon.showExceptionToast(activityContext, e,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
        }
    }

    /**
     * Holds the row's CouponWidget so that recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public CouponWidget widget;
    }
}

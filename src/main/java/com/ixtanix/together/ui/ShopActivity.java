/*
 * Turns the user homepage of UserActivity into a store page. The base class loads /user/info and
 * then calls onUserInfo; for a store account (bean.store not 0) that reveals the store section,
 * wires the coupon link, adds a details page, and starts two separate requests for the store
 * detail and the store ads. Each answer is posted to the inherited handler and dropped once
 * isDestroy is set; the phone row and the ad strip are drawn from the answers. onDestroy cancels
 * both requests after the base class cancels its own.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.ADsBean;
import com.ixtanix.together.bean.StoreDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.ShopDetailView;
import com.ixtanix.together.widget.XCRoundRectImageView;

/**
 * The homepage of a store account ("user_id" is the owner): the user page plus the store's phone,
 * ads, coupons and a details page, as the own "mine" tab shows them for a store owner.
 */
public class ShopActivity extends UserActivity {
    /**
     * Set only when the store detail request succeeds; the phone row and its dial listener read
     * it.
     */
    private StoreDetailBean storeDetailBean;
    private ADsBean adsBean;
    /**
     * Both requests are kept so onDestroy can cancel them; each stays null when onUserInfo
     * returned early or never ran.
     */
    private Protocol storeProtocol;
    private Protocol adProtocol;

    /**
     * Left empty so the base class adds no dishes page: the pages are posts and recipes, plus the
     * details page added later in onUserInfo.
     */
    @Override
    protected void addViews() {
    }

    /**
     * The store id comes with the user, so its pages and requests start here.
     */
    @Override
    protected void onUserInfo() {
        // For a non-store account the page stays a plain user page and neither store request
        // starts.
        if (bean.store == 0) {
            return;
        }
        findViewById(R.id.lay_store).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon list link carries the store id and the page owner's user id.
                URLJumpHelper.jump(activityContext, "together://a/couponalllist?id=" + bean.store + "&userid=" + userId, "");
            }
        });
        // The details page is added after the base onCreate already filled and refreshed the
        // widget, so refresh runs again to show it.
        widget.addView(new ShopDetailView("详情", bean.store + "", this));
        widget.refresh();
        getStoreData();
        getAds();
    }

    private void getStoreData() {
        // The store id is an int and is turned into a string by concatenation.
        storeProtocol = TogetherWebAPI.getStoreDetail(App.app, "" + bean.store);
        storeProtocol.startTrans(new OnJsonProtocolResult(StoreDetailBean.class) {
            @Override
            public void onResult(final Bean o) {
                // Callbacks are posted to the main-thread handler; the isDestroy check keeps a
                // late answer from touching a closed screen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            storeDetailBean = (StoreDetailBean) o;
                            refreshTelephoneView();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * The first of the store's phone numbers, dialled on a tap.
     */
    private void refreshTelephoneView() {
        TextView tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        // Only the first number is shown and dialled; with none the row is INVISIBLE, so it keeps
        // its space in the layout.
        if (storeDetailBean.tes.size() > 0) {
            tv_telephone.setVisibility(View.VISIBLE);
            tv_telephone.setText(storeDetailBean.tes.get(0).te);
            tv_telephone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves the call
                    // to the user.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storeDetailBean.tes.get(0).te)));
                }
            });
        } else {
            tv_telephone.setVisibility(View.INVISIBLE);
        }
    }

    private void getAds() {
        adProtocol = TogetherWebAPI.storeAD(App.app, "" + bean.store);
        adProtocol.startTrans(new OnJsonProtocolResult(ADsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            adsBean = (ADsBean) o;
                            refreshAds();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    /**
     * A horizontal strip of the store's ads; a tap follows the ad's link.
     */
    private void refreshAds() {
        // Runs once for each ads answer, setting a fresh horizontal layout manager and adapter
        // each time.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An empty ads list hides the strip entirely.
        recyclerView.setVisibility(adsBean.ads.size() == 0 ? View.GONE : View.VISIBLE);
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(View.inflate(App.app, R.layout.item_hongbeitools_item, null)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                try {
                    // An ad with no image url gets no image load, but its tap still follows the
                    // ad's link.
                    if (!TextUtils.isEmpty(adsBean.ads.get(position).iu)) {
                        GlideUtil.loadImageView(activityContext, adsBean.ads.get(position).iu,
                                (XCRoundRectImageView) holder.itemView.findViewById(R.id.item_homgbeitools_img));
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is captured at bind time, so the tap opens the ad that
                            // row was bound to.
                            URLJumpHelper.jump(activityContext, adsBean.ads.get(position).ju, "");
                        }
                    });
                } catch (Exception e) {
                    // An exception while binding one ad is only logged, so the rest of the strip
                    // still binds.
                    Logger.w(e);
                }
            }

            @Override
            public int getItemCount() {
                return adsBean.ads.size();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is cancelled only if it was started; either can be null for a non-store
        // account.
        if (storeProtocol != null) {
            storeProtocol.cancel();
        }
        if (adProtocol != null) {
            adProtocol.cancel();
        }
    }
}

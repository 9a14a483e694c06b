/*
 * Lists the current store's ads in a pull-to-refresh list and lets the user reorder, open, delete
 * and add them. getData fetches the list in one request, drops ads whose ju contains "shopCoupon",
 * numbers the rest by position and puts them into fs, which backs the adapter. Moving an ad up
 * swaps positions and re-sorts fs, then switches the add button into a confirm mode whose click
 * sends the new id order through upDateSort. Long-pressing a row asks before deleting it through
 * deleteAD, and returning from ShopAddADActivity with result 1 reloads the list. All requests
 * share one protocol field, so each new request cancels the one before it.
 */
package com.ixtanix.together.new_ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.AD;
import com.ixtanix.together.bean.ADsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.ADsListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShopADActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caches the row's ADsListWidget in the row view's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ADsListWidget widget;
    }

    @ViewInject(id = R.id.list)
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    private Protocol protocol;
    private int startPosition = 0;
    private int or;
    /**
     * Adapter data in display order; after each load, sort or delete every ad's position equals
     * its index, which the move-up swap relies on.
     */
    public ArrayList<AD> fs = new ArrayList<AD>();
    /**
     * A response with fewer ads than this marks the list as complete; only a response this size or
     * larger turns automatic loading back on.
     */
    private final int PAGE_SIZE = 10000;
    private ADsBean bean;
    private Handler handler = new Handler();
    private ShopADActivity mActivity;
    private Button btn_add;
    /**
     * True: the add button opens ShopAddADActivity. False after a move: the same button saves the
     * new order with upDateSort.
     */
    private boolean isAddAD = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_shop_ad);
        mActivity = this;
        initView();
        getData(true);
    }

    /**
     * Refresh and auto-load are switched off while the request runs. isReset true clears fs on
     * success and hides the footer now; false shows footer progress and appends.
     */
    private void getData(final boolean isReset) {
        listView.setRefreshable(false);
        scrollListener.setFlag(false);

        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }

        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        protocol = TogetherWebAPI.storeAD(App.app, UserInfoInstance.getInstance(App.app).getStore() + "");

        protocol.startTrans(new OnJsonProtocolResult(ADsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ADsBean bean = (ADsBean) o;

                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            startPosition += PAGE_SIZE;
                            if (isReset) {
                                fs.clear();
                            }
                            // Matches are collected first and removed afterwards, because removing
                            // from bean.ads inside the for-each loop would throw
                            // ConcurrentModificationException.
                            ArrayList<AD> deleads = new ArrayList<>();
                            for (AD ad : bean.ads) {
                                if (ad.ju.contains("shopCoupon")) {
                                    deleads.add(ad);
                                }
                            }
                            bean.ads.removeAll(deleads);
                            // Renumbers the kept ads 0, 1, 2… so positions are contiguous after
                            // filtering out coupon ads.
                            for (int i = 0; i < bean.ads.size(); i++) {
                                bean.ads.get(i).position = i;
                            }
                            fs.addAll(bean.ads);

                            // For example, 3 ads arrive: 3 < 10000, so the footer shows the
                            // ending, or the no_ads text when fs is empty.
                            if (bean.ads.size() < PAGE_SIZE) {
                                if (fs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_ads));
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
                        // Runs outside the try so the list is redrawn even when processing the
                        // response throws.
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

                                if (e instanceof WebAPIException) {
                                    // The footer shows the server's message for a WebAPIException
                                    // or the generic text otherwise, and a toast reports the error
                                    // as well.
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }

                                TogetherCommon.showExceptionToast(mActivity, e,
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (Exception ex) {
                            Logger.w(ex);
                        }

                    }
                });
            }
        });
    }

    private void initView() {
        btn_add = (Button) findViewById(R.id.btn_add_ad);
        isAddAD = true;
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from position 0 and replaces fs entirely.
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
            public Object getItem(int arg0) {

                return null;
            }

            @Override
            public long getItemId(int arg0) {

                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(App.app,
                            R.layout.v_ads_list, null);
                    holder = new ViewHolder();
                    holder.widget = (ADsListWidget) convertView
                            .findViewById(R.id.user);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                try {
                    final AD bean = fs.get(position);
                    // The callback's data is the row index to move up, and data - 1 must be a
                    // valid index, so it expects data ≥ 1. For data 2, fs[2].position becomes 1
                    // and fs[1].position becomes 2; sorting by position then swaps the two rows.
                    holder.widget.refresh(bean, position, new ADsListWidget.onCommentListener() {
                        @Override
                        public void comment(View commentBtn, AD bean, int data) {
                            fs.get(data).position -= 1;
                            fs.get(data - 1).position += 1;
                            Comparator<AD> itemComparator = new Comparator<AD>() {
                                @Override
                                public int compare(AD lhs, AD rhs) {
                                    // numeric order, so that position 10 sorts after 9
                                    return lhs.position < rhs.position ? -1 : (lhs.position == rhs.position ? 0 : 1);
                                }
                            };
                            Collections.sort(fs, itemComparator);
                            notifyDataSetChanged();
                            // The new order exists only locally until the button, now reading
                            // "确定", is pressed and upDateSort sends it.
                            isAddAD = false;
                            btn_add.setText("确定");
                        }
                    });
                    holder.widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bean != null) {
                                // Opens the editor with this ad as the "shop_ad" extra and request
                                // code 0, the same code the add button uses, so a result of 1 from
                                // either reloads the list.
                                Intent intent = new Intent(App.app, ShopAddADActivity.class);
                                intent.putExtra("shop_ad", bean);
                                startActivityForResult(intent, 0);
                            }
                        }
                    });
                    holder.widget.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }

                return convertView;
            }

        };

        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView to take effect.
        footer = (NetWorkView) View.inflate(App.app,
                R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                super.onScrollStateChanged(absListView, i);
                Log.d("aaa", "aaaaaa2222a");
            }

            @Override
            public void request() {
                getData(false);
                Log.d("aaa", "aaaaaaa");
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The code maps list position p to fs index p - 1; positions whose index lies past
                // the end of fs, such as the footer row, are not handled.
                if (position - 1 >= fs.size()) {
                    return false;
                }
                showDialog(fs.get(position - 1));
                return true;
            }
        });
        // Auto-loading stays off until a load returns a full page.
        scrollListener.setFlag(false);
    }

    private void showDialog(final AD adbean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否删除此条广告？");
        builder.setNegativeButton("取消", null);
        // Only the positive button deletes; the negative button just closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAD(adbean);
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_add_ad:
                // The same button either adds an ad or, after a move, confirms the order.
                if (isAddAD) {
                    Intent intent = new Intent(this, ShopAddADActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    upDateSort();
                }
                break;
        }
    }

    private void upDateSort() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Builds a bracketed, comma-separated id list in fs order, e.g. ids a, b, c give
        // "[a,b,c]"; the substring drops the trailing comma.
        String[] ads = new String[fs.size()];
        String adStr = "[";
        for (int i = 0; i < fs.size(); i++) {
            ads[i] = fs.get(i).id;
            adStr += ads[i] + ",";
        }
        adStr = adStr.substring(0, adStr.length() - 1) + "]";
        protocol = TogetherWebAPI.storeSetadorder(App.app, UserInfoInstance.getInstance(App.app).getStore() + "", adStr);
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean baseBean = (DamaiBaseBean) o;
                            // errcode "0" means success and returns the button to add mode;
                            // otherwise the server's msg is shown and confirm mode stays so the
                            // order can be sent again.
                            if(baseBean.errcode.equals("0")){
                                btn_add.setText("新增");
                                isAddAD = true;
                                TogetherCommon.showToast(activityContext, "排序成功！", Toast.LENGTH_SHORT);
                            }else{
                                TogetherCommon.showToast(activityContext, baseBean.msg, Toast.LENGTH_SHORT);
                            }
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
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    private void deleteAD(final AD adbean) {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.storeDeletead(App.app, adbean.id);
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean bean = (DamaiBaseBean) o;
                            TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                            // On success the ad is removed locally without a reload, and positions
                            // are renumbered 0…n-1 so later move-up swaps still line up with
                            // indices.
                            if (bean.errcode.equals("0")) {
                                fs.remove(adbean);
                                for (int i = 0; i < fs.size(); i++) {
                                    fs.get(i).position = i;
                                }
                                adapter.notifyDataSetChanged();
                            }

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
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from scratch only when the add or edit screen opened with request code 0 returns
        // result 1.
        if (requestCode == 0 && resultCode == 1) {
            getData(true);
        }
    }

}

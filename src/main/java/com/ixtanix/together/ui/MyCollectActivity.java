/*
 * Lists the user's collected recipes page by page, with pull-to-refresh, auto-load on scroll and a
 * status footer. A long press removes an item after a confirmation dialog. getData fetches ten
 * items at startPosition and posts its results through a Handler, with each call cancelling the
 * previous one. deleteCollect sends a removal request; on success it removes the matching row
 * locally and lowers startPosition by one. onDestroy cancels both requests and drops any queued
 * callbacks.
 */
package com.ixtanix.together.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.RecipeListWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MyCollectActivity extends BaseActivity {
    /**
     * Offset of the next page. A successful delete lowers it by one: with 10 loaded, deleting one
     * gives 9, so the next request starts at 9 and does not skip the item the server shifts into
     * that place.
     */
    private int startPosition = 0;
    private ArrayList<RecipeSimpleBean> rs = new ArrayList<>();
    private final int PAGE_SIZE = 10;
    private BaseAdapter adapter;
    private PullToRefreshListView listView;
    private AutoLoadListScrollListener scrollListener;
    private Protocol protocol;
    private NetWorkView footer;
    private Handler handler = new Handler();
    /**
     * A separate protocol, so a delete never cancels a page load and a page load never cancels a
     * delete.
     */
    private Protocol deleteProtocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_collect);
        initView();
        getData(false);
    }

    /**
     * Requests one page. isReset replaces the list rather than appending and hides the footer
     * spinner, because the pull header already shows progress.
     */
    private void getData(final boolean isReset) {
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getCollectRecipe(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                // The offset grows by a full PAGE_SIZE even if the page is short,
                                // since a short page stops further loading.
                                startPosition += PAGE_SIZE;
                                RecipeListBean bean = (RecipeListBean) o;
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                if (isReset) {
                                    rs.clear();
                                }
                                rs.addAll(bean.rs);
                                // A page with fewer than 10 items is treated as the last. The
                                // footer shows the empty text when no recipes are held, or the end
                                // marker otherwise.
                                if (bean.rs.size() < PAGE_SIZE) {
                                    if (rs.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_recipe));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    // After a full page the spinner stays in the footer and
                                    // auto-load is turned back on for the next scroll.
                                    footer.showProgress();
                                    scrollListener.setFlag(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException e) {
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
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // Server errors show their own message and other failures show the
                                // generic network text. The offset does not change and auto-load
                                // stays off.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(activityContext, e, 0);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true);
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                // The inflated root is a RecipeListWidget, so a reused convertView can be cast
                // directly.
                if (convertView == null)
                    convertView = View.inflate(App.app, R.layout.w_recipe_list, null);
                RecipeListWidget widget = (RecipeListWidget) convertView;
                // Any binding failure is logged, and the widget is still returned, possibly
                // showing the data it held before.
                try {
                    final RecipeSimpleBean bean = rs.get(pos);
                    widget.refresh(activityContext, bean);
                    widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                            intent.putExtra("recipe_id", bean.id);
                            startActivity(intent);
                        }
                    });
                    // Returning true consumes the long press, so the click listener does not also
                    // open the recipe.
                    widget.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showDialog(bean.id);
                            return true;
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }
                return widget;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public int getCount() {
                return rs.size();
            }
        };
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.hide();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        // Created after setAdapter, with auto-load off until the first full page turns it on.
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        scrollListener.setFlag(false);
    }

    /**
     * Only the positive button starts a delete; the negative button just closes the dialog.
     */
    public void showDialog(final String id) {
        TogetherCommon.builder(activityContext).setTitle("提示").setMessage("是否删除收藏").setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteCollect(id);
            }
        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    /**
     * Shows a blocking progress indicator, cancels any unfinished delete and sends a removal for
     * the given recipe id.
     */
    private void deleteCollect(final String id) {
        TogetherCommon.showProgress(activityContext);
        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        deleteProtocol = TogetherWebAPI.delteCollectRecipe(App.app, id);
        deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // Removes only the first row with a matching id and then stops. If no
                            // row matches, neither the list nor the offset changes.
                            for (int i = 0; i < rs.size(); i++) {
                                if (rs.get(i).id.equals(id)) {
                                    rs.remove(i);
                                    startPosition--;
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // On failure the list stays as it is, and the progress indicator is replaced by an
            // error toast.
            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                        }
                    }
                });
            }
        });
    }


    /**
     * Cancels both requests and drops queued callbacks, so no posted runnable touches the list
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

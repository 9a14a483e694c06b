/*
 * Lists the user's collected recipes in a paged pull-to-refresh list that serves as one page of a
 * segment control. All loading goes through getData. onShow and pull-to-refresh reset
 * startPosition to 0 and replace the list, while the auto-load scroll listener appends the next
 * PAGE_SIZE items. startPosition is the offset of the next page, and rs holds every row loaded so
 * far. Network callbacks are posted to the handler, so list and footer updates run on the thread
 * that built this view. A long press offers deletion, and a successful delete removes the row and
 * moves startPosition back by one.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class CollectView extends SegmentControlWidget.ViewPageModel {

    /**
     * Held apart from protocol so a delete and a page load can run together; each is cancelled
     * only by a newer request of its own kind.
     */
    private Protocol deleteProtocol;
    private Protocol protocol;
    /**
     * Offset of the next page to request: it grows by PAGE_SIZE after each successful load and
     * drops by one after each delete, but never below zero.
     */
    private int startPosition = 0;
    /**
     * Rows from every loaded page in arrival order; the adapter reads this list directly.
     */
    private ArrayList<RecipeSimpleBean> rs = new ArrayList<>();
    private final int PAGE_SIZE = 10;
    private BaseAdapter adapter;
    private Handler handler = new Handler();
    private PullToRefreshListView listView;
    private AutoLoadListScrollListener scrollListener;
    private Activity activityContext;
    private NetWorkView footer;

    public CollectView(String title, Activity context) {
        super(title);

        activityContext = context;
        // The inflated list becomes the page content through the inherited view field.
        listView = (PullToRefreshListView) View.inflate(App.app, R.layout.v_pulltorefresh_listview, null);
        view = listView;

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return rs.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the listeners below are set again on every bind; they then
                // capture the bean at the current position, not an earlier one.
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.w_recipe_list, null);
                }

                RecipeListWidget widget = (RecipeListWidget) convertView;

                // A binding error is logged, and the row is still returned so the list keeps
                // drawing.
                try {
                    final RecipeSimpleBean bean = rs.get(position);
                    widget.refresh(activityContext, bean);
                    widget.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                            intent.putExtra("recipe_id", bean.id);
                            activityContext.startActivity(intent);
                        }
                    });
                    widget.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true consumes the long press, so the click listener does
                            // not also open the detail page.
                            showDialog(bean.id);
                            return true;
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }

                return convertView;
            }

        };

        // The footer shows the progress, end, empty and error states; it stays hidden until the
        // first load needs it.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.hide();
        listView.addFooterView(footer);

        listView.setAdapter(adapter);

        scrollListener = new AutoLoadListScrollListener() {

            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-loading stays off until a page comes back with a full PAGE_SIZE items.
        scrollListener.setFlag(false);
    }

    @Override
    public void onHide(int lastPosition) {
        Logger.d("click", "onHide");
    }

    /**
     * Each time the page is shown, it reloads from the first page.
     */
    @Override
    public void onShow(int position) {
        Logger.d("click", "onShow");
        startPosition = 0;
        getData(true);
    }

    @Override
    protected void onRepeatClick() {
        Logger.d("click", "onRepeatClick");

    }

    @Override
    protected void onInstantiateItem() {
        Logger.d("click", "onInstantiateItem");

    }

    private void getData(final boolean isReset) {
        // A reset hides the footer because the pull header shows progress; an append shows the
        // footer's progress row instead.
        if (isReset) {
            footer.hide();
        } else {

            footer.showProgress();
        }

        // Refresh and auto-load are switched off while a request runs and switched back on only in
        // the callbacks. Any earlier load still in flight is cancelled first.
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
                            // The offset advances on each result, for example from 0 to 10 after
                            // the first page.
                            startPosition += PAGE_SIZE;

                            RecipeListBean bean = (RecipeListBean) o;

                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            if (isReset) {
                                rs.clear();
                            }
                            rs.addAll(bean.rs);

                            // A short page marks the end. For example, 7 items on a reset give 7
                            // rows and the end marker, while 0 items with nothing loaded show the
                            // no-collect message. A full page of 10 shows progress and re-enables
                            // auto-load.
                            if (bean.rs.size() < PAGE_SIZE) {
                                if (rs.isEmpty()) {
                                    footer.showNoData(activityContext.getResources().getString(R.string.no_collect));
                                } else {
                                    footer.showEnding();
                                }
                            } else {
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }

                            adapter.notifyDataSetChanged();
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
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            // Server errors show their own message, and other failures show the
                            // generic network text. Auto-load stays off after a failure, so only a
                            // pull or re-show tries again.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(activityContext.getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                            adapter.notifyDataSetChanged();
                        } catch (Resources.NotFoundException e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the positive button sends the delete; the negative button just closes the dialog.
     */
    public void showDialog(final String id) {
        TogetherCommon.builder(activityContext).setTitle("提示").setMessage("是否删除收藏")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCollect(id);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void deleteCollect(final String id) {
        // A blocking progress indicator covers the request and is dismissed in both callbacks.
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
                        TogetherCommon.dimissProgres();
                        // Only the first row with a matching id is removed, and the break stops
                        // the loop before shifted indices are read. For example, with 20 loaded
                        // and one deleted, the next page starts at offset 19, keeping in step with
                        // the shortened server list.
                        for (int i = 0; i < rs.size(); i++) {
                            if (rs.get(i).id.equals(id)) {
                                rs.remove(i);
                                if (startPosition > 0) {
                                    startPosition--;
                                }
                                break;
                            }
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
                        // On failure the list is left as it was and only a toast is shown.
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                    }
                });
            }
        });

    }
}

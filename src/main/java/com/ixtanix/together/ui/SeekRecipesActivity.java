/*
 * Shows a two-tab screen of the user's dishes, each tab a pull-to-refresh list that loads pages of
 * PAGE_SIZE items from TogetherWebAPI.getSeekRecipes filtered by its own dish type. Each
 * SeekDishView keeps its own offset, rows, adapter, footer and scroll listener, and calls getData
 * on pull-to-refresh (reset), on scrolling to the end, and when shown while empty. getData posts
 * results back through the activity's Handler, which appends rows, moves the offset and picks the
 * footer state. Only one request is tracked at a time: starting a load in either tab cancels any
 * pending one, and onDestroy cancels it and drops queued callbacks.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.SeekDishesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SeekRecipeWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class SeekRecipesActivity extends BaseActivity {
    /**
     * The single in-flight request shared by both tabs; replaced on every getData call and
     * cancelled in onDestroy.
     */
    private Protocol protocol;
    private final int PAGE_SIZE = 10;

    private SegmentControlWidget widget;
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    /**
     * Created during construction on the main thread, so the network callbacks below reach the
     * views through it rather than touching them directly.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_seek_recipe);
        initView();
    }

    /**
     * Loads the next page for one tab. isReset is true only for pull-to-refresh, which hides the
     * footer and clears the rows when the result arrives; otherwise the footer shows progress and
     * rows are appended.
     */
    private void getData(final SeekDishView view, final boolean isReset) {
        if (isReset) {
            view.footer.hide();
        } else {
            view.footer.showProgress();
        }
        // Cancelling here means a load started in the other tab stops that tab's pending request,
        // whose views then keep their disabled-refresh state until loaded again.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Refresh and the listener's flag are turned off for the duration of the request; the
        // result handler turns the flag back on only after a full page.
        view.listView.setRefreshable(false);
        view.scrollListener.setFlag(false);
        // The page is requested from view.startPosition, which the caller sets to 0 for a refresh.
        protocol = TogetherWebAPI.getSeekRecipes(App.app, view.startPosition, PAGE_SIZE, view.dishType);
        protocol.startTrans(new OnJsonProtocolResult(SeekDishesBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isDestroy guards against updating views after the activity is gone,
                            // since the post may run after onDestroy started.
                            if (!isDestroy) {
                                SeekDishesBean bean = (SeekDishesBean) result;
                                if (isReset) {
                                    view.ds.clear();
                                }
                                // The offset moves by a whole PAGE_SIZE even when fewer rows came
                                // back, e.g. 0 becomes 10 after a page of 7.
                                view.startPosition = view.startPosition + PAGE_SIZE;
                                view.ds.addAll(bean.ds);
                                // A short page ends paging: 0 rows with an empty list shows the
                                // no-recipe text, while 7 rows after earlier pages shows the end
                                // footer. A full page of 10 keeps the progress footer and
                                // re-enables auto-loading.
                                if (bean.ds.size() < PAGE_SIZE) {
                                    if (view.ds.isEmpty()) {
                                        view.footer.showNoData(getResources().getString(
                                                R.string.no_recipe));
                                    } else {
                                        view.footer.showEnding();
                                    }
                                } else {
                                    view.footer.showProgress();
                                    view.scrollListener.setFlag(true);
                                }
                                view.listView.onRefreshComplete();
                                view.listView.setRefreshable(true);
                                view.adapter.notifyDataSetChanged();
                            }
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
                        if (!isDestroy) {
                            view.listView.onRefreshComplete();
                            view.listView.setRefreshable(true);
                            // A WebAPIException carries a message shown in the footer; any other
                            // failure shows the generic IO text.
                            if (e instanceof WebAPIException) {
                                view.footer.showNoData(e.getMessage());
                            } else {
                                view.footer.showNoData(getResources().getString(
                                        R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            view.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the two tabs, type 0 and type 1, each from its own inflated pull-to-refresh list, and
     * hands them to the segment control; loading starts when a tab is shown.
     */
    private void initView() {
        widget = (SegmentControlWidget) findViewById(R.id.segment_control);
        views.add(new SeekDishView("已发布", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 0));
        views.add(new SeekDishView("未发布", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 1));
        widget.addViews(views);
        widget.refresh();
    }

    /**
     * One tab's page: the inflated view is used as a PullToRefreshListView, and all paging state
     * for that tab lives here.
     */
    private class SeekDishView extends SegmentControlWidget.ViewPageModel {
        /**
         * Offset of the next page to request; reset to 0 on pull-to-refresh and advanced by
         * PAGE_SIZE per result.
         */
        private int startPosition = 0;
        public ArrayList<SeekDishesBean.SeekDishBean> ds = new ArrayList<>();
        private PullToRefreshListView listView;
        private BaseAdapter adapter;
        private int dishType;
        private NetWorkView footer;
        private AutoLoadListScrollListener scrollListener;

        protected SeekDishView(String title, View view, int type) {
            super(title, view);
            listView = (PullToRefreshListView) view;
            dishType = type;
            dishType = type;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The offset must be zeroed before getData because the request is built from
                    // it.
                    startPosition = 0;
                    getData(SeekDishView.this, true);
                }
            });
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return ds.size();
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
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Rows reuse convertView and keep the SeekRecipeWidget in a ViewHolder tag to
                    // avoid repeated lookups.
                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = View.inflate(App.app, R.layout.v_seek_dish_item,
                                null);
                        holder = new ViewHolder();
                        holder.widget = (SeekRecipeWidget) convertView.findViewById
                                (R.id.seek_widget);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    try {
                        final SeekDishesBean.SeekDishBean bean = ds.get(position);
                        holder.widget.refresh(bean);
                        // A new click listener is set on every bind so a recycled row opens the
                        // item now at this position.
                        convertView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Items with a non-empty rid open the recipe detail screen; others
                                // open the dish detail screen by id, and items without d do
                                // nothing.
                                if (bean.d != null) {
                                    if (!TextUtils.isEmpty(bean.d.rid)) {
                                        Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                                        intent.putExtra("recipe_id", bean.d.rid);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(activityContext, DishDetailActivity.class);
                                        intent.putExtra("dish_id", bean.d.id);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                    return convertView;
                }
            };
            // The footer is added before setAdapter and starts in the progress state, which is
            // what the user sees until the first result.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            scrollListener = new AutoLoadListScrollListener() {
                @Override
                public void request() {
                    getData(SeekDishView.this, false);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        public void onShow(int position) {
            // Loads only the first time a tab is shown, or again while it has no rows; later
            // returns to a tab keep the loaded rows.
            if (ds.isEmpty()) {
                getData(this, false);
            }
        }

        @Override
        protected void onRepeatClick() {

        }

        @Override
        protected void onInstantiateItem() {

        }
    }

    private static class ViewHolder {
        private SeekRecipeWidget widget;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Passing null removes every pending result post, so no callback touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        views = null;
    }
}

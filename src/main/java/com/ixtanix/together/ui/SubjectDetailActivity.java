/*
 * Shows one subject (a themed list of recipes) and fills it from the network. initData takes the
 * subject id from the "id" query parameter of a VIEW intent, or from the "subject_id" extra, and
 * the activity closes if there is none. getData runs one request at a time and posts its result to
 * the main thread. The result is merged into pageBean, and convertData then flattens it into the
 * parallel itemType/itemData lists that the adapter reads. Pull-to-refresh calls getData(true),
 * which replaces the recipes. The auto-load scroll listener calls getData(false), which appends
 * them.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.SubjectDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.UserPhotoWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 专题详情的页面
 */
public class SubjectDetailActivity extends BaseActivity {

    /**
     * Set only by initData. It must be non-empty before getData runs, because it is the only
     * request parameter.
     */
    private String id;//专题id

    /**
     * Holds the header image URL and every recipe loaded so far. convertData rebuilds the list
     * rows from it after each response.
     */
    private PageBean pageBean;
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    /**
     * The request currently in flight, or null. It is kept so that a new getData or onDestroy can
     * cancel it before it calls back.
     */
    private Protocol protocol;//正在执行的协议

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;

    /**
     * itemType and itemData are parallel lists: index i of each describes list row i. They are
     * changed only together, on the main thread, and notifyDataSetChanged follows each change.
     */
    private ArrayList<Integer> itemType = new ArrayList<>();
    private ArrayList<Object> itemData = new ArrayList<>();
    /**
     * Created on the main thread with the activity, so runnables posted to it from the network
     * callbacks run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * View type values must fall in 0..getViewTypeCount()-1, which is 0 and 1 here.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_RECIPE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_subject_detail);
        // When no id is found, initView and getData are skipped, so the list, footer and listener
        // fields stay null.
        if (!initData()) {
            finish();
            TogetherCommon.showToast(activityContext, getString(R.string.error), 0);
        } else {
            initView();
            // Created before the first request, because the result callback writes into it.
            pageBean = new PageBean();
            getData(false);
        }
    }

    /**
     * Returns true only when a non-empty id was found. A VIEW intent with a URI ending "?id=12"
     * gives "12". A VIEW intent with no data, or a URI without id, gives false.
     */
    public boolean initData() {
        Intent intent = getIntent();
        boolean canInto = false;
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals("android.intent.action.VIEW")) {
                Uri uri = intent.getData();
                if (uri == null) {
                    return canInto;
                }
                id = uri.getQueryParameter("id");
            } else {
                id = intent.getStringExtra("subject_id");
            }
            if (!TextUtils.isEmpty(id)) {
                canInto = true;
            }
        }
        return canInto;
    }

    /**
     * 获取数据的方法
     */
    private void getData(final boolean isReset) {
        // On a refresh the list's own pull indicator shows progress, so the footer is hidden.
        // Paging shows the footer spinner instead.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Pull-to-refresh and auto-load are both switched off while the request runs, so a second
        // one cannot start. The callbacks turn them back on, and auto-load only after a full page.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getSubjectDetail(App.app, id);
        protocol.startTrans(new OnJsonProtocolResult(SubjectDetailBean.class) {
            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Nothing is done once isDestroy is set, because the views and lists
                            // belong to a finished activity.
                            if (isDestroy) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            SubjectDetailBean bean = (SubjectDetailBean) result;
                            // A refresh discards earlier recipes. A paging load keeps them and
                            // appends.
                            if (isReset) {
                                pageBean.recipes.clear();
                            }
                            if (!TextUtils.isEmpty(bean.title) && getSupportActionBar() != null) {
                                getSupportActionBar().setTitle(bean.title);
                            }
                            // An empty URL in the response keeps the header from an earlier load.
                            if (!TextUtils.isEmpty(bean.iu)) {
                                pageBean.headerImageUrl = bean.iu;
                            }
                            pageBean.recipes.addAll(bean.rs);

                            // Fewer than PAGE_SIZE (10) recipes marks the last page, and auto-load
                            // stays off. With 7 recipes the footer shows the ending. With 0 it
                            // then shows the no-subject text. With 10 it shows progress and
                            // re-arms auto-load.
                            if (bean.rs.size() < PAGE_SIZE) {
                                footer.showEnding();
                                if (bean.rs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_subject));
                                }
                            } else {
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }
                            convertData();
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
                            if (isDestroy) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            // A WebAPIException shows its own message in the footer, and any other
                            // failure shows a generic network text. Auto-load stays off after a
                            // failure, so only pull-to-refresh can retry.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                        } catch (Resources.NotFoundException e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears and rebuilds both lists from pageBean. A header URL plus 3 recipes gives types
     * [0,1,1,1], which is 4 rows. With an empty URL there are 3 rows of type 1.
     */
    private void convertData() {
        itemData.clear();
        itemType.clear();
        if (!TextUtils.isEmpty(pageBean.headerImageUrl)) {
            itemType.add(TYPE_HEADER);
            itemData.add(pageBean.headerImageUrl);
        }
        for (RecipeBean recipeBean : pageBean.recipes) {
            itemType.add(TYPE_RECIPE);
            itemData.add(recipeBean);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the position counter and reloads in reset mode, which clears the recipes
                // when the response arrives.
                startPosition = 0;
                getData(true);
            }
        });
        adapter = new BaseAdapter() {
            /**
             * How many items are in the data set represented by this Adapter.
             *
             * @return Count of items.
             */
            @Override
            public int getCount() {
                return itemType.size();
            }

            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public int getViewTypeCount() {
                // Must equal the number of distinct values in itemType, which are TYPE_HEADER and
                // TYPE_RECIPE.
                return 2;
            }

            /**
             * Get the data item associated with the specified position in the data set.
             *
             * @param position Position of the item whose data we want within the adapter's
             *                 data set.
             * @return The data at the specified position.
             */
            @Override
            public Object getItem(int position) {
                return itemData.get(position);
            }

            /**
             * Get the row id associated with the specified position in the list.
             *
             * @param position The position of the item within the adapter's data set whose row id we want.
             * @return The id of the item at the specified position.
             */
            @Override
            public long getItemId(int position) {
                return 0;
            }

            /**
             * Get a View that displays the data at the specified position in the data set. You can either
             * create a View manually or inflate it from an XML layout file. When the View is inflated, the
             * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
             * layout file.
             *
             * @param position    The position of the item within the adapter's data set of the item whose view
             *                    we want.
             * @param convertView The old view to reuse, if possible. Note: You should check that this view
             *                    is non-null and of an appropriate type before using. If it is not possible to convert
             *                    this view to display the correct data, this method can create a new view.
             * @param parent      The parent that this view will eventually be attached to
             * @return A View corresponding to the data at the specified position.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                // ListView recycles convertView only between rows of the same view type, so each
                // helper can cast the tag it finds to its own holder class.
                switch (getItemViewType(position)) {
                    case TYPE_HEADER:
                        view = getHeaderView(convertView, getItem(position));
                        break;
                    case TYPE_RECIPE:
                        view = getRecipeView(convertView, getItem(position));
                        break;
                    default:
                        // A blank view for a type value outside the two known ones.
                        view = new TextView(App.app);
                        break;
                }
                return view;
            }
        };
        // Inflated without a parent and added before setAdapter, which older ListView versions
        // require for footer views.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        // Calls getData(false) when the list nears its end, but only while its flag is true.
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Kept off until the first response brings a full page.
        scrollListener.setFlag(false);
    }

    /**
     * 获得作品item的view
     */
    private View getRecipeView(View convertView, Object item) {
        RecipeViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_subject_detail_recipe, null);
            viewHolder = new RecipeViewHolder();
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.userPhotoWidget = (UserPhotoWidget) convertView.findViewById(R.id.user_photo);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.score = (TextView) convertView.findViewById(R.id.score);
            viewHolder.title = (TextView) convertView.findViewById(R.id.recipe_name);
            viewHolder.collect = (TextView) convertView.findViewById(R.id.collect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RecipeViewHolder) convertView.getTag();
        }

        // Any exception while binding, such as a wrong item type, is logged. The row is returned
        // as far as it got bound.
        try {
            final RecipeBean bean = (RecipeBean) item;
            if (TextUtils.isEmpty(bean.getFirstCoverImage())) {
                viewHolder.img.setImageDrawable(null);
            } else {
                GlideUtil.loadImageView(SubjectDetailActivity.this, bean.getFirstCoverImage(), viewHolder.img);
            }
            // The listener is replaced on every bind, so a recycled row opens the recipe it
            // currently shows. An empty recipe id makes the click do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(bean.id)) {
                        return;
                    }
                    Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                    intent.putExtra("recipe_id", bean.id);
                    startActivity(intent);
                }
            });
            viewHolder.title.setText(bean.title);
            // The score is shown only when positive: sc 8 gives "8分". Otherwise the view is
            // hidden, so a recycled row shows no stale score.
            if (bean.sc > 0) {
                viewHolder.score.setVisibility(View.VISIBLE);
                viewHolder.score.setText(bean.sc + "分");
            } else {
                viewHolder.score.setVisibility(View.GONE);
            }
            if (bean.fvc > 0) {
                viewHolder.collect.setText(bean.fvc + "人收藏");
            } else {
                // Cleared when zero, so a recycled row does not keep another recipe's count.
                viewHolder.collect.setText("");
            }
            // The user object is passed even when null. The name text is cleared in that case.
            viewHolder.userPhotoWidget.refershView(bean.u);
            if (bean.u != null) {
                viewHolder.userName.setText(bean.u.n);
            } else {
                viewHolder.userName.setText("");
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * 获得header的view
     */
    private View getHeaderView(View convertView, Object item) {
        ImageViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_subject_detail_header, null);
            viewHolder = new ImageViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.header_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }

        try {
            String url = (String) item;
            if (TextUtils.isEmpty(url)) {
                viewHolder.imageView.setImageDrawable(null);
            } else {
                GlideUtil.loadImageView(SubjectDetailActivity.this, url, viewHolder.imageView);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Removes any result runnables still queued, so none runs after the views are gone.
        handler.removeCallbacksAndMessages(null);
        itemType.clear();
        itemData.clear();
    }

    /**
     * Child views of one recipe row, cached in the row's tag.
     */
    private class RecipeViewHolder {
        private ImageView img;
        private UserPhotoWidget userPhotoWidget;
        private TextView userName;
        private TextView score;
        private TextView title;
        private TextView collect;
    }

    private static class ImageViewHolder {
        private ImageView imageView;
    }

    /**
     * Data gathered across all loads of the current subject. A refresh clears only the recipes.
     */
    private static class PageBean {
        public String headerImageUrl;
        public ArrayList<RecipeBean> recipes = new ArrayList<>();
    }
}

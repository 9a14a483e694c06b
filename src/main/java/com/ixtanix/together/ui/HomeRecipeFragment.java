/*
 * Builds the recipe home screen as one pull-to-refresh list with several kinds of row: category
 * items, a fixed tools strip, a pager of grouped totals, a horizontal dish strip, titled recipe
 * sections and recipe rows. A reset first fetches the home payload and, once that answers, chains
 * a request for the newest recipes; the auto-load scroll listener then fetches further pages of
 * newest recipes only. Network callbacks are posted to a Handler and merged into pageBean.
 * convertData then flattens pageBean into the parallel itemType and itemData lists, which the
 * anonymous BaseAdapter reads by position. Both requests share the protocol field and
 * startPosition, so starting one cancels whichever request is still pending. Most row builders
 * reuse convertView through a holder object stored as its tag.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.RecipeNewTotalAdapter;
import com.ixtanix.together.adapter.RecipeTotalAdapter;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.DishDetailBean;
import com.ixtanix.together.bean.RecipeHomeBean;
import com.ixtanix.together.bean.RecipeNewestBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.bean.TotalBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.BakingShopActivity;
import com.ixtanix.together.new_ui.ChosenHistoryActivity;
import com.ixtanix.together.util.ScalePageTransformer;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.TogetherTools;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.AutoWrapWidget;
import com.ixtanix.together.widget.MyRHorizontalScrollView;
import com.ixtanix.together.widget.RecipeLineWidget;
import com.ixtanix.together.widget.XCRoundRectImageView1;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeRecipeFragment extends BaseFragment {

    /**
     * Only the CityBean event handler logs with this tag.
     */
    private final String TAG = HomeRecipeFragment.class.getSimpleName();
    private View rootView;
    private View searchView;
    private PullToRefreshListView listView;
    private AutoLoadListScrollListener scrollListener;
    private BaseAdapter adapter;
    /**
     * Footer row under the list. It shows a spinner, an end marker, an error text or nothing,
     * depending on the last request's outcome.
     */
    private NetWorkView footer;
    /**
     * Accumulated server data. The first response handler creates it lazily and onDestroy sets it
     * back to null. convertData dereferences it without a check, so only the change methods, which
     * create it first, may call convertData.
     */
    private PageBean pageBean;
    /**
     * The one request kept at a time, shared by requestData and requestNewData. Each cancels the
     * previous request before replacing it, and onDestroy cancels whatever remains.
     */
    private Protocol protocol;
    /**
     * Loaded in onCreateView and used at bind time as placeholders and fallbacks in the user and
     * dish strips.
     */
    private Drawable dfUserCover;
    private Drawable dfUserPhoto;
    /**
     * Offset sent with the next request. A reset request sets it to 0, and every successful
     * response, from either endpoint, adds PAGE_SIZE. Example: a refresh gets the home response
     * and moves it to 10; requestNewData(true) resets it to 0; the newest response moves it to 10,
     * so the first load-more asks for newest recipes from 10.
     */
    private int startPosition = 0;
    /**
     * Serves both as the offset step and as the end threshold: a response with fewer rows than
     * this is treated as the last page.
     */
    private final int PAGE_SIZE = 10;

    /**
     * 保存listview填充的数据类型唯一标识
     */
    private ArrayList<Integer> itemType = new ArrayList<>();
    /**
     * 保存listview相对应的数据
     */
    private ArrayList<Object> itemData = new ArrayList<>();

    /**
     * Created on the thread that constructs the fragment. Network callbacks post through it so
     * that list and footer changes run on that thread's looper, one runnable at a time. onDestroy
     * empties its queue.
     */
    private Handler handler = new Handler();

    /**
     * Registers with EventBus here and unregisters in onDestroy, so the subscription spans the
     * whole fragment lifetime, including periods when no view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's own layout_ attributes are not applied.
        rootView = inflater.inflate(R.layout.f_home_recipe, null);
        // Must run before initData, because requestData touches footer, listView and
        // scrollListener straight away.
        initView(rootView);
        // These drawables are read only when strip items bind, which happens after the first
        // response, so loading them after initView is early enough.
        dfUserCover = getResources().getDrawable(R.drawable.default_cover);
        dfUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
        return rootView;
    }

    /**
     * Does nothing when shown. Data loads once from onViewCreated, and after that only on
     * pull-to-refresh, auto-load or a CityBean event.
     */
    @Override
    public void showFragment() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is a full reset: offsets restart at 0 and the newest-recipe request is
        // chained after the home response.
        initData();
    }

    private void initData() {
        requestData(true);
    }

    /**
     * Fetches the home payload. A reset restarts at offset 0 and hides the footer; otherwise the
     * footer shows a spinner. Pull-to-refresh and auto-load stay disabled until a callback turns
     * them back on, so neither gesture can start another request before this one answers.
     */
    private void requestData(final boolean isReset) {
        if (isReset) {
            startPosition = 0;
            footer.hide();
        } else {
            footer.showProgress();
        }
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        // Cancels the pending request, whichever method started it, so at most one request is
        // kept.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Asks for up to 100 home entries from startPosition. The end-of-list check below still
        // compares the result against PAGE_SIZE.
        protocol = TogetherWebAPI.getRecipeHome(App.app, startPosition, 100);
        protocol.startTrans(new OnJsonProtocolResult(RecipeHomeBean.class) {

            @Override
            public void onResult(final Bean o) {
                // The result is handed to the handler so all list, footer and pageBean changes run
                // as one runnable on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //已经detach了，不执行后续操作
                            if (isDetached()) {
                                return;
                            }
                            // This cast holds because the callback was built with
                            // RecipeHomeBean.class. Any failure here or below is caught and
                            // logged.
                            RecipeHomeBean bean = (RecipeHomeBean) o;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Advanced here even on a reset. On that path requestNewData(true)
                            // sets it back to 0 a few lines later.
                            startPosition += PAGE_SIZE;
                            // Old rows are cleared only when the response arrives, so they stay on
                            // screen while a refresh is pending. newestRows are cleared separately
                            // in changeNewestData.
                            if (isReset) {
                                if (pageBean != null) {
                                    pageBean.recipeRows.clear();
                                    pageBean.totalGroups.clear();
                                }
                            }
                            // Example: 7 entries in rs mark the end; 10 or more keep the spinner
                            // and re-enable auto-load.
                            if (bean.rs.size() < PAGE_SIZE) {
                                //如果列表数目小于一页最大数目，说明已经没有更多数据加载
                                footer.showEnding();
                            } else {
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }

                            // On a reset, requestNewData(true) hides the footer and disables
                            // auto-load again, overriding the state set just above; the newest
                            // response decides the final footer. The call comes before changeData,
                            // but its result is also posted to this handler, so it is handled only
                            // after this runnable, including changeData, has finished.
                            if (isReset) {
                                //第一次请求获取全部数据后，请求最新的菜谱数据
                                requestNewData(true);
                            }
                            changeData(bean);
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
                        // Pull-to-refresh comes back, the footer shows the error text and a toast
                        // reports the exception. Auto-load stays off, because setFlag(false) was
                        // applied when the request started.
                        listView.onRefreshComplete();
                        listView.setRefreshable(true);
                        footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                        TogetherCommon.showExceptionToast(getActivity(), e, 0);
                    }
                });
            }
        });
    }

    /**
     * 请求最新的菜谱
     * @param isReset true:第一次请求，清理老数据
     */
    private void requestNewData(final boolean isReset) {
        // Same flow as requestData, but it asks for 10 newest recipes and feeds newestRows only.
        // It is used for the second half of a reset and for every load-more.
        if (isReset) {
            startPosition = 0;
            footer.hide();
        } else {
            footer.showProgress();
        }
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        // Shares protocol with requestData, so starting one cancels the other's pending request.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // The count of 10 matches PAGE_SIZE, so the end check below compares like with like.
        protocol = TogetherWebAPI.getNewestRecipeHome(App.app, startPosition, 10);
        protocol.startTrans(new OnJsonProtocolResult(RecipeNewestBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //已经detach了，不执行后续操作
                            if (isDetached()) {
                                return;
                            }
                            RecipeNewestBean bean = (RecipeNewestBean) o;
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Example: after a reset the offset is 0 here and becomes 10; a later
                            // load-more sends 10 and moves it to 20.
                            startPosition += PAGE_SIZE;

                            // Same end rule as the home request, applied to the newest list rcs.
                            if (bean.rcs.size() < PAGE_SIZE) {
                                //如果列表数目小于一页最大数目，说明已经没有更多数据加载
                                footer.showEnding();
                            } else {
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }

                            // isReset is passed through so that old newest rows are cleared only
                            // when the first page arrives. Load-more pages append instead.
                            changeNewestData(isReset, bean);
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
                        // Error path mirrors requestData: refresh comes back, and auto-load stays
                        // disabled until a successful response or a new reset.
                        listView.onRefreshComplete();
                        listView.setRefreshable(true);
                        footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                        TogetherCommon.showExceptionToast(getActivity(), e, 0);
                    }
                });
            }
        });
    }

    /**
     * Merges a home response into pageBean. The header and title replace old values only when
     * present, so a response without them keeps the previous ones. Recipe rows and total groups
     * are appended; on a reset they were cleared just before. A null bean changes nothing and
     * skips the rebuild.
     */
    private void changeData(RecipeHomeBean bean) {
        if (bean != null) {
            if (pageBean == null) {
                pageBean = new PageBean();
            }
            if (bean.header != null) {
                pageBean.headerBean = bean.header;
            }
            if (!TextUtils.isEmpty(bean.rrt)) {
                pageBean.title = bean.rrt;
            }
            // RecipeLineWidget.convertData turns the recipe beans into row models. Each model
            // carries the leftBean and rightBean that getTypeRecipe binds and reads.
            pageBean.recipeRows.addAll(RecipeLineWidget.convertData(bean.rs));
            // Each element of cs is one group list. getTotalView later treats the whole list as
            // pager content.
            pageBean.totalGroups.addAll(bean.cs);
            convertData();
        }
    }

    /**
     * 追加最新菜谱数据，isRest为true时先清空旧的最新菜谱
     */
    private void changeNewestData(boolean isRest, RecipeNewestBean bean) {
        if (bean != null) {
            if (pageBean == null) {
                pageBean = new PageBean();
            }
            if (!TextUtils.isEmpty(bean.rrt)) {
                pageBean.title2 = bean.rrt;
            }
            if (isRest) {
                pageBean.newestRows.clear();
            }
            // After a reset the list holds only this page; on load-more the new rows follow the
            // earlier ones in order.
            pageBean.newestRows.addAll(RecipeLineWidget.convertData(bean.rcs));
            convertData();
        }
    }

    /**
     * Rebuilds itemType and itemData from scratch in step. Index i of one must always describe
     * index i of the other, because the adapter reads both by position. The order is: category,
     * the tools strip, total groups and dish (only when a header exists), then the recipe title
     * and rows, then the newest title and rows.
     */
    private void convertData() {
        itemType.clear();
        itemData.clear();
        // Header rows appear only once a home response has carried a header. Newest data alone
        // yields just a title and its rows.
        if (pageBean.headerBean != null) {
            RecipeHomeBean.HeaderBean bean = pageBean.headerBean;
            if (!bean.cts.isEmpty()) {
                itemType.add(TYPE_CATEGORY);
                itemData.add(bean.cts);
            }
            // The tools row carries no data, because getToolsView ignores its item. Adding null
            // keeps the two lists aligned.
            itemType.add(TYPE_USER);
            itemData.add(null);

            // This guard also makes sure getTotalView never gets an empty list, whose size it uses
            // as a modulo divisor.
            if (pageBean.totalGroups.size() > 0) {
                itemType.add(TYPE_TOTAL);
                itemData.add(pageBean.totalGroups);
            }

            if (!bean.ds.isEmpty()) {
                itemType.add(TYPE_DISH);
                // The whole header is stored, because getDishView reads both its title field and
                // its dish list.
                itemData.add(bean);
            }
        }
        int i;
        // Example: a header with categories and dishes, 1 total group, 3 recipe rows and 2 newest
        // rows gives 4 header positions, 1+3 recipe positions and 1+2 newest positions, 11 in all.
        if (!pageBean.recipeRows.isEmpty()) {
            itemType.add(TYPE_RECIPE_TITLE);
            itemData.add(pageBean.title);
            for (i = 0; i < pageBean.recipeRows.size(); i++) {
                itemType.add(TYPE_RECIPE);
                itemData.add(pageBean.recipeRows.get(i));
            }
        }

        if (!pageBean.newestRows.isEmpty()) {
            itemType.add(TYPE_RECIPE_TITLE);
            itemData.add(pageBean.title2);
            for (i = 0; i < pageBean.newestRows.size(); i++) {
                itemType.add(TYPE_RECIPE);
                itemData.add(pageBean.newestRows.get(i));
            }
        }
        // Must come after both lists are complete, so getCount and getItemViewType see the new
        // contents together.
        adapter.notifyDataSetChanged();
    }

    private void initView(View rootView) {
        searchView = rootView.findViewById(R.id.search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(App.app, SearchActivity.class));
            }
        });
        // Back finishes the whole host activity, not just this fragment.
        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        // The footer is inflated without a parent and starts as a spinner; the first requestData
        // call then hides it.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts the whole chain: home data first, then the first newest page.
                requestData(true);
            }
        });
        // Load-more only ever extends newestRows. Home data is fetched again only on a reset.
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                //加载更多，只加载最新菜品
                requestNewData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Reads itemType and itemData by position. The two must stay the same length, which
        // convertData keeps by adding to both in pairs.
        adapter = new BaseAdapter() {


            @Override
            public int getCount() {
                return itemType.size();
            }

            @Override
            public int getViewTypeCount() {
                // Seven types, matching the TYPE_ constants 0 through 6. getItemViewType returns
                // the stored constant directly, so every value put into itemType must stay in that
                // range for the ListView recycler.
                return 7;
            }

            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public Object getItem(int position) {
                return itemData.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0. hasStableIds keeps BaseAdapter's default of false, so
                // these ids do not track rows.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view;
                // The type picks the builder and fixes the cast each builder applies to its item.
                // ListView passes only a convertView created for the same type, so holder tags
                // match. TYPE_USER rows are built by getToolsView.
                switch (getItemViewType(position)) {
                    case TYPE_CATEGORY:
                        view = getCategoryView(convertView, getItem(position));
                        break;
                    case TYPE_TOTAL:
                        view = getTotalView(convertView, getItem(position));
                        break;
                    case TYPE_USER:
                        view = getToolsView(convertView, getItem(position));
                        break;
                    case TYPE_DISH:
                        view = getDishView(convertView, getItem(position));
                        break;
                    case TYPE_RECIPE_TITLE:
                        view = getReciepTitleView(convertView, getItem(position));
                        break;
                    case TYPE_RECIPE:
                        view = getTypeRecipe(convertView, getItem(position));
                        break;
                    default:
                        // convertData never adds TYPE_BANNER, so only unexpected values reach this
                        // branch and get an empty TextView.
                        view = new TextView(App.app);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Inflates a fresh row on every bind, ignoring convertView, so each bind builds a new pager
     * and a new RecipeTotalAdapter over the current groups.
     */
    private View getTotalView(View convertView, final Object item) {
        View view = View.inflate(App.app, R.layout.v_home_total, null);
        final ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        ArrayList<ArrayList<TotalBean>> list = (ArrayList<ArrayList<TotalBean>>) item;
        mViewPager.setPageMargin(10);
        // The offscreen limit equals the group count, so the pages for every group on either side
        // of the current one stay instantiated.
        mViewPager.setOffscreenPageLimit(((ArrayList<ArrayList<TotalBean>>) item).size());
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        RecipeTotalAdapter adapter = new RecipeTotalAdapter(getActivity(), (ArrayList<ArrayList<TotalBean>>) item);
        mViewPager.setAdapter(adapter);
        //ViewPager默认显示第一页，设置成最大即(1073741823)可以伪无限循环
        int currentItem = Integer.MAX_VALUE/2;
        // Subtracting the remainder rounds down to a multiple of the group count. Example: with 4
        // groups, 1073741823 % 4 is 3, so the pager is asked for item 1073741820. With 3 groups
        // the remainder is 0 and the value stays unchanged.
        currentItem -= currentItem % ((ArrayList<ArrayList<TotalBean>>) item).size();
        mViewPager.setCurrentItem(currentItem);
        return view;
    }

    /**
     * Alternative rendering of the same group lists as a horizontal scroll view filled from
     * RecipeNewTotalAdapter. A new row is inflated on every call.
     */
    private View getTotalNewView(View convertView, final Object item) {
        View view = View.inflate(App.app, R.layout.v_home_new_total, null);
        MyRHorizontalScrollView mHorizontalScrollView = (MyRHorizontalScrollView) view.findViewById(R.id.id_horizontalScrollView);
        RecipeNewTotalAdapter mAdapter = new RecipeNewTotalAdapter(getActivity(), (ArrayList<ArrayList<TotalBean>>) item);
        mHorizontalScrollView.initView(mAdapter);
        return view;
    }

    /**
     * A new row per call. pageBean.title or title2 stays null until a response brings a non-empty
     * rrt, and TextView shows null as empty text.
     */
    private View getReciepTitleView(View convertView, final Object item) {
        View view = View.inflate(App.app, R.layout.v_home_recipe_recipe_title, null);
        ((TextView) view.findViewById(R.id.title)).setText((String) item);
        return view;
    }

    /**
     * Reuses convertView, which for TYPE_RECIPE rows is a view inflated from v_recipe_line. The
     * casts below depend on that layout's root being a RecipeLineWidget. A failed cast or bind is
     * logged, and the view is returned as is.
     */
    private View getTypeRecipe(View convertView, final Object item) {
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_recipe_line, null);
        }
        try {
            final RecipeLineWidget.RecipeViewModle modle = (RecipeLineWidget.RecipeViewModle) item;
            ((RecipeLineWidget) convertView).refreshView(modle);           //绑定数据
            // A side gets a listener only when its bean exists. The click opens the recipe detail
            // with "recipe_id" only if that bean's id is non-empty.
            if(modle.leftBean!=null) {
                ((RecipeLineWidget) convertView).leftWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(modle.leftBean.id)) {
                            Intent intent = new Intent(App.app, RecipeDetailActivity.class);
                            intent.putExtra("recipe_id", modle.leftBean.id);
                            startActivity(intent);
                        }
                    }
                });
            }
            if(modle.rightBean!=null) {
                ((RecipeLineWidget) convertView).rightWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(modle.rightBean.id)) {
                            Intent intent = new Intent(App.app, RecipeDetailActivity.class);
                            intent.putExtra("recipe_id", modle.rightBean.id);
                            startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Horizontal strip of city recipes built from a header bean. The holder keeps the RecyclerView
     * and a recipes list that each bind replaces before notifying the inner adapter, which reads
     * that list through the holder.
     */
    private View getCityRecipeView(View convertView, final Object item) {
        final CityListViewHolder cityHolder;
        if (convertView == null) {
            cityHolder = new CityListViewHolder();
            convertView = View.inflate(App.app, R.layout.v_home_recipe_city, null);
            cityHolder.title = (TextView) convertView.findViewById(R.id.title);
            cityHolder.cityRecycleView = (RecyclerView) convertView.findViewById(R.id.recycleview);
            cityHolder.linear = convertView.findViewById(R.id.linear);
            cityHolder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The strip header opens the full city recipe screen.
                    startActivity(new Intent(getActivity(), CityRecipeActivity.class));
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            cityHolder.cityRecycleView.setLayoutManager(manager);
            cityHolder.cityRecycleView.setAdapter(new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate(App.app, R.layout.v_home_recipe_city_item, null);
                    CityViewHolder holder = new CityViewHolder(view);
                    holder.recipeName = (TextView) view.findViewById(R.id.recipe_name);
                    holder.cover = (ImageView) view.findViewById(R.id.img);
                    holder.userName = (TextView) view.findViewById(R.id.user_name);
                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    try {
                        // Reads through cityHolder, so the latest list assigned in the outer bind
                        // is the one shown.
                        final RecipeSimpleBean bean = cityHolder.recipes.get(position);
                        CityViewHolder viewHolder = (CityViewHolder) holder;
                        // Uses the first cover image when it has a URL. Otherwise the image is
                        // cleared, so a recycled item does not keep the previous recipe's picture.
                        if (!bean.cs.isEmpty() && !TextUtils.isEmpty(bean.cs.get(0).iu)) {
                            GlideUtil.loadImageView(getActivity(), bean.cs.get(0).iu,
                                    viewHolder.cover);
                        } else {
                            viewHolder.cover.setImageDrawable(null);
                        }

                        ((CityViewHolder) holder).recipeName.setText(bean.title);
                        // The user name is set only when a user object is present.
                        if (bean.u != null) {
                            ((CityViewHolder) holder).userName.setText(bean.u.n);
                        }
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(bean.id)) {
                                    Intent intent = new Intent(App.app, RecipeDetailActivity.class);
                                    intent.putExtra("recipe_id", bean.id);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }

                @Override
                public int getItemCount() {
                    return cityHolder.recipes.size();
                }
            });
            convertView.setTag(cityHolder);
        } else {
            cityHolder = (CityListViewHolder) convertView.getTag();
        }
        try {
            RecipeHomeBean.HeaderBean headerBean = (RecipeHomeBean.HeaderBean) item;
            cityHolder.title.setText(headerBean.crt);
            // Replacing the list and then calling notifyDataSetChanged is the only way new data
            // reaches the inner adapter.
            cityHolder.recipes = headerBean.rs;
            cityHolder.cityRecycleView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Same holder pattern as the city strip, bound to the header's dish list and dish title.
     * Tapping the strip header opens the dish set screen, and each item opens its dish detail.
     */
    private View getDishView(View convertView, final Object item) {
        final DishListViewHolder dishHolder;
        if (convertView == null) {
            dishHolder = new DishListViewHolder();
            convertView = View.inflate(App.app, R.layout.v_home_recipe_dish, null);
            dishHolder.linear = convertView.findViewById(R.id.linear);
            dishHolder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(App.app, DishSetActivity.class));
                }
            });
            dishHolder.title = (TextView) convertView.findViewById(R.id.title);
            dishHolder.dishRecycleView = (RecyclerView) convertView.findViewById(R.id.recycleview);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            dishHolder.dishRecycleView.setLayoutManager(manager);
            dishHolder.dishRecycleView.setAdapter(new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate(App.app, R.layout.v_home_dish_item, null);
                    DishViewHolder holder = new DishViewHolder(view);
                    holder.content = (TextView) view.findViewById(R.id.content);
                    holder.cover = (ImageView) view.findViewById(R.id.cover);
                    holder.photo = (ImageView) view.findViewById(R.id.user_photo);
                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    try {
                        final DishDetailBean bean = dishHolder.dishes.get(position);
                        DishViewHolder viewHolder = (DishViewHolder) holder;
                        // First image if it has a URL; otherwise cleared, so a recycled holder
                        // shows nothing stale.
                        if (!bean.ius.isEmpty() && !TextUtils.isEmpty(bean.ius.get(0).iu)) {
                            GlideUtil.loadImageView(getActivity(), bean.ius.get(0).iu,
                                    viewHolder.cover);
                        } else {
                            viewHolder.cover.setImageDrawable(null);
                        }
                        // The avatar falls back to dfUserPhoto both while loading and when there
                        // is no user or URL.
                        if (bean.u != null && !TextUtils.isEmpty(bean.u.p)) {
                            GlideUtil.loadImageView(getActivity(), bean.u.p, viewHolder.photo, dfUserPhoto);
                        } else {
                            viewHolder.photo.setImageDrawable(dfUserPhoto);
                        }
                        if (bean.u != null) {
                            viewHolder.content.setText(bean.u.n);
                        }
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The detail screen opens only for a non-empty id, passed as
                                // "dish_id".
                                if (!TextUtils.isEmpty(bean.id)) {
                                    Intent intent = new Intent(App.app, DishDetailActivity.class);
                                    intent.putExtra("dish_id", bean.id);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }

                @Override
                public int getItemCount() {
                    return dishHolder.dishes.size();
                }
            });
            convertView.setTag(dishHolder);
        } else {
            dishHolder = (DishListViewHolder) convertView.getTag();
        }
        try {
            RecipeHomeBean.HeaderBean headerBean = (RecipeHomeBean.HeaderBean) item;
            dishHolder.title.setText(headerBean.rdt);
            // The dish list and title come from the header bean that convertData stored for this
            // row.
            dishHolder.dishes = headerBean.ds;
            dishHolder.dishRecycleView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }
    /**
     * Fixed strip of four shortcuts that takes no data from its item. Views are built once per
     * convertView and then only refreshed.
     */
    private View getToolsView(View convertView, final Object item) {
        final ToolsViewHolder toolsViewHolder;
        if (convertView == null) {
            toolsViewHolder = new ToolsViewHolder();
            convertView = View.inflate(App.app, R.layout.item_hongbeitools, null);
            toolsViewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycleview);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            toolsViewHolder.recyclerView.setLayoutManager(manager);
            toolsViewHolder.recyclerView.setAdapter(new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate(App.app, R.layout.item_hongbeitools_item1, null);
                    ToolViewHolder holder = new ToolViewHolder(view);
                    holder.img_tool= (XCRoundRectImageView1) view.findViewById(R.id.item_homgbeitools_img);
                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                    try {
                        ToolViewHolder viewHolder = (ToolViewHolder) holder;
                        // Positions 0, 1 and 2 have their own icons, and every other position
                        // shows the questions icon. With getItemCount fixed at 4, that branch
                        // covers only position 3.
                        if (position==0){
                            viewHolder.img_tool.setImageResource(R.mipmap.ic_wangqi);
                        }else if(position==1){
                            viewHolder.img_tool.setImageResource(R.mipmap.bakeshop);
                        }else if(position==2){
                            viewHolder.img_tool.setImageResource(R.mipmap.counter);
                        }else{
                            viewHolder.img_tool.setImageResource(R.mipmap.icon_questions);
                        }
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is captured at bind time. Rebinding the holder sets a
                                // new listener, so the click target always matches the icon shown.
                                if (position==0){
                                startActivity(new Intent(App.app, ChosenHistoryActivity.class));
                                }else if(position==1){
                                    startActivity(new Intent(App.app, BakingShopActivity.class));
                                }else if(position==2){
                                    startActivity(new Intent(App.app, TogetherLittleTools.class));
                                }else{
                                    // The last shortcut opens a web page through URLJumpHelper
                                    // instead of an activity.
                                    URLJumpHelper.jump(getActivity(),"http://m.recipes.example/appinfo/tips","");
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }

                @Override
                public int getItemCount() {
                    // Always four items, matching the four branches above.
                    return 4;
                }
            });
            convertView.setTag(toolsViewHolder);
        } else {
            toolsViewHolder = (ToolsViewHolder) convertView.getTag();
        }
        try {
            // There is no data to bind, so this only rebinds the four fixed entries.
            toolsViewHolder.recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Horizontal strip of users from the header's user list and title. The cover and avatar fall
     * back to the default drawables, and each item opens the user screen with "user_id".
     */
    private View getUserView(View convertView, final Object item) {
        final UserListViewHolder userHolder;
        if (convertView == null) {
            userHolder = new UserListViewHolder();
            convertView = View.inflate(App.app, R.layout.v_home_recipe_user, null);
            userHolder.title = (TextView) convertView.findViewById(R.id.title);
            userHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycleview);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            userHolder.recyclerView.setLayoutManager(manager);
            userHolder.recyclerView.setAdapter(new RecyclerView.Adapter() {

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate(App.app, R.layout.v_home_recipe_user_item, null);
                    UserViewHolder holder = new UserViewHolder(view);
                    holder.content = (TextView) view.findViewById(R.id.content);
                    holder.cover = (ImageView) view.findViewById(R.id.cover);
                    holder.photo = (ImageView) view.findViewById(R.id.user_photo);
                    holder.levleIcon = (ImageView) view.findViewById(R.id.level_icon);
                    holder.userName = (TextView) view.findViewById(R.id.user_name);
                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    try {
                        final UserSimpleBean bean = userHolder.users.get(position);
                        UserViewHolder viewHolder = (UserViewHolder) holder;
                        if (!TextUtils.isEmpty(bean.c)) {
                            GlideUtil.loadImageView(getActivity(), bean.c,
                                    viewHolder.cover, dfUserCover);
                        } else {
                            viewHolder.cover.setImageDrawable(dfUserCover);
                        }

                        if (!TextUtils.isEmpty(bean.p)) {
                            GlideUtil.loadImageView(getActivity(), bean.p,
                                    viewHolder.photo, dfUserPhoto);
                        } else {
                            viewHolder.photo.setImageDrawable(dfUserPhoto);
                        }

                        // An iv of 1 shows the local VIP icon; otherwise a level icon URL is
                        // loaded if present, and if not the icon is cleared so a recycled item
                        // keeps none.
                        if (bean.iv == 1) {
                            //vip
                            viewHolder.levleIcon.setImageResource(R.mipmap.icon_vip);
                        } else if (!TextUtils.isEmpty(bean.lv)) {
                            GlideUtil.loadImageView(getActivity(), bean.lv, viewHolder.levleIcon);
                        } else {
                            viewHolder.levleIcon.setImageDrawable(null);
                        }
                        viewHolder.userName.setText(bean.n);
                        viewHolder.content.setText(bean.m);
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(bean.id)) {
                                    Intent intent = new Intent(App.app, UserActivity.class);
                                    intent.putExtra("user_id", bean.id);
                                    startActivity(intent);
                                }
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }

                @Override
                public int getItemCount() {
                    return userHolder.users.size();
                }
            });
            convertView.setTag(userHolder);
        } else {
            userHolder = (UserListViewHolder) convertView.getTag();
        }
        try {
            RecipeHomeBean.HeaderBean headerBean = (RecipeHomeBean.HeaderBean) item;
            // The list is replaced before notifyDataSetChanged so the inner adapter reads the new
            // users.
            userHolder.users = headerBean.us;
            userHolder.title.setText(headerBean.rut);
            userHolder.recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Fills an AutoWrapWidget with one child per category. Children are reused by index across
     * binds, missing ones are inflated, and surplus ones are hidden instead of removed.
     */
    private View getCategoryView(View convertView, final Object item) {
        final CategoryVieHolder holder;
        if (convertView == null) {
            holder = new CategoryVieHolder();
            convertView = View.inflate(App.app, R.layout.v_recipe_home_category, null);
            holder.autoWrapWidget = (AutoWrapWidget) convertView.findViewById(R.id.category_container);
            // Item size comes from the device width minus a fixed dp amount, divided by 5 in
            // integer arithmetic. Example: a difference of 426 px gives 85, with the remainder
            // dropped. It is computed once per holder.
            holder.viewWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(App.app, 218)) / 5;
            holder.imgWidth = holder.viewWidth;
            convertView.setTag(holder);
        } else {
            holder = (CategoryVieHolder) convertView.getTag();
        }
        try {
            final ArrayList<CategoryBean> cts = (ArrayList<CategoryBean>) item;
            int childCount = holder.autoWrapWidget.getChildCount();
            int size = cts.size();
            for (int i = 0; i < size; i++) {
                final CategoryBean bean = cts.get(i);
                View view;
                // Example: with 6 existing children and 4 categories, children 0 to 3 are reused
                // and made visible, and the loop below hides children 5 and 4.
                if (i < childCount) {
                    view = holder.autoWrapWidget.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view = View.inflate(App.app, R.layout.v_type_item, null);
                    // New items get a square photo of imgWidth with equal left and right margins.
                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(holder.imgWidth, holder.imgWidth);
                    ((LinearLayout.LayoutParams) lp).leftMargin = Device.dip2px(App.app, 20);
                    ((LinearLayout.LayoutParams) lp).rightMargin = Device.dip2px(App.app, 20);
                    view.findViewById(R.id.type_photo).setLayoutParams(lp);
                    holder.autoWrapWidget.addView(view);
                }
                // An image is loaded only when the category has a URL.
                if (!TextUtils.isEmpty(bean.iu)) {
                    GlideUtil.loadImageView(getActivity(), bean.iu, (ImageView) view.findViewById(R.id.type_photo));
                }
                final TextView name = ((TextView) view.findViewById(R.id.type_name));
                name.setText(bean.n);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A legal id opens that category's results with its id and name. Any other
                        // id opens the screen listing all categories.
                        if (TogetherTools.isLegalId(bean.id)) {
                            Intent intent = new Intent(App.app, CategoryRecipeResultActivity.class);
                            intent.putExtra("category_id", bean.id);
                            intent.putExtra("category_name", bean.n);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(App.app, CategoryAllActivity.class));
                        }

                    }
                });
            }

            // Counts down from the old child count to the new size, hiding each surplus child.
            for (int i = childCount; i > size; i--) {
                holder.autoWrapWidget.getChildAt(i - 1).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * Banner pager row with a dot indicator. The holder keeps the page ImageViews, a pool of spare
     * ones and the selected position. Each bind retags the pages with banner data, resizes the
     * pool and the dots, and then notifies the pager.
     */
    private View getBannerView(View convertView, final Object item) {
        final BannerViewHolder holder;
        if (convertView == null) {
            holder = new BannerViewHolder();
            convertView = View.inflate(App.app, R.layout.v_home_header, null);
            int width = Device.getInstance(App.app).getDeviceWidth();
            // Height scales with width at a fixed ratio. Example: a width of 1080 gives 1080 / 720
            // * 395 = 592.5, which the cast truncates to 592.
            int viewHeight = (int) ((Device.getInstance(App.app).getDeviceWidth() / 720f) * 395);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, viewHeight);
            convertView.setLayoutParams(lp);
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
            holder.containerView = (LinearLayout) convertView.findViewById(R.id.navigation_container);
            final BannerViewHolder finalHolder = holder;
            holder.viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page,
                    // so retagged views are bound again.
                    return POSITION_NONE;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Negative positions are clamped to 0 before the lookup.
                    if (position < 0) {
                        position = 0;
                    }
                    int index = position > finalHolder.views.size() ? finalHolder.views.size() : position;
                    ImageView itemView = finalHolder.views.get(index);
                    try {
                        // Banner data comes from the view's data_id tag, set during the bind
                        // below. A missing tag or failed load is caught and logged.
                        final RecipeHomeBean.Banner banner = (RecipeHomeBean.Banner) itemView.getTag(R.id.data_id);
                        GlideUtil.loadImageView(getActivity(), banner.iu, itemView, false);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                URLJumpHelper.jump(getActivity(), banner.ju, "");
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }

                    // While the selection is still 0, the first dot is shown as focused, since
                    // onPageSelected does not fire for the initial page.
                    if (holder.currentPosition == 0) {
                        ((ImageView) finalHolder.containerView.getChildAt(0).findViewById(R.id.navigation_item_image))
                                .setImageDrawable(getResources().getDrawable(com.ixtanix.together.R.drawable.icon_navigation_point_focus));
                    }
                    // The ImageView itself is the page key, which isViewFromObject compares by
                    // identity.
                    container.addView(itemView);
                    return itemView;
                }

                @Override
                public void destroyItem(ViewGroup parent, int position, Object view) {
                    try {
                        parent.removeView((View) view);
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }

                @Override
                public int getCount() {
                    return finalHolder.views.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });


            // setOnPageChangeListener keeps a single listener, set once per holder when the view
            // is created.
            holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the dot at the selected position gets the focus drawable; all others
                    // are reset to normal.
                    holder.currentPosition = position;
                    for (int i = 0; i < finalHolder.containerView.getChildCount(); i++) {
                        if (i == position) {
                            ((ImageView) finalHolder.containerView.getChildAt(i)
                                    .findViewById(R.id.navigation_item_image))
                                    .setImageDrawable(getResources().getDrawable(com.ixtanix.together.R.drawable.icon_navigation_point_focus));
                        } else {
                            ((ImageView) finalHolder.containerView.getChildAt(i)
                                    .findViewById(R.id.navigation_item_image))
                                    .setImageDrawable(getResources().getDrawable(com.ixtanix.together.R.drawable.icon_navigation_point_normal));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (BannerViewHolder) convertView.getTag();
        }
        try {
            ArrayList<RecipeHomeBean.Banner> tb = (ArrayList<RecipeHomeBean.Banner>) item;
            // A positive j is how many page views exceed the new banner count. Example: 5 views
            // and 3 banners move views 0 and 1 into the pool, leaving 3.
            int j = holder.views.size() - tb.size();
            for (int i = 0; i < j; i++) {
                holder.imageViewRecyclePool.add(holder.views.remove(0));
            }
            for (int i = 0; i < tb.size(); i++) {
                ImageView imageView;
                if (i < holder.views.size()) {
                    imageView = holder.views.get(i);
                } else {
                    // Missing views are taken from the pool first, and new CENTER_CROP ImageViews
                    // are created only when the pool is empty.
                    if (!holder.imageViewRecyclePool.isEmpty()) {
                        imageView = holder.imageViewRecyclePool.remove(0);
                        holder.views.add(imageView);
                    } else {
                        imageView = new ImageView(App.app);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.views.add(imageView);
                    }
                }
                // Tagging every view on each bind lets instantiateItem read the current banner
                // from the view itself.
                imageView.setTag(R.id.data_id, tb.get(i));
            }
            int i;
            // Dots follow the same rule as the category items: reuse by index, inflate when short,
            // and hide any beyond the banner count.
            for (i = 0; i < tb.size(); i++) {
                if (i < holder.containerView.getChildCount()) {
                    holder.containerView.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
                    holder.containerView.addView(indicatoreView);
                }
            }
            for (i = holder.containerView.getChildCount(); i > tb.size(); i--) {
                holder.containerView.getChildAt(i - 1).setVisibility(View.GONE);
            }

            // Notifying last makes the pager see the final view list and tags.
            holder.viewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView;
    }

    /**
     * State for one banner row, stored as the row view's tag.
     */
    private static class BannerViewHolder {
        private LinearLayout containerView;
        private ViewPager viewPager;
        /**
         * Page views in pager order; index i shows banner i after a bind.
         */
        private ArrayList<ImageView> views = new ArrayList<>();
        /**
         * Spare views removed from views on an earlier bind, kept for reuse when the banner count
         * grows again.
         */
        private ArrayList<ImageView> imageViewRecyclePool = new ArrayList<>();
        /**
         * The last selected page, updated by onPageSelected and checked by instantiateItem to
         * highlight the first dot.
         */
        private int currentPosition = 0;
    }

    /**
     * Everything merged from the two endpoints. convertData rebuilds the list from this object
     * alone.
     */
    private static class PageBean {
        public RecipeHomeBean.HeaderBean headerBean;
        /**
         * Section title from the home response.
         */
        public String title;
        /**
         * Section title from the newest response, shown above newestRows.
         */
        public String title2;
        public ArrayList<RecipeLineWidget.RecipeViewModle> recipeRows = new ArrayList<>();

        /**
         * Pager content; each inner list is one group passed to RecipeTotalAdapter.
         */
        public ArrayList<ArrayList<TotalBean>> totalGroups = new ArrayList<>();

        /**
         * 最新的菜品
         */
        public ArrayList<RecipeLineWidget.RecipeViewModle> newestRows = new ArrayList<>();

    }

    public class ViewHolder {
        public TextView tv_title;
        public ImageView img_1, img_2, img_3, img_4;
    }

    /**
     * viewWidth and imgWidth are set to the same value; only imgWidth sizes new item photos.
     */
    private static class CategoryVieHolder {
        private AutoWrapWidget autoWrapWidget;
        private int viewWidth;
        private int imgWidth;
    }

    private static class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView recipeName;
        private TextView userName;
        public ImageView cover;


        public CityViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private ImageView levleIcon;
        public ImageView cover;
        public ImageView photo;
        public TextView userName;

        public UserViewHolder(View itemView) {
            super(itemView);
        }
    } private static class ToolViewHolder extends RecyclerView.ViewHolder {
        private XCRoundRectImageView1 img_tool;

        public ToolViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class DishViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        public ImageView cover;
        public ImageView photo;

        public DishViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * recipes starts empty, so the inner adapter reports 0 items until the first bind assigns a
     * header's list.
     */
    private static class CityListViewHolder {
        private TextView title;
        private View linear;
        private RecyclerView cityRecycleView;
        private ArrayList<RecipeSimpleBean> recipes = new ArrayList<>();
    }
    private static class ToolsViewHolder {
        private RecyclerView recyclerView;
        private ArrayList<ToolViewHolder> tools = new ArrayList<>();
    }
    /**
     * users starts empty for the same reason, and each bind replaces it with the header's user
     * list.
     */
    private static class UserListViewHolder {
        private TextView title;
        private RecyclerView recyclerView;
        private ArrayList<UserSimpleBean> users = new ArrayList<>();
    }

    private static class DishListViewHolder {
        private TextView title;
        private View linear;
        private RecyclerView dishRecycleView;
        private ArrayList<DishDetailBean> dishes = new ArrayList<>();
    }

    /**
     * These values double as adapter view types. They must stay 0 through 6 to match
     * getViewTypeCount, and getView dispatches on them.
     */
    private final int TYPE_BANNER = 0;
    private final int TYPE_CATEGORY = 1;
    private final int TYPE_TOTAL = 2;
    private final int TYPE_USER = 3;
    private final int TYPE_DISH = 4;
    private final int TYPE_RECIPE_TITLE = 5;
    private final int TYPE_RECIPE = 6;

    @Subscribe
    public void onEventMainThread(CityBean event){
        try {
            // Reloads only while the host activity is not destroyed. A null or non-BaseActivity
            // host throws here and is logged instead.
            if (!((BaseActivity) getActivity()).isDestroy){
                requestData(true);
            }
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * Releases what this fragment holds: merged rows, the pending request, the EventBus
     * subscription and any posted callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (pageBean != null) {
                pageBean.recipeRows.clear();
                pageBean = null;
            }
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            EventBus.getDefault().unregister(this);
            // Removing every pending runnable keeps queued network results from touching views
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Logger.w(e);
        }
    }
}

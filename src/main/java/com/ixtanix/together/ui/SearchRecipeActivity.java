/*
 * Lets the user type a recipe keyword and shows matching recipes in a segmented widget of three
 * paged lists; tapping a recipe hands it back to the calling screen as the activity result and
 * closes. The search button or the keyboard's search action stores the keyword in kw, resets the
 * first page's offset and calls getData, which each page's pull-to-refresh and scroll-to-end
 * listeners also call. All pages share kw, the single protocol request and the handler that moves
 * network callbacks onto the activity's thread, so a new load on any page cancels the one before.
 * onDestroy cancels the request and drops queued callbacks.
 */
package com.ixtanix.together.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.ixtanix.together.bean.RecipeSearchListBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.RecipeListWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

/**
 * 描述：搜索菜谱
 */
public class SearchRecipeActivity extends BaseActivity {

    @ViewInject(id = R.id.search)
    private TextView tv_search;
    @ViewInject(id = R.id.back)
    private ImageView img_back;
    @ViewInject(id = R.id.search_content)
    private EditText search_content;
    /**
     * Set only by the search button or the keyboard search action; while it is empty getData sends
     * no request.
     */
    private String kw;//输入的搜素关键词
    private SegmentControlWidget widget;
    /**
     * Pages handed to the segment widget in this order; cleared in onDestroy.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    /**
     * The first page, kept in a field so a new search can reset its offset and reload it.
     */
    private RecipListView recipListView;
    /**
     * Number of rows asked for per request, and the size below which a page is taken as the last.
     */
    private final int PAGE_SIZE = 10;
    private Handler handler = new Handler();
    /**
     * Shared by every page: getData cancels whatever request is here before starting its own.
     */
    private Protocol protocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_recipe);
        initView();
    }

    /**
     * 功能描述：网络请求返回的数据进行处理
     */
    protected void getData(final RecipListView view, final boolean isReset, final int or) {
        view.listView.setRefreshable(false);//设置正在操作的时候不允许下拉刷新
        view.scrollListener.setFlag(false);//设置正在操作的时候不允许尾部继续加载
        // Refresh and auto loading are switched off above before the keyword check, so the else
        // branch must reopen pull-to-refresh; auto loading stays off until a search succeeds.
        if (!StringUtils.isEmpty(kw)) {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            // Only a reset load shows the progress indicator; both callbacks dismiss it.
            if (isReset) {
                TogetherCommon.showProgress(activityContext);
            }
            // Offset and size go as strings; e.g. the third page of a search sends "20" and "10".
            protocol = TogetherWebAPI.getRecipBaseCooks(App.app, kw, view.startPosition + "", PAGE_SIZE + "");
            protocol.startTrans(new OnJsonProtocolResult(RecipeSearchListBean.class) {

                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Dismissed before the destroy check so the progress indicator
                                // closes even if the screen has gone.
                                TogetherCommon.dimissProgres();
                                if (isDestroy) {
                                    return;
                                }
                                RecipeSearchListBean bean = (RecipeSearchListBean) o;
                                view.listView.onRefreshComplete();
                                view.listView.setRefreshable(true);
                                // The offset advances by a whole page whatever came back, e.g. 10
                                // to 20.
                                view.startPosition += PAGE_SIZE;
                                // A reset clears old rows before the new page is added, so a new
                                // search or refresh replaces the list instead of extending it.
                                if (isReset) {
                                    view.rs.clear();
                                }
                                view.rs.addAll(bean.cs);
                                // Fewer rows than a page, e.g. 4 of 10, means the end: the
                                // no-recipe text if nothing is listed, else the end marker; a full
                                // page shows progress and lets the scroll listener ask for the
                                // next one.
                                if (bean.cs.size() < PAGE_SIZE) {
                                    if (view.rs.isEmpty()) {
                                        view.footer.showNoData(getResources()
                                                .getString(R.string.no_recipe));
                                    } else {
                                        view.footer.showEnding();
                                    }
                                } else {
                                    view.footer.showProgress();
                                    view.scrollListener.setFlag(true);// 即将到底部的时候可以加载更多
                                }
                                view.adapter.notifyDataSetChanged();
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
                                TogetherCommon.dimissProgres();
                                if (isDestroy) {
                                    return;
                                }
                                view.listView.onRefreshComplete();
                                view.listView.setRefreshable(true);
                                if (view.rs.isEmpty()) {
                                    view.footer.showNoData(getResources()
                                            .getString(R.string.no_recipe));
                                }
                                // Server errors show their own message in the footer; other
                                // failures show the generic network text.
                                if (e instanceof WebAPIException) {
                                    view.footer.showNoData(e.getMessage());
                                } else {
                                    view.footer.showNoData(getResources()
                                            .getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(activityContext,
                                        e, 0);
                                view.adapter.notifyDataSetChanged();
                            } catch (Resources.NotFoundException e1) {
                                Logger.w(e1);
                            }
                        }
                    });
                }
            });
        } else {
            // Closes any pull-to-refresh begun with no keyword and lets the user pull again.
            view.listView.onRefreshComplete();
            view.listView.setRefreshable(true);
        }
    }

    public void initView() {
        img_back.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three pages are added to the widget and then refresh is called so it shows them.
        widget = (SegmentControlWidget) findViewById(R.id.segment_control);
        recipListView = new RecipListView("时间", 0);
        views.add(recipListView);
        views.add(new RecipListView("人气", 1));
        views.add(new RecipListView("评分", 2));
        widget.addViews(views);
        widget.refresh();
        tv_search.setOnClickListener(new View.OnClickListener() {//搜索按钮监听
            @Override
            public void onClick(View v) {
                // Raw text of the input box; an empty keyword leaves the list as it was.
                kw = search_content.getText().toString();
                if (!StringUtils.isEmpty(kw)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_content.getWindowToken(), 0);
                    // The offset goes back to 0 before the reset load, so a new keyword starts
                    // from the first page.
                    recipListView.startPosition = 0;
                    getData(recipListView, true, 0);
                }
            }
        });
        search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {//输入框监听键盘事件
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled and consumed, even with an empty
                // keyword; other actions return false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    kw = search_content.getText().toString();
                    if (!StringUtils.isEmpty(kw)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search_content.getWindowToken(), 0);
                        recipListView.startPosition = 0;
                        getData(recipListView, true, 0);
                    }
                    return true;
                }
                return false;
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {//返回事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 功能描述：分段控件中的一页菜谱列表
     */
    public class RecipListView extends SegmentControlWidget.ViewPageModel {
        /**
         * Value given at construction (0, 1, 2 in initView) and handed to getData by this page's
         * refresh and scroll listeners.
         */
        public int or;
        /**
         * Offset of the next page to request; 0 before the first load and after a refresh or new
         * search, then raised by PAGE_SIZE per page.
         */
        public int startPosition = 0;
        public PullToRefreshListView listView;
        public BaseAdapter adapter;
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;
        /**
         * Rows behind the adapter; getData appends to it, and clears it first on reset.
         */
        public ArrayList<RecipeSimpleBean> rs = new ArrayList<>();

        protected RecipListView(String title, final int or) {
            super(title);
            this.or = or;
            listView = (PullToRefreshListView) View.inflate(App.app, R.layout.v_pulltorefresh_listview, null);
            // The inflated pull-to-refresh list becomes this page's view in the segment widget.
            view = listView;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // Pulling down restarts from offset 0 as a reset load.
                    startPosition = 0;
                    getData(RecipListView.this, true, or);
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
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    // Rows are reused when the list passes one back; else the recipe row layout is
                    // inflated.
                    if (convertView == null) {
                        convertView = View.inflate(App.app, R.layout.w_recipe_list,
                                null);
                    }
                    // The row layout's root must be a RecipeListWidget, or this cast throws before
                    // the try.
                    RecipeListWidget widget = (RecipeListWidget) convertView;
                    try {
                        final RecipeSimpleBean bean = rs.get(position);
                        widget.refresh(activityContext,
                                bean);
                        // The listener is set again on each bind so it captures the bean shown in
                        // the row now.
                        widget.setOnClickListener(new View.OnClickListener() {//列表详情
                            @Override
                            public void onClick(View v) {
                                Intent data = new Intent();
                                data.putExtra("data", bean);
                                // Result code 100 carries the chosen recipe in the "data" extra
                                // back to the calling activity.
                                setResult(100, data);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        // A failure while binding is logged and the row is still returned.
                        Logger.w(e);
                    }
                    return convertView;
                }
            };
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view,
                    null);
            listView.addFooterView(footer);
            // The footer stays hidden until a load shows progress, an end marker or a message.
            footer.hide();
            listView.setAdapter(adapter);
            scrollListener = new AutoLoadListScrollListener() {

                @Override
                public void request() {
                    // Reaching the list's end loads the next page without clearing rows.
                    getData(RecipListView.this, false, or);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            // Off until a load returns a full page, so nothing loads by scrolling before the first
            // search.
            scrollListener.setFlag(false);
        }

        @Override
        public void onShow(int position) {

        }

        @Override
        protected void onInstantiateItem() {

        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        protected void onRepeatClick() {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page objects held by this activity.
        views.clear();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

/*
 * Shows a paged list of recipes fetched through TogetherWebAPI.searchRecipe with an empty keyword,
 * and hands any typed search text to SearchCityReciepResultActivity. getData drives every load:
 * onCreate calls it once, pull-to-refresh resets startPosition to 0 and calls it with isReset
 * true, and the auto-load scroll listener calls it to append the next page. Each response is
 * posted to the main-thread handler, which updates startPosition, the recipes list read by the
 * adapter, the footer state and the scroll listener's flag together. A new request cancels the one
 * still in flight, and onDestroy cancels the last one and drops every pending post.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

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
import com.ixtanix.together.widget.SearchBarWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class CityRecipeActivity extends BaseActivity implements View.OnClickListener {

    private SearchBarWidget searchBarWidget;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Offset of the next page to request. It moves up by PAGE_SIZE after each successful response
     * and goes back to 0 on pull-to-refresh; after two loaded pages it is 20.
     */
    private int startPosition = 0;
    /**
     * Passed unchanged to searchRecipe; nothing in this class changes it from 0.
     */
    private int searchType = 0;
    private Protocol protocol;
    /**
     * Backing list for the adapter. It is changed only inside handler posts, so it is only touched
     * on the main thread.
     */
    private ArrayList<RecipeSimpleBean> recipes = new ArrayList<>();
    private final int PAGE_SIZE = 10;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_city_recipe);
        initView();
        getData(false);
    }

    /**
     * isReset true replaces the list with the first page; false appends the page at startPosition.
     */
    private void getData(boolean isReset) {

        // On a reset the footer is hidden, because the list's pull-to-refresh header is already
        // showing progress.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Refresh and auto-load stay off while the request runs. The callbacks turn refresh back
        // on, but auto-load comes back only after a full page.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        // Asks for PAGE_SIZE items starting at startPosition, with an empty keyword.
        protocol = TogetherWebAPI.searchRecipe(App.app, searchType, "", 0, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {
            @Override
            public void onResult(final Bean result) {
                // The result is posted to handler so the views are changed on the main thread;
                // isDestroy skips the update once the activity is gone.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                // Moves forward by a full PAGE_SIZE even when fewer items came
                                // back.
                                startPosition += PAGE_SIZE;
                                RecipeListBean bean = (RecipeListBean) result;
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // On a reset the old rows stay visible until the new page arrives,
                                // and only then are they cleared.
                                if (isReset) {
                                    recipes.clear();
                                }
                                recipes.addAll(bean.rs);
                                // A short page ends the list: with 7 items, 7 < 10, so the footer
                                // shows the end, or the no-recipe text if the list is still empty.
                                // A full page of 10 turns auto-load back on; if exactly 10 remain,
                                // the next request gets 0 items and shows the end.
                                if (bean.rs.size() < PAGE_SIZE) {
                                    if (recipes.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_recipe));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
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
                                // A WebAPIException shows its own message in the footer, and any
                                // other error shows the generic IO text. Auto-load stays off until
                                // a later full page arrives.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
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

    /**
     * Must run before getData, which uses footer, listView and scrollListener.
     */
    private void initView() {
        searchBarWidget = (SearchBarWidget) findViewById(R.id.search);
        EditText editText = (EditText) searchBarWidget.findViewById(R.id.search_content);
        editText.setHint("搜索方子");
        searchBarWidget.setOnBackClickListener(this);
        searchBarWidget.setOnClearClickListener(this);
        searchBarWidget.setOnSearchClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.list);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true);
            }
        });

        // getItem and getItemId are placeholders. Clicks are handled by a listener set on each row
        // view in getView.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return recipes.size();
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
                // Reuses recycled rows. The cast below requires the w_recipe_list root to be a
                // RecipeListWidget.
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.w_recipe_list, null);
                }
                RecipeListWidget widget = (RecipeListWidget) convertView;
                try {
                    final RecipeSimpleBean bean = recipes.get(position);
                    widget.refresh(activityContext, bean);
                    // The listener is set again on every bind so it captures this position's bean.
                    // A recipe with an empty id does nothing when clicked.
                    widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(bean.id)) {
                                Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                                intent.putExtra("recipe_id", bean.id);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };
        // The footer is added before setAdapter and starts hidden until the first load shows
        // progress.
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
        // Auto-load stays off until the first full page arrives.
        scrollListener.setFlag(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Drops any result or error post still queued, so no callback runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the back, clear and search buttons of the search bar, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.clear:
                searchBarWidget.setContent("");
                break;
            case R.id.search:

                // Empty text only shows a toast. Otherwise the keyboard is hidden and the text is
                // passed as search_key.
                if (TextUtils.isEmpty(searchBarWidget.getContent())) {
                    TogetherCommon.showToast(activityContext, getResources().getString(R.string.no_search), Toast.LENGTH_SHORT);
                } else {
                    TogetherCommon.hideKeyboard(activityContext, (EditText) searchBarWidget.findViewById(R.id.search_content));
                    Intent intent = new Intent(activityContext, SearchCityReciepResultActivity.class);
                    intent.putExtra("search_key", searchBarWidget.getContent());
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }
}

/*
 * Shows the recipe results for one search query page by page, using the list, footer and scroll
 * listener that BaseSearchRecipeReultActivity supplies through RecipListView. onCreate takes the
 * query from the "search_key" extra and uses it as the action bar title. getData fetches the next
 * PAGE_SIZE items with TogetherWebAPI.searchRecipe and applies the result on the handler. Only one
 * request is live at a time, and onDestroy cancels it and drops queued callbacks.
 */
package com.ixtanix.together.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;

/**
 * 当地菜谱搜索结果
 */
public class SearchCityReciepResultActivity extends BaseSearchRecipeReultActivity {

    /**
     * The query text, used both as the screen title and as the search term in every page request.
     */
    private String title;

    private Protocol protocol;
    private final int PAGE_SIZE = 10;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("search_key");
        // An empty or missing key ends the screen with an error toast. finish() does not return,
        // so the else branch is what keeps initView from running.
        if (TextUtils.isEmpty(title)) {
            finish();
            TogetherCommon.showToast(activityContext, R.string.error, 0);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }

            initView();
        }
    }

    @Override
    protected void getData(final RecipListView view, final boolean reset) {
        // Pull-to-refresh and scroll loading are turned off while a request runs, so a second load
        // cannot start; the callbacks below turn them back on.
        view.listView.setRefreshable(false);
        view.scrollListener.setFlag(false);
        // A reset hides the footer because the list is being reloaded; loading more shows the
        // footer's progress spinner.
        if (reset) {
            view.footer.hide();
        } else {
            view.footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Sends the view's current startPosition as the offset and PAGE_SIZE as the count.
        protocol = TogetherWebAPI.searchRecipe(App.app, view.or, title, 1, view.startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {

            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            // Advances the offset by one page for the next call, for example from
                            // 20 to 30.
                            view.startPosition += PAGE_SIZE;
                            RecipeListBean bean = (RecipeListBean) o;
                            view.listView.onRefreshComplete();
                            view.listView.setRefreshable(true);
                            if (reset) {
                                view.rs.clear();
                            }
                            view.rs.addAll(bean.rs);
                            // A short page means there are no more results. The footer shows
                            // no-recipes when nothing at all is listed and the end marker
                            // otherwise, and the scroll flag stays off so no further pages load. A
                            // full page of 10 keeps the spinner and turns scroll loading back on.
                            if (bean.rs.size() < PAGE_SIZE) {
                                if (view.rs.isEmpty()) {
                                    view.footer.showNoData(getResources().getString(R.string.no_recipe));
                                } else {
                                    view.footer.showEnding();
                                }
                            } else {
                                view.footer.showProgress();
                                view.scrollListener.setFlag(true);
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
                            if (isDestroy) {
                                return;
                            }
                            view.listView.onRefreshComplete();
                            view.listView.setRefreshable(true);
                            // On failure the footer shows the exception's message or a generic
                            // network message. The scroll flag stays off, but refresh is turned
                            // back on so the user can retry by pulling.
                            if (e instanceof WebAPIException) {
                                view.footer.showNoData(e.getMessage());
                            } else {
                                view.footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            view.adapter.notifyDataSetChanged();
                        } catch (Resources.NotFoundException e1) {
                            Logger.w(e1);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
    }
}

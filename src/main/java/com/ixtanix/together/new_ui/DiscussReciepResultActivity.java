/*
 * Shows a paged recipe list titled by the "search_key" extra. The key only sets the action bar
 * title and is not sent with the request. Each `getData` call cancels any request in flight and
 * asks `discussRecipe` for `PAGE_SIZE` items from `view.startPosition`. Results are posted through
 * `handler`, so list and footer updates run on the main thread and are skipped once the activity
 * is destroyed. A short page ends paging, and a full page re-enables scroll loading. `onDestroy`
 * cancels the request and drops queued posts.
 */
package com.ixtanix.together.new_ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeListBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.BaseSearchRecipeReultActivity;
import com.ixtanix.together.util.TogetherCommon;

public class DiscussReciepResultActivity extends BaseSearchRecipeReultActivity {
    private final int PAGE_SIZE = 10;
    private String title;
    private Protocol protocol;
    /**
     * Created with the activity on the main thread, so posted runnables update views there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("search_key");

        if (TextUtils.isEmpty(title)) {
            // Without a key there is nothing to show: the screen closes with an error toast and
            // `initView` is never reached.
            finish();
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
            }
            initView();
        }
    }

    @Override
    protected void getData(final RecipListView view, final boolean isReset) {
        // Pull-to-refresh and scroll loading stay off while a page loads, so no second request
        // starts, and both are turned back on when a result or error arrives.
        view.listView.setRefreshable(false);
        view.scrollListener.setFlag(false);
        if (isReset) {
            view.footer.hide();
        } else {
            view.footer.showProgress();
        }

        // Only one request is kept at a time; a new call cancels the previous one so a stale page
        // cannot land after a newer one.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.discussRecipe(App.app, view.startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(RecipeListBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                // A reset clears the old rows only when the new page arrives, so
                                // the list stays filled until then.
                                if (isReset) {
                                    view.rs.clear();
                                }
                                // The offset moves forward a full page whatever came back: 0, then
                                // 10, then 20.
                                view.startPosition += PAGE_SIZE;
                                RecipeListBean recipeListBean = (RecipeListBean) o;
                                view.listView.onRefreshComplete();
                                view.listView.setRefreshable(true);
                                view.rs.addAll(recipeListBean.rs);

                                // A page with fewer than 10 items ends paging. If a reset returned
                                // 0 items, "no recipe" is shown; 4 items after an earlier 10 shows
                                // the end marker.
                                if (recipeListBean.rs.size() < PAGE_SIZE) {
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

                                view.listView.onRefreshComplete();
                                view.listView.setRefreshable(true);

                                // API errors show their own message in the footer; any other
                                // failure shows the generic network text.
                                if (e instanceof WebAPIException) {
                                    view.footer.showNoData(e.getMessage());
                                } else {
                                    view.footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }

                                TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                                view.adapter.notifyDataSetChanged();
                            }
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
        // Drops runnables still queued, so no result handler runs after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}

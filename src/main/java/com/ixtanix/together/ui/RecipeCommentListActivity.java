/*
 * Lists a recipe's comments page by page, with pull-to-refresh, automatic loading at the list
 * bottom and a button that opens the score upload screen. getData is the single loading path. It
 * cancels the previous request, locks both load triggers and asks for PAGE_SIZE comments from
 * startPosition. Then, on the UI thread, it appends them to cs, advances startPosition and turns
 * back on whichever triggers still apply. A reset, from pull-to-refresh or a successful upload,
 * zeroes startPosition first and clears cs when the response arrives. The adapter reads cs
 * directly, and the footer shows the loading, end, empty or error state.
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeCommentDetailBean;
import com.ixtanix.together.bean.RecipeCommentsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.CommentWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class RecipeCommentListActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private NetWorkView footer;
    private ImageButton img_sendScore;
    private AutoLoadListScrollListener autoListener;

    private Protocol protocol;

    private static final int PAGE_SIZE = 10;		    // 每页大小
    /**
     * Offset of the next page. It grows by PAGE_SIZE on every successful response, whatever that
     * page's length, and is set back to 0 before a reload.
     */
    private int startPosition = 0;
    private String recipeId;
    private String recipeTitle = "";
    /**
     * Backing list for the adapter; it is changed only on the UI thread, in the response callback
     * and in onDestroy.
     */
    private ArrayList<RecipeCommentDetailBean> cs = new ArrayList<>();
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_comment_list);

        Intent intent = getIntent();
        recipeId = intent.getStringExtra("recipe_id");
        recipeTitle = intent.getStringExtra("feed_content");
        // Without a recipe id nothing can be requested, so the screen shows an error toast and
        // closes.
        if (TextUtils.isEmpty(recipeId)) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
        } else {
            initView();

            getData(false);
        }
    }

    private void initView() {
        // 发表评分
        img_sendScore = (ImageButton) findViewById(R.id.img_sendScore);
        img_sendScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, UploadRecipeCommentActivity.class);
                intent.putExtra("recipe_id", recipeId);
                // Request code 101 is what onActivityResult checks to reload after an upload.
                startActivityForResult(intent, 101);
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return cs.size();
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
              ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(App.app, R.layout.v_recipe_detail_comment_item, null);
                    holder = new ViewHolder();
                    holder.widget = (CommentWidget) convertView.findViewById(R.id.comment);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Binding errors are logged and swallowed, so one bad row does not stop the rest
                // of the list from drawing.
                try {
                    final RecipeCommentDetailBean bean = cs.get(position);
                    holder.widget.refresh(bean);
                    // The listener is set again on every bind, so a recycled row always opens the
                    // comment it currently shows.
                    holder.widget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(App.app, RecipeCommentDetailActivity.class);
                            intent.putExtra("recipe_id", recipeId);
                            intent.putExtra("comment_id", bean.id);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from the first page; cs is cleared only when the
                // reset response arrives, so the old rows stay visible meanwhile.
                startPosition = 0;
                getData(true);
            }
        });

        autoListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(autoListener);
        // The footer starts in its progress state, and both auto-load and pull-to-refresh stay off
        // until the first page returns.
        footer = (NetWorkView) View.inflate(getApplicationContext(),
                R.layout.v_net_work_view, null);
        footer.showProgress();
        autoListener.setFlag(false);
        listView.setRefreshable(false);
        listView.addFooterView(footer);
    }

    private void getData(final boolean isReset) {
        // Both triggers are turned off while a request runs, so scrolling or pulling cannot start
        // a second overlapping load.
        listView.setRefreshable(false);
        autoListener.setFlag(false);
        if (null != protocol) {
            protocol.cancel();
            protocol = null;
        }

        protocol = TogetherWebAPI.getCommentList(App.app, recipeId, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(RecipeCommentsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(!isDestroy) {
                                RecipeCommentsBean bean = (RecipeCommentsBean) o;
                                if (isReset) {
                                    cs.clear();
                                }
                                // With PAGE_SIZE 10, a first page of 10 sets startPosition to 10
                                // and turns auto-load back on. A following page of 4 leaves 14
                                // rows, sets startPosition to 20 and shows the end footer. A first
                                // page of 0 leaves cs empty and shows the no-comments footer.
                                startPosition += PAGE_SIZE;
                                cs.addAll(bean.cs);
                                if (bean.cs.size() < PAGE_SIZE) {
                                    if (cs.isEmpty()) {
                                        footer.showNoData("暂无评论");
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    footer.showProgress();
                                    autoListener.setFlag(true);
                                }
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                adapter.notifyDataSetChanged();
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
                        // After an error the auto-load flag is not turned back on, so only
                        // pull-to-refresh or an upload result starts another load.
                        if(!isDestroy) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // A WebAPIException's own message goes into the footer; any other
                            // exception gets the generic IO error string.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }

                            TogetherCommon.showExceptionToast(activityContext, e, Toast.LENGTH_SHORT);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page only when the upload screen returns result code 200 for
        // request 101.
        if(requestCode == 101 && resultCode == 200) {
            startPosition = 0;
            getData(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != protocol) {
            protocol.cancel();
            protocol = null;
        }

        cs.clear();
        // Drops queued callbacks so that none of them runs against the views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the row's CommentWidget in the convertView tag so that a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        private CommentWidget widget;
    }
}

/*
 * Lists the user's comments in a pull-to-refresh list that loads more pages as the user scrolls,
 * and opens the commented item when a row is tapped. onCreateView builds the list, footer, scroll
 * listener and adapter in initView, then loads the first page. getData cancels any request still
 * running and fetches PAGE_SIZE comments from startPosition. The reply is applied on the main
 * thread through handler, replacing commentList on refresh or appending to it otherwise.
 * newInstances keeps one instance in a static field, and onDestroyView clears that field, cancels
 * the request and drops pending callbacks.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MyCommentsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.FeedHelpDetailActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 我的评论列表
 */
public class MyCommentsFragment extends BaseFragment {
    private NetWorkView footer;
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private Protocol protocol;
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    private AutoLoadListScrollListener scrollListener;
    /**
     * Shared instance handed out by newInstances; onDestroyView sets it back to null, so the next
     * call builds a new fragment.
     */
    public static MyCommentsFragment myCommentsFragment;
    private ArrayList<MyCommentsBean.CommentBean> commentList = new ArrayList<>();
    private View rootView;
    private Handler handler = new Handler();

    @Override
    public void showFragment() {

    }

    /**
     * Returns the stored instance if there is one; otherwise it creates one and stores it.
     */
    public static MyCommentsFragment newInstances() {
        if (myCommentsFragment == null) {
            myCommentsFragment = new MyCommentsFragment();
        }
        return myCommentsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_simple_list, null);
        // initView must run first, because getData uses the footer, listView and scrollListener it
        // creates.
        initView(rootView);
        startPosition = 0;
        // The first load uses isReset false, so the footer shows progress. commentList is not
        // cleared here; it starts empty, or was emptied by onDestroyView.
        getData(false);
        return rootView;
    }
    /**
     * 获取评论列表
     */
    private void getData(final boolean isReset) {
        // A refresh hides the footer, while an append shows progress in it.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Pull-to-refresh and auto-load are turned off while the request runs; the callbacks turn
        // pull-to-refresh back on, and a full page turns auto-load back on.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol = TogetherWebAPI.getMyMessage(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(MyCommentsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isDestroy) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // The offset moves by one page per reply, so after two pages
                            // startPosition is 20.
                            startPosition += PAGE_SIZE;
                            MyCommentsBean bean = (MyCommentsBean) o;
                            if (isReset) {
                                commentList.clear();
                            }
                            commentList.addAll(bean.comments);
                            // A short page ends paging: the footer shows the no-message text if
                            // the list is empty, or the end marker otherwise. Only a full page
                            // turns auto-load back on.
                            if (bean.comments.size() < PAGE_SIZE) {
                                if (commentList.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_msg));
                                } else {
                                    footer.showEnding();
                                }
                            } else {
                                scrollListener.setFlag(true);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Resources.NotFoundException e) {
                            // Only a missing resource is caught and logged here.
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
                            // A WebAPIException shows its own message; any other exception shows
                            // the generic network-error text.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                            // Redraws the list so the footer message appears under the rows
                            // already loaded.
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
     * 初始化布局
     */
    private void initView(View rootView) {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at offset 0 re-fetches the first page, and getData(true) clears the
                // old list when the reply arrives.
                startPosition = 0;
                getData(true);
            }
        });
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };
        // The listener is attached before the first getData call sets its flag.
        listView.setAutoLoadListScrollListener(scrollListener);
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        // The footer starts hidden; getData shows progress in it on the first load.
        footer.hide();
        listView.addFooterView(footer);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return commentList.size();
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder holder = null;
                if (view == null) {
                    view = View.inflate(App.app, R.layout.v_my_comment_item, null);
                    holder = new ViewHolder();
                    holder.name = (TextView) view.findViewById(R.id.name);
                    holder.content = (TextView) view.findViewById(R.id.content);
                    holder.time = (TextView) view.findViewById(R.id.time);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // The bean is final so the click listener can capture it. The listener is replaced
                // on every bind, so a recycled row opens the comment it now shows.
                final MyCommentsBean.CommentBean bean = commentList.get(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type "0" opens a feed with feed_type 0, "6" a recipe, "7" a recipe step
                        // flagged as coming from a message, and "8" a help feed with feed_type 1;
                        // a tap on any other type does nothing.
                        if (bean.type.equals("0")) {
                            Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                            intent.putExtra("feed_id", bean.object_id);
                            intent.putExtra("feed_type", 0);
                            startActivity(intent);
                        }
                        //6-烘焙详情
                        else if (bean.type.equals("6")) {
                            Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
                            intent.putExtra("recipe_id", bean.object_id);
                            startActivity(intent);
                        }
                        //7-步骤
                        else if (bean.type.equals("7")) {
                            Intent intent = new Intent(getActivity(), RecipeStepDetailActivity.class);
                            intent.putExtra("recipe_detail_step_key", bean.object_id);
                            intent.putExtra("isMessage", true);
                            startActivity(intent);
                        }
                        else if (bean.type.equals("8")) {
                            Intent intent = new Intent(getActivity(), FeedHelpDetailActivity.class);
                            intent.putExtra("feed_id", bean.object_id);
                            intent.putExtra("feed_type", 1);
                            startActivity(intent);
                        }
                    }
                });
                // Visibility is set in both branches because a recycled row may still have the
                // other state from its previous comment.
                if (StringUtils.isEmpty(bean.r)) {
                    holder.name.setVisibility(View.GONE);
                } else {
                    holder.name.setText(bean.r);
                    holder.name.setVisibility(View.VISIBLE);
                }
                holder.content.setText(bean.content);
                holder.time.setText(bean.create_time);
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the request and removing posted runnables stops a late reply from touching
        // views that are gone.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Clearing the list and the static instance means the next newInstances call builds a new
        // fragment with empty data.
        commentList.clear();
        myCommentsFragment = null;
    }

    /**
     * Stored in the row's tag so a recycled row reuses its text views without another
     * findViewById.
     */
    private static class ViewHolder {
        private TextView name;
        private TextView content;
        private TextView time;
    }
}

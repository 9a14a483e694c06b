/*
 * Shows one type of message as a paged list, fetched from the web API ten at a time, in a
 * pull-to-refresh list with a status footer. onCreate reads the type from the launching intent,
 * builds the views and then loads the first page. Pulling down resets the offset and reloads, and
 * scrolling near the end loads the next page through the auto-load listener. getData is the only
 * network path; its callbacks are posted through a Handler, so the shared ms list, the footer and
 * the offset change only on the thread that created that Handler. Each new request cancels the one
 * before it.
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
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MessagesBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.new_ui.RecipeStepDetailActivity;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.UserPhotoWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MesssagesListActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private AutoLoadListScrollListener scrollListener;
    private Protocol protocol;
    /**
     * Offset of the next page to request. It grows by PAGE_SIZE after each successful page and
     * goes back to 0 on refresh; after two pages it is 20.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    private BaseAdapter adapter;
    private ArrayList<MessagesBean.MessageBean> ms = new ArrayList<>();
    private NetWorkView footer;
    /**
     * Created with the activity, so posted callbacks run on the activity's thread. onDestroy drops
     * anything still queued.
     */
    private Handler handler = new Handler();
    /**
     * Sent with every request. It comes from the "feed_type" extra and defaults to 0 when the
     * extra is absent.
     */
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feed_msg_list);
        // Must be read before getData runs, because the request is built from it.
        type = getIntent().getIntExtra("feed_type", 0);
        initView();
        getData(false);
    }

    /**
     * Requests one page at startPosition. isReset is true only for pull-to-refresh, where the page
     * replaces the list instead of being appended and the footer spinner stays hidden.
     */
    private void getData(final boolean isReset) {
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Cancels any earlier request so that its late result cannot be merged after this one and
        // move the offset a second time.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Pull and auto-load stay off until a callback runs. After an error or a short page,
        // auto-load stays off, so only a pull starts another load.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol = TogetherWebAPI.getMessageList(App.app, type, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(MessagesBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The activity may be destroyed before the posted runnable runs; in
                            // that case the result is dropped.
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // The offset grows by the full page size even when fewer items
                                // arrive, because a short page ends paging anyway.
                                startPosition += PAGE_SIZE;
                                MessagesBean bean = (MessagesBean) o;
                                if (isReset) {
                                    ms.clear();
                                }
                                ms.addAll(bean.messages);
                                // A page shorter than PAGE_SIZE counts as the last one. For
                                // example, 7 items leave auto-load off, and the footer shows the
                                // empty text if the list is empty, or the end marker if it is not.
                                // A full page of 10 turns auto-load back on.
                                if (bean.messages.size() < PAGE_SIZE) {
                                    if (ms.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_msg));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    scrollListener.setFlag(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Resources.NotFoundException e) {
                            // Resource lookup for the footer text can throw. The exception is
                            // logged, and any steps after it in this update are skipped.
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
                                // The server's own message from a WebAPIException goes into the
                                // footer, while other failures show the generic network text. The
                                // offset is left as it was.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                TogetherCommon.showExceptionToast(activityContext, e, 0);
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

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting the offset back to 0 first makes getData(true) fetch the first page,
                // which then replaces the whole list.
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
        listView.setAutoLoadListScrollListener(scrollListener);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.hide();
        listView.addFooterView(footer);
        // Rows are read straight from ms. getItem returns null and getItemId returns 0, so nothing
        // should rely on them.
        adapter = new BaseAdapter() {
            @Override
            public View getView(int pos, View convertView, ViewGroup parent) {
                // A recycled row keeps its holder in the view tag, so findViewById runs only when
                // a row is first inflated.
                ViewHolder holder = null;
                if (null == convertView) {
                    convertView = View.inflate(App.app, R.layout.v_feed_msg_item, null);
                    holder = new ViewHolder();
                    holder.photo = (UserPhotoWidget) convertView.findViewById(R.id.user_photo);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Held as final so the listeners act on this row's message. They are set again on
                // every bind because rows are recycled.
                final MessagesBean.MessageBean bean = ms.get(pos);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows whose id is empty ignore clicks. Otherwise the type code chooses
                        // the screen: "6" opens recipe detail, "7" opens a recipe step, "0" or "1"
                        // opens feed detail and "2" opens help detail.
                        if (!TextUtils.isEmpty(bean.id)) {
                            //菜单
                            if (bean.type.equals("6")) {
                                Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                                intent.putExtra("recipe_id", bean.object_id);
                                startActivity(intent);
                            }
                            //单步
                            else if (bean.type.equals("7")) {
                                Intent intent = new Intent(activityContext, RecipeStepDetailActivity.class);
                                intent.putExtra("recipe_detail_step_key", bean.object_id);
                                intent.putExtra("isMessage", true);
                                startActivity(intent);
                            }
                            //话题
                            else if (bean.type.equals("0") || bean.type.equals("1")) {
                                Intent intent = new Intent(activityContext, FeedDetailActivity.class);
                                intent.putExtra("feed_id", bean.object_id);
                                // Within this branch the type is "0" or "1", so feed_type becomes
                                // 0 or 3.
                                if(bean.type.equals("0")){
                                    intent.putExtra("feed_type",0);
                                }else if(bean.type.equals("2")){
                                    intent.putExtra("feed_type",1);
                                }else if(bean.type.equals("1")){
                                    intent.putExtra("feed_type",3);
                                }
                                startActivity(intent);
                            }
                            //问答
                            else if (bean.type.equals("2")) {
                                Intent intent = new Intent(activityContext, FeedHelpDetailActivity.class);
                                intent.putExtra("feed_id", bean.object_id);
                                intent.putExtra("feed_type", 1);
                                startActivity(intent);
                            }
                        }
                    }
                });
                holder.photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MesssagesListActivity.this, UserActivity.class).putExtra("user_id", bean.userid_from));

                    }
                });

                // When head_pic_from is null, both photo and name are blanked, so a recycled row
                // does not keep showing the previous sender.
                if (bean.head_pic_from != null) {
                    holder.photo.refershView(bean.head_pic_from, 0, 0);
                    holder.name.setText(bean.nickname_from);
                } else {
                    holder.photo.refershView("", 0, 0);
                    holder.name.setText("");
                }
                holder.content.setText(bean.content);
                holder.time.setText(bean.create_time);
                return convertView;
            }

            @Override
            public long getItemId(int pos) {
                return 0;
            }

            @Override
            public Object getItem(int pos) {
                return null;
            }

            @Override
            public int getCount() {
                return ms.size();
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request, drops queued callbacks and empties the list, so nothing updates
        // views after destruction.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        ms.clear();
    }

    /**
     * Caches one row's child views so a recycled row can be bound again without new lookups.
     */
    private static class ViewHolder {
        private UserPhotoWidget photo;
        private TextView name;
        private TextView content;
        private TextView time;
    }
}

/*
 * Lists the user's collect notifications in pages of ten and lets the whole list be cleared from
 * the options menu. getData requests the page at startPosition, and the response is posted to the
 * main-thread handler, appended to collects and redrawn. The footer shows progress, end or error,
 * and the scroll listener's flag gates the next automatic load. Pull-to-refresh resets
 * startPosition to 0 and replaces the list. protocol and deleteProtocol hold the in-flight
 * requests so a newer call or onDestroy can cancel them, and a successful delete cancels a pending
 * page load as well.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.MailCollectsBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.MsgeItemWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class MailCollectActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private BaseAdapter adapter;

    /**
     * Items per request; a page shorter than this marks the end of the list.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Offset sent with the next request; it advances by PAGE_SIZE after each successful page and
     * returns to 0 on refresh or delete.
     */
    private int startPosition = 0;
    private AutoLoadListScrollListener scrollListener;
    private NetWorkView footer;
    private Protocol protocol;
    /**
     * Backing list for the adapter; it is changed only inside handler posts, so always on the main
     * thread.
     */
    private ArrayList<MailCollectsBean.MailCollectBean> collects = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so posting here moves network
     * callbacks onto the UI thread.
     */
    private Handler handler = new Handler();
    private Protocol deleteProtocol;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_mail_collect);

        initView();

        getData(false);
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh stays off until the first response arrives, so a refresh cannot overlap
        // the initial load.
        listView.setRefreshable(false);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from offset 0, and getData(true) clears the old items only once
                // the new page arrives, so the list is not blank while waiting.
                startPosition = 0;
                getData(true);
            }
        });

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return collects.size();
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
                if (convertView == null) {
                    // The inflated layout's root must be a MsgeItemWidget, because the cast below
                    // assumes it.
                    convertView = View.inflate(App.app, R.layout.v_msg_item, null);
                }

                // A failure while binding one row is logged and the row is still returned, so one
                // bad item does not crash the list.
                try {
                    final MailCollectsBean.MailCollectBean bean = collects.get(position);
                    ((MsgeItemWidget) convertView).refresh(bean);

                    // Listeners are set on every bind because a recycled row would otherwise keep
                    // the previous item's bean. An avatar tap opens the profile only when the item
                    // has a user with a non-empty id.
                    convertView.findViewById(R.id.user_photo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bean.u != null && !TextUtils.isEmpty(bean.u.id)) {
                                Intent intent = new Intent(activityContext, UserActivity.class);
                                intent.putExtra("user_id", bean.u.id);
                                startActivity(intent);
                            }
                        }
                    });

                    // A tap elsewhere on the row opens the recipe, again only when a recipe id is
                    // present; otherwise the tap is ignored.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (bean.r != null && !TextUtils.isEmpty(bean.r.id)) {
                                Intent intent = new Intent(activityContext, RecipeDetailActivity.class);
                                intent.putExtra("recipe_id", bean.r.id);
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

        // The footer serves as loading spinner, end-of-list marker and empty or error message.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);

        // request loads the next page; getData turns the flag off while a request runs, and only a
        // full page turns it back on, so at most one page load is outstanding.
        scrollListener = new AutoLoadListScrollListener() {
            @Override
            public void request() {
                getData(false);
            }
        };

        listView.setAutoLoadListScrollListener(scrollListener);
        listView.setAdapter(adapter);
    }

    private void getData(final boolean isReset) {
        // A reset hides the footer; a page load shows its spinner.
        if (isReset) {
            footer.hide();
        } else {
            footer.showProgress();
        }
        scrollListener.setFlag(false);
        listView.setRefreshable(false);

        // Cancels any earlier load so only the newest request owns protocol, which the result
        // check below relies on.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        protocol = TogetherWebAPI.getMailCollect(App.app, startPosition, PAGE_SIZE);
        // request captures this call's protocol; comparing it with the field later tells whether a
        // newer load or the delete has replaced it.
        final Protocol request = protocol;
        protocol.startTrans(new OnJsonProtocolResult(MailCollectsBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The response can arrive after the screen is gone, or after a newer
                            // load or the delete replaced this request, so UI work is skipped then.
                            if (!isDestroy && protocol == request) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                MailCollectsBean bean = (MailCollectsBean) o;
                                if (isReset) {
                                    collects.clear();
                                }
                                // The offset moves by a full PAGE_SIZE even when fewer items came
                                // back, which does no harm because a short page ends loading.
                                // Example: pages of 10 and 3 leave startPosition at 20, 13 items,
                                // and the ending footer.
                                startPosition = startPosition + PAGE_SIZE;
                                collects.addAll(bean.cs);
                                // A short page means no more data: an empty list shows the
                                // no-message text, otherwise the end marker, and the flag stays
                                // off so no further loads fire. A full page re-arms the flag for
                                // the next scroll.
                                if (bean.cs.size() < PAGE_SIZE) {
                                    if (collects.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_msg));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
                                    footer.showProgress();
                                    scrollListener.setFlag(true);
                                }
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
                        if (!isDestroy) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // A WebAPIException's own message is shown directly; any other failure
                            // gets the generic I/O text, and a toast is shown as well.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }

                            TogetherCommon.showExceptionToast(activityContext, e, 0);

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both requests and clearing the handler's queue keeps callbacks from running
        // against a destroyed screen; the isDestroy checks cover any result posted after this
        // point.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }

        if (deleteProtocol != null) {
            deleteProtocol.cancel();
            deleteProtocol = null;
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the delete item has its own action here; every item, delete included, is still
        // passed to the superclass.
        if (id == R.id.action_delete) {
            delteMail();
        }

        return super.onOptionsItemSelected(item);
    }

    private void delteMail() {
        // With nothing loaded, the action does nothing: no request and no progress dialog.
        if (!collects.isEmpty()) {
            TogetherCommon.showProgress(activityContext);

            if (deleteProtocol != null) {
                deleteProtocol.cancel();
                deleteProtocol = null;
            }

            // The request carries no item ids, so it acts on the whole list rather than on a
            // selection.
            deleteProtocol = TogetherWebAPI.deleteMailCollect(App.app);
            deleteProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
                @Override
                public void onResult(Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestroy) {
                                    TogetherCommon.dimissProgres();
                                    // A page load still in flight is cancelled so it cannot re-add
                                    // items that were just deleted; nulling protocol also makes
                                    // the request check fail for a result already posted.
                                    if (protocol != null) {
                                        protocol.cancel();
                                        protocol = null;
                                    }
                                    listView.onRefreshComplete();
                                    listView.setRefreshable(true);
                                    collects.clear();
                                    footer.showNoData(getResources().getString(R.string.no_msg));
                                    // The offset returns to 0 so a later refresh starts from the
                                    // first page.
                                    startPosition = 0;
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
                                    TogetherCommon.dimissProgres();
                                    // A failed delete keeps the loaded items in collects but
                                    // replaces the footer with the error message.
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
    }
}

/*
 * Lets the user pick the best answer from a list of replies passed in the "replays" extra, and
 * submits it for the item named in the "rid" extra. Tapping a row stores its position in index and
 * redraws the list so that only that row shows the select marker. The save menu action then sends
 * rid and the chosen reply's id through TogetherWebAPI.setHelpBest. Network callbacks are posted
 * to a Handler and ignored once the activity is destroyed; success shows the server message and
 * closes the screen, and failure shows an error toast and keeps it open.
 */
package com.ixtanix.together.new_ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

/**
 * 选择最佳答案页面
 */
public class SelectBaseHelpActivity extends BaseActivity {
    /**
     * Position of the chosen reply; -1 means nothing is selected yet, which blocks saving.
     */
    private int index = -1;
    @ViewInject(id = R.id.lv_help)
    private ListView lv_bast;
    private ArrayList<FeedDetailBean.ReplayBean> replays;
    BastAdapter adapter = new BastAdapter();
    private Protocol protocol;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * network callbacks run on the UI thread.
     */
    private Handler handler = new Handler();
    private String rid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_select_base_help);
        replays = (ArrayList<FeedDetailBean.ReplayBean>) getIntent().getSerializableExtra("replays");
        rid = getIntent().getStringExtra("rid");
        initView();
    }

    private void initView() {
        lv_bast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added to this list, so the ListView position is also the
                // index into replays.
                index = position;
                adapter.notifyDataSetChanged();
            }
        });
        lv_bast.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Without a selection, a toast only prompts the user to choose; nothing is sent.
            if (index >= 0) {
                saveUserNick();
            } else {
                TogetherCommon.showToast(this, "请选择最佳答案", Toast.LENGTH_LONG);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交最佳答案
     */
    private void saveUserNick() {
        TogetherCommon.showProgress(activityContext);
        // Cancels and drops any earlier request before starting a new one.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Sends rid together with the id of the reply at the selected index.
        protocol = TogetherWebAPI.setHelpBest(App.app, rid, replays.get(index).id);
        protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, so no progress dialog, toast or finish is
                        // run after the activity has been destroyed.
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            DamaiBaseBean bean = (DamaiBaseBean) o;
                            TogetherCommon.showToast(activityContext, bean.msg, Toast.LENGTH_SHORT);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                final Exception ex = e;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            // WebAPIException messages are shown as they are; any other exception
                            // shows the generic IOExceptionPoint string.
                            if (ex instanceof WebAPIException) {
                                TogetherCommon.showToast(activityContext, ex.getMessage(), Toast.LENGTH_SHORT);
                            } else {
                                TogetherCommon.showToast(
                                        activityContext,
                                        getResources().getString(
                                                R.string.IOExceptionPoint),
                                        Toast.LENGTH_SHORT);
                            }

                        }

                    }
                });

            }

        });
    }

    /**
     * 回答列表
     */
    public class BastAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads replays directly, so the "replays" extra must be present before the adapter is
            // attached in initView.
            return replays.size();
        }

        @Override
        public Object getItem(int position) {
            return replays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SelectBaseHelpActivity.this).inflate(R.layout.item_basthelp, null);
                holder.img_photo = (RoundedImageView) convertView.findViewById(R.id.user_photo);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_rp);
                holder.select = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(replays.get(position).p.n);
            holder.tv_content.setText(replays.get(position).c);
            // Replies whose author has no photo URL fall back to the default photo drawable
            // instead of loading through Glide.
            if (StringUtils.isEmpty(replays.get(position).p.p)) {
                holder.img_photo.setImageResource(R.drawable.defalut_user_photo);
            } else {
                GlideUtil.loadImageView(App.app,
                        replays.get(position).p.p, holder.img_photo);
            }
            // Visibility is set in both branches on every bind because a recycled row keeps the
            // marker state of the row it last showed.
            if (position == index) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.INVISIBLE);
            }
            return convertView;

        }

    }

    /**
     * Row views cached in each row's tag, so getView looks them up only once per inflated row.
     */
    public class ViewHolder {
        RoundedImageView img_photo;
        TextView tv_name;
        TextView tv_content;
        ImageView select;
    }
}

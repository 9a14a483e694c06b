/*
 * Shows a grid of selectable recommendation entries, built from a string array resource and the
 * parallel icons table, and uploads the checked ones. onCreate reads isWebView, computes the
 * square cell size, fills recommendBeens in loadData and binds it to the grid in initView. Tapping
 * a cell flips its isChecked flag and redraws the grid. The next tip runs commentRecommend, which
 * sends a bracketed id list, saves the matching Tag list locally on success and moves on to
 * EditUserActivity; the skip button goes there directly. Both paths pass isWebView along, and
 * onDestroy cancels any pending upload.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.bean.Tag;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecommendsBean;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.user.UserInfoInstance;
import com.ddtapp.treyo.afinal.FinalActivity;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class RecommendActivity extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.recommend_gridView)
    private GridView recommend_gridView;

    private BaseAdapter adapter;
    /**
     * Side length in pixels of each square cell image, computed in onCreate before initView builds
     * any cell; it stays 0 until then.
     */
    private int imgeWidth = 0;
    /**
     * One entry per string of R.array.recommend in resource order, so entry i has id i + 1; after
     * loadData only isChecked changes.
     */
    private ArrayList<RecommendsBean.RecommendBean> recommendBeens = new ArrayList<>();
    private RecommendActivity mActivity;
    /**
     * tags 接口
     */
    private Protocol upUserTagsProtocol;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onDestroy() {
        // Set before cancelling so a failure callback that still arrives skips its UI work.
        isDestroy = true;
        if (upUserTagsProtocol != null) {
            upUserTagsProtocol.cancel();
            upUserTagsProtocol = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.a_recommend);
        isWebView = getIntent().getBooleanExtra("isWebView", false);
        // Screen width minus a 36dp margin, split into three equal cells; e.g. a 1080px screen
        // where dip2px gives 108px yields (1080 - 108) / 3 = 324px per side.
        imgeWidth = (Device.getInstance(App.app).getDeviceWidth() - Device.dip2px(
                App.app, 36)) / 3;
        loadData();
        initView();
    }

    private void loadData() {
        String[] arr = getResources().getStringArray(R.array.recommend);
        // icons is read at the same index, so the string array must not be longer than icons or
        // this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < arr.length; i++) {
            RecommendsBean.RecommendBean recommendBean = new RecommendsBean.RecommendBean();
            // Ids start at 1; these ids are what commentRecommend sends and stores in each Tag.
            recommendBean.id = i + 1;
            recommendBean.n = arr[i];
            recommendBean.p = icons[i];
            recommendBean.isChecked = false;
            recommendBeens.add(recommendBean);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommend_btn_jump:
                startActivity(new Intent(this, EditUserActivity.class).putExtra("isWebView", isWebView));
                finish();
                break;

            case R.id.recommend_next_tip:
                commentRecommend();
                break;
        }
    }

    /**
     * Builds a bracketed list of checked ids, e.g. entries with ids 1 and 3 give "[1,3]" and
     * nothing checked gives "[]". tags is rebuilt from the same entries but is only saved to the
     * user store after the server answers.
     */
    private void commentRecommend() {

        ArrayList<Integer> upTags = new ArrayList<>();
        String str = "[";
        tags.clear();
        for (int i = 0; i < recommendBeens.size(); i++) {
            if (recommendBeens.get(i).isChecked) {
                str += recommendBeens.get(i).id + ",";
                Tag tag = new Tag();
                tag.tn = recommendBeens.get(i).n;
                tag.id = recommendBeens.get(i).id + "";
                tags.add(tag);
            }
        }
        // Drops the comma the loop leaves after the last id; with nothing checked the string is
        // just "[" and stays as is.
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        str += "]";
        TogetherCommon.showProgress(mActivity);
        // Cancels an upload still pending so only the callback of the latest selection runs.
        if (upUserTagsProtocol != null) {
            upUserTagsProtocol.cancel();
            upUserTagsProtocol = null;
        }
        Logger.d("tags", str);
        upUserTagsProtocol = DamaiWebAPI.setTags(App.app, str);
        upUserTagsProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean o) {
                try {
                    TogetherCommon.dimissProgres();
                    DamaiBaseBean bean = (DamaiBaseBean) o;
                    UserInfoInstance.getInstance(App.app).saveTags(App.app,tags);
                    TogetherCommon.showToast(mActivity, bean.msg, 0);
                    startActivity(new Intent(RecommendActivity.this, EditUserActivity.class).putExtra("isWebView", isWebView));
                    finish();

                } catch (Exception e) {
                    Logger.w(e);
                }
            }

            @Override
            public void onException(Exception e) {
                try {
                    // Skips the progress and toast calls once the activity has been destroyed.
                    if (!isDestroy) {
                        TogetherCommon.dimissProgres();
                        TogetherCommon.showExceptionToast(mActivity, e, 0);
                    }
                } catch (Exception e1) {
                    Logger.w(e1);
                }
            }
        });

    }

    private void initView() {
        // getItem and getItemId return placeholders; each cell reads recommendBeens by position
        // directly.
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return recommendBeens.size();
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
            public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHolder holder = null;
                // Only newly inflated cells are sized to imgeWidth square; recycled cells keep
                // that size and reuse their ViewHolder.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View
                            .inflate(App.app, R.layout.v_recommend_item, null);
                    holder.img = (ImageView) convertView
                            .findViewById(R.id.type_photo);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgeWidth, imgeWidth);
                    holder.img.setLayoutParams(lp);
                    holder.text = (TextView) convertView.findViewById(R.id.type_name);
                    holder.check = (ImageView) convertView.findViewById(R.id.recommend_img_check);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                try {


                    final RecommendsBean.RecommendBean bean = recommendBeens.get(position);


                    holder.text.setText(bean.n);
                    // The listener is replaced on every bind because a recycled view may have
                    // shown another position before.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection lives in the list, not the view; notifying redraws
                            // every visible cell with its current check icon.
                            recommendBeens.get(position).isChecked = !recommendBeens.get(position).isChecked;
                            notifyDataSetChanged();
                        }
                    });
                    if (recommendBeens.get(position).isChecked) {
                        holder.check.setImageResource(R.mipmap.icon_checked);
                    } else {
                        holder.check.setImageResource(R.mipmap.icon_unchecked);
                    }
                    holder.img.setImageResource(recommendBeens.get(position).p);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return convertView;
            }
        };
        recommend_gridView.setAdapter(adapter);
    }

    public boolean isDestroy = false;

    private boolean isWebView = false;
    /**
     * Drawable for each position; entry i pairs with string i of R.array.recommend.
     */
    private int[] icons = {R.mipmap.type_sheying, R.mipmap.type_chihuo, R.mipmap.type_tandian,
            R.mipmap.type_dangao, R.mipmap.type_binggan, R.mipmap.type_mianbao, R.mipmap.type_kaoxiang, R.mipmap.type_mianbaoji,
            R.mipmap.type_hongbeigongju, R.mipmap.type_meitu, R.mipmap.type_hongbeicaoshi, R.mipmap.type_huodong,
            R.mipmap.type_fenxiang, R.mipmap.type_xiaozi, R.mipmap.type_wenyi, R.mipmap.type_dianying, R.mipmap.type_chuguo,
            R.mipmap.type_peixun, R.mipmap.type_remen, R.mipmap.type_kaoxiangcai, R.mipmap.type_yundong,
            R.mipmap.type_kaidian, R.mipmap.type_kuaishou, R.mipmap.type_tongcheng, R.mipmap.type_junzi};
    /**
     * Rebuilt by commentRecommend from the checked entries and handed to the user store after a
     * successful upload.
     */
    ArrayList<Tag> tags = new ArrayList<>();

    private static class ViewHolder {
        private ImageView img;
        private TextView text;
        private ImageView check;
    }
}

/*
 * Shows a pull-to-refresh list of articles fetched ten at a time through
 * TogetherWebAPI.getWxarticList. A header row opens WXOfficialActivity, and a footer shows
 * loading, end of list, no data or errors. onCreateView must call initView before getData, because
 * getData uses the footer and scroll listener that initView creates. A pull resets to offset zero
 * and reloads, while scrolling near the end calls getData(false) to append the next page. Network
 * results are posted to the handler and applied only while the fragment is still added. Users with
 * role "2" also get per-row controls through the widget held by HomeActivity.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.InformationListBean;
import com.ixtanix.together.bean.Wxarticle;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.ImagesBrowseActivity;
import com.ixtanix.together.ui.WXOfficialWebViewActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.SetInformationWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class InformationFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private Protocol protocol;
    private BaseAdapter adapter;

    public InformationFragment() {

    }

    /**
     * Cached instance returned by newInstance; onDestroy clears it so the next call builds a fresh
     * fragment.
     */
    private static InformationFragment fragment;

    public static InformationFragment newInstance(Context context) {
        if (fragment == null) {
            fragment = new InformationFragment();
        }
        return fragment;
    }

    @Override
    public void showFragment() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is cleared only when this object is the cached one, so destroying an older
        // instance does not drop a newer one.
        if (fragment == this) {
            fragment = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = (PullToRefreshListView) inflater.inflate(R.layout.v_pulltorefresh_listview, null);
        initView();
        getData(true);
        return listView;
    }

    private final int PAGE_SIZE = 10;
    /**
     * Offset sent with the next request. It grows by PAGE_SIZE after each successful response (0,
     * then 10, then 20) and goes back to 0 on any reset.
     */
    public int startPosition = 0;
    private Handler handler = new Handler();
    public AutoLoadListScrollListener scrollListener;
    public NetWorkView footer;
    /**
     * Articles currently shown, in server order; each page is appended, and the list is emptied
     * only when a reset response arrives.
     */
    private ArrayList<Wxarticle> rs = new ArrayList<Wxarticle>();

    private void initView() {
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                startPosition = 0;
                getData(true);
            }
        });

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return rs.size();
            }

            @Override
            public Object getItem(int position) {
                return rs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Holder reuse: a new row view caches its children in a ViewHolder stored as its
                // tag, and recycled rows read that holder back instead of looking the views up
                // again.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.w_information_item, null);
                    viewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
                    viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_information_content);
                    viewHolder.tv_has_see = (TextView) convertView.findViewById(R.id.tv_has_see_count);
                    viewHolder.img_photo = (RoundedImageView) convertView.findViewById(R.id.user_photo);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
                    viewHolder.img_edit_info = (ImageButton) convertView.findViewById(R.id.img_edit_info);
                    viewHolder.tv_isRecommend = (TextView)convertView.findViewById(R.id.tv_isRecommend);
                    viewHolder.tv_showId = (TextView)convertView.findViewById(R.id.tv_showId);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final Wxarticle wxarticle = rs.get(position);
                viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(wxarticle.first_pic);
                        Intent intent = new Intent(App.app, ImagesBrowseActivity.class);
                        intent.putExtra("images", arrayList);
                        intent.putExtra("image_titles", "");
                        intent.putExtra("image_index", (Integer) v.getTag(R.id.data_id));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                });
                // Role "2" shows the article id, and any other role hides it; both branches are
                // needed because a recycled row may have shown the id before.
                if(UserInfoInstance.getInstance(App.app).getRole().equals("2")){
                    viewHolder.tv_showId.setText("    id:"+wxarticle.id);
                    viewHolder.tv_showId.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.tv_showId.setVisibility(View.GONE);
                }
                // A nonzero sort value marks the article as recommended and shows the label; sort
                // 0 hides it.
                if(wxarticle.sort==0){
                    viewHolder.tv_isRecommend.setVisibility(View.GONE);
                }else{
                    viewHolder.tv_isRecommend.setVisibility(View.VISIBLE);
                }
                // The tag keyed by R.id.img_pic records the URL this image view last loaded, so a
                // recycled row bound to the same URL skips a second Glide load. It is set to null
                // for the default image, so any later URL loads again.
                if (StringUtils.isEmpty(wxarticle.first_pic)) {
                    viewHolder.img_pic.setImageResource(R.mipmap.default_img);
                    viewHolder.img_pic.setTag(R.id.img_pic, null);
                } else if (!wxarticle.first_pic.equals(viewHolder.img_pic.getTag(R.id.img_pic))) {
                    GlideUtil.loadImageView(App.app, wxarticle.first_pic, viewHolder.img_pic);
                    viewHolder.img_pic.setTag(R.id.img_pic, wxarticle.first_pic);
                }
                // A non-empty cover URL goes through loadImageViewR along with the default avatar
                // drawable; an empty cover shows that drawable directly.
                if (!StringUtils.isEmpty(wxarticle.cover)) {
                    GlideUtil.loadImageViewR(App.app, wxarticle.cover, viewHolder.img_photo, R.drawable.defalut_user_photo);
                } else {
                    viewHolder.img_photo.setImageResource(R.drawable.defalut_user_photo);
                }
                viewHolder.tv_content.setText(wxarticle.title);
                viewHolder.tv_has_see.setText(wxarticle.read_num);
                // The edit button needs both a logged-in user and role "2", whereas the id label
                // above checks only the role.
                if (UserInfoInstance.getInstance(App.app).hasLogin() && UserInfoInstance.getInstance(App.app).getRole().equals("2")) {
                    viewHolder.img_edit_info.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.img_edit_info.setVisibility(View.GONE);
                }
                viewHolder.img_edit_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HomeActivity.setInformationWidget.show();
                        // Passes the widget this row's id and whether the article is currently
                        // recommended (sort nonzero).
                        HomeActivity.setInformationWidget.setActivity(getActivity(), wxarticle.id,wxarticle.sort!=0);
                    }
                });
                // These listeners sit on one widget shared through HomeActivity, so every row bind
                // replaces them. Both only show a toast, and the list stays as it is until the
                // user refreshes.
                HomeActivity.setInformationWidget.setOnCommentListener(new SetInformationWidget.OnRecommendListener() {
                    @Override
                    public void recommend(View view, String id, String floor) {
                        TogetherCommon.showToast(getActivity(), "设置成功，请刷新查看！", 1);

                    }
                });
                HomeActivity.setInformationWidget.setOnDeleteListener(new SetInformationWidget.OnDeleteListener() {
                    @Override
                    public void delete(View view,String id) {
                        TogetherCommon.showToast(getActivity(),"删除成功，请刷新查看！",1);
                    }
                });
                // Image taps open the article link in WXOfficialWebViewActivity with the author
                // title and name, the same as a tap anywhere on the row; this is the listener left
                // on img_pic once binding finishes.
                viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(), WXOfficialWebViewActivity.class);
                        intent.putExtra("wxofficial_title",wxarticle.author);
                        intent.putExtra("wxofficial_name",wxarticle.author_name);
                        intent.putExtra("web_view_url",wxarticle.link);
                        startActivity(intent);
                    }
                });
                viewHolder.tv_name.setText(wxarticle.author);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(), WXOfficialWebViewActivity.class);
                        intent.putExtra("wxofficial_title",wxarticle.author);
                        intent.putExtra("wxofficial_name",wxarticle.author_name);
                        intent.putExtra("web_view_url",wxarticle.link);
                        startActivity(intent);
                    }
                });
                return convertView;
            }
        };
        listView.setAdapter(adapter);

        // The footer starts in its progress state; the first getData(true) hides it before
        // requesting.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.showProgress();
        listView.addFooterView(footer);

        scrollListener = new AutoLoadListScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void request() {
                getData(false);
            }
        };
        listView.setAutoLoadListScrollListener(scrollListener);
        // Auto-loading stays off until a response returns a full page.
        scrollListener.setFlag(false);
        // Added as a list header, so tapping it opens WXOfficialActivity rather than an article.
        View topView=View.inflate(App.app,R.layout.information_wx_officail, null);
        listView.addHeaderView(topView);
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WXOfficialActivity.class));
            }
        });
    }

    private void getData(final boolean isReset) {
        if (isReset) {
            startPosition = 0;
            footer.hide();
        } else {
            footer.showProgress();
        }
        // Pull-to-refresh and auto-load are both switched off while the request runs. Either
        // callback turns refresh back on, but auto-load returns only after a full page.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol = TogetherWebAPI.getWxarticList(App.app, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(InformationListBean.class) {

            @Override
            public void onResult(final Bean bean) {
                // Callbacks are moved onto the Handler created with the fragment, and isAdded
                // keeps them from touching views or resources once the fragment is detached.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            // Clearing happens here rather than when the request starts, so the
                            // old rows stay visible until the new first page arrives.
                            if (isReset) {
                                rs.clear();
                            }
                            startPosition += PAGE_SIZE;
                            InformationListBean informationListBean = (InformationListBean) bean;
                            rs.addAll(informationListBean.informations);
                            // A short page means the end of the list. Example: a reset returning 7
                            // items shows the ending footer and leaves auto-load off; 0 items with
                            // an empty list shows the no-information message instead. Exactly 10
                            // items turns auto-load back on, so a list of exactly 20 articles
                            // needs a third request that returns 0 items before the ending footer
                            // appears.
                            if (informationListBean.informations.size() < PAGE_SIZE) {
                                footer.showEnding();
                                if (rs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_information));
                                }
                            } else {
                                footer.showProgress();
                                scrollListener.setFlag(true);
                            }
                            convertData();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                            // A WebAPIException puts its own message in the footer; any other
                            // exception shows the generic network message. In both cases auto-load
                            // is left off.
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }
                            convertData();
                        }
                    }
                });
            }
        });
    }

    /**
     * Single place where the adapter is told the data changed; both response callbacks call it
     * after updating rs or the footer.
     */
    private void convertData() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Row view cache that getView keeps in each row's tag.
     */
    public class ViewHolder {
        private ImageView img_pic;
        private TextView tv_content, tv_has_see;
        private RoundedImageView img_photo;
        private TextView tv_name;
        private ImageButton img_edit_info;
        private TextView tv_isRecommend;
        private TextView tv_showId;
    }
}

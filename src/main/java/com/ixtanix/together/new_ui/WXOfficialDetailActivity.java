/*
 * Shows a paged list of articles for one account, whose name and title come from the starting
 * intent under "wxofficial_name" and "wxofficial_title". getData asks
 * TogetherWebAPI.getAllWxOfficialDetail for PAGE_SIZE items at startPosition, passing the account
 * name. The response is posted to the main thread, added to ms, and the footer state is chosen
 * from the page size. The adapter binds each article to a reused row view. Tapping a row or its
 * picture opens WXOfficialWebViewActivity with the article link. Pull-to-refresh resets the offset
 * and replaces the list, and scrolling to the end loads the next page.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.WXOfficailDetialBean;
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
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class WXOfficialDetailActivity extends BaseActivity {

    /**
     * Account name read from the intent in onCreate. It is sent with every page request, so it
     * must be set before the first getData call.
     */
    private String aName;
    /**
     * Title read from the intent. It is shown in the toolbar and passed on to the web view when an
     * article is opened.
     */
    private String title;
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;

    /**
     * The one request in flight. getData cancels it before starting a new one and onDestroy
     * cancels it on exit.
     */
    private Protocol protocol;
    /**
     * Offset for the next request. It grows by PAGE_SIZE after each successful page and returns to
     * 0 on pull-to-refresh.
     */
    private int startPosition = 0;
    private final int PAGE_SIZE = 10;
    private ArrayList<Wxarticle> ms = new ArrayList<Wxarticle>();

    /**
     * Created on the main thread along with the activity, so runnables posted from network
     * callbacks run on the main thread.
     */
    private Handler handler = new Handler();

    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private AutoLoadListScrollListener scrollListener;
    private NetWorkView footer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_list);
        toolbar.setTitle("");
        // Both extras are put in by WXOfficialActivity when a row is tapped. If either is absent,
        // the value here is null.
        title = getIntent().getStringExtra("wxofficial_title");
        aName = getIntent().getStringExtra("wxofficial_name");
        tv_title.setText(title);
        setSupportActionBar(toolbar);

        // initView creates the list, footer and scroll listener that getData relies on, so it has
        // to run before getData.
        initView();
        getData(false);
    }

    private void getData(final boolean isReset) {

        if (isReset){
            footer.hide();
        }else{
            footer.showProgress();
        }
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Both triggers are turned off while the request is pending. The success path turns
        // auto-load back on only for a full page; a short page or a failure leaves it off until a
        // pull-to-refresh.
        listView.setRefreshable(false);
        scrollListener.setFlag(false);
        protocol = TogetherWebAPI.getAllWxOfficialDetail(App.app, aName, startPosition, PAGE_SIZE);
        protocol.startTrans(new OnJsonProtocolResult(WXOfficailDetialBean.class) {

            @Override
            public void onResult(final Bean result) {
                // All list and view changes are posted to handler, so they run on the main thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!isDestroy) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                startPosition = startPosition + PAGE_SIZE;
                                WXOfficailDetialBean bean = (WXOfficailDetialBean) result;
                                // For a refresh the old articles are dropped only once the new
                                // first page has arrived.
                                if (isReset) {
                                    ms.clear();
                                }
                                ms.addAll(bean.wxarticles);
                                // The footer depends on page size and list size. If the first page
                                // is empty, the list is empty and the no-info message is shown. A
                                // later page of 4 items after 10 existing ones shows the ending
                                // state instead. A full page of 10 turns auto-load back on.
                                if (bean.wxarticles.size() < PAGE_SIZE) {
                                    if (ms.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_wx_official_info));
                                    } else {
                                        footer.showEnding();
                                    }
                                } else {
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
                                // The server message from a WebAPIException is shown directly; any
                                // other exception shows the generic IO string.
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
                // The offset goes back to 0 first, so the reset request fetches the first page and
                // the success path replaces ms.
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

        // The footer is inflated once and added below the list, hidden until getData shows
        // progress or a final state.
        footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
        footer.hide();
        listView.addFooterView(footer);

        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return ms.size();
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
                ViewHolder viewHolder = null;
                // A newly inflated row gets a ViewHolder holding all of its child views, stored in
                // the tag. A recycled row reads the holder back from the tag.
                if(convertView == null){
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(activityContext).inflate(R.layout.w_information_item, null);
                    viewHolder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
                    viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_information_content);
                    viewHolder.tv_has_see = (TextView) convertView.findViewById(R.id.tv_has_see_count);
                    viewHolder.img_photo = (RoundedImageView) convertView.findViewById(R.id.user_photo);
                    viewHolder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
                    viewHolder.img_edit_info =(ImageButton) convertView.findViewById(R.id.img_edit_info);
                    viewHolder.tv_isRecommend = (TextView) convertView.findViewById(R.id.tv_isRecommend);
                    viewHolder.tv_showId = (TextView) convertView.findViewById(R.id.tv_showId);

                    convertView.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder)convertView.getTag();
                }

                final Wxarticle wxarticle = ms.get(position);
                viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(wxarticle.first_pic);
                        Intent intent = new Intent(App.app, ImagesBrowseActivity.class);
                        intent.putExtra("images", images);
                        intent.putExtra("image_titles", "");
                        intent.putExtra("image_index", (Integer) v.getTag(R.id.data_id));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                });
                // Only when the user role string equals "2" is the article id shown after four
                // spaces; for any other role the line is removed from the layout.
                if (UserInfoInstance.getInstance(App.app).getRole().equals("2")){
                    viewHolder.tv_showId.setText("    id:"+wxarticle.id);
                    viewHolder.tv_showId.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.tv_showId.setVisibility(View.GONE);
                }
                // A sort value of 0 hides the recommend label; any other value shows it.
                if(wxarticle.sort ==0){
                    viewHolder.tv_isRecommend.setVisibility(View.GONE);
                }else{
                    viewHolder.tv_isRecommend.setVisibility(View.VISIBLE);
                }
                // The tag under R.id.img_pic holds the URL last loaded into this reused ImageView.
                // An empty URL shows the default image and clears the tag, so a later non-empty
                // URL is loaded again. An equal URL skips the Glide call when the same row is
                // bound again.
                if (StringUtils.isEmpty(wxarticle.first_pic)) {
                    viewHolder.img_pic.setImageResource(R.mipmap.default_img);
                    viewHolder.img_pic.setTag(R.id.img_pic, null);
                } else if (!wxarticle.first_pic.equals(viewHolder.img_pic.getTag(R.id.img_pic))) {
                    GlideUtil.loadImageView(App.app, wxarticle.first_pic, viewHolder.img_pic);
                    viewHolder.img_pic.setTag(R.id.img_pic, wxarticle.first_pic);
                }

                // Avatar: the cover is loaded through Glide with the default user photo as
                // fallback. An empty cover sets the default photo directly.
                if (!StringUtils.isEmpty(wxarticle.cover)){
                    GlideUtil.loadImageView(App.app,wxarticle.cover, viewHolder.img_photo, R.drawable.defalut_user_photo);
                }else {
                    viewHolder.img_photo.setImageResource(R.drawable.defalut_user_photo);
                }

                viewHolder.tv_content.setText(wxarticle.title);
                viewHolder.tv_has_see.setText(wxarticle.read_num);

                // The edit button is always hidden here. Its listener opens the shared widget for
                // this article's id and passes whether sort is non-zero.
                viewHolder.img_edit_info.setVisibility(View.GONE);
                viewHolder.img_edit_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.setInformationWidget.show();
                        HomeActivity.setInformationWidget.setActivity(activityContext,wxarticle.id,(wxarticle.sort!=0));
                    }
                });
                // The shared widget's recommend and delete listeners are set again on every bind.
                // They only show a toast asking the user to refresh, because ms is not updated
                // locally.
                HomeActivity.setInformationWidget.setOnCommentListener(new SetInformationWidget.OnRecommendListener() {
                    @Override
                    public void recommend(View view, String aid, String isRecommend) {
                        TogetherCommon.showToast(activityContext, "设置成功，请刷新查看！", Toast.LENGTH_LONG);
                    }
                });

                HomeActivity.setInformationWidget.setOnDeleteListener(new SetInformationWidget.OnDeleteListener() {
                    @Override
                    public void delete(View view, String aid) {
                        TogetherCommon.showToast(activityContext, "删除成功，请刷新查看！", Toast.LENGTH_LONG);
                    }
                });

                // A view holds only one click listener, so this replaces the listener set above.
                // Tapping the picture opens the same web view as tapping the row.
                viewHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activityContext, WXOfficialWebViewActivity.class);
                         intent.putExtra("wxofficial_title",title);
                         intent.putExtra("wxofficial_name",wxarticle.author_name);
                        intent.putExtra("web_view_url", wxarticle.link);
                        startActivity(intent);
                    }
                });

                viewHolder.tv_name.setText(wxarticle.author);
                // The row click passes the list title, the article's author_name and its link to
                // WXOfficialWebViewActivity.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activityContext, WXOfficialWebViewActivity.class);
                        intent.putExtra("wxofficial_title",title);
                        intent.putExtra("wxofficial_name",wxarticle.author_name);
                        intent.putExtra("web_view_url", wxarticle.link);
                        startActivity(intent);
                    }
                });

                return convertView;
            }
        };


        listView.setAdapter(adapter);



    }

    /**
     * Caches the child views of one article row. It is stored in the row's tag so that recycled
     * views skip findViewById.
     */
    public class ViewHolder {
        private ImageView img_pic;
        private TextView tv_content;
        private TextView tv_has_see;// 浏览数

        private RoundedImageView img_photo;
        private TextView tv_name;
        private ImageButton img_edit_info;//资讯编辑按钮
        private TextView tv_isRecommend;//首页推荐
        private TextView tv_showId;//显示id

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Drops any queued result runnable, so no posted callback touches views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        ms.clear();
    }

}

/*
 * Shows one paged feed list inside a SegmentControlWidget and handles liking, unliking and a
 * category picker for its rows. onCreateView reads the "no" argument, then builds a single
 * FeedListView page; that page fetches pages through TogetherWebAPI.getTotalItems using
 * startPosition and PAGE_SIZE. Each result is appended to rs, and convertData flattens rs into the
 * parallel itemType and itemData lists that the BaseAdapter reads. Network callbacks post their
 * work to the fragment's shared handler and act only while isAdded() is true. Like and unlike
 * calls change the FeedDetailBean in place and then only redraw the list.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.PopUpWindowAdapter;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.CategorysBean;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.FeedTotalBean;
import com.ixtanix.together.bean.GangDetailBean;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.FeedMsgListActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.FeedWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.SnsPopupWindow;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class HomeFeedTotalFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreateView and passed to getTotalItems with every page request.
     */
    private String no;
    /**
     * Pages given to the SegmentControlWidget; initView adds exactly one FeedListView, so
     * views.get(0) in the praise callbacks is that page.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    /**
     * 分页每页大小
     */
    private final int PAGE_SIZE = 10;
    /**
     * One handler shared by every callback in the fragment; onHide, onLoginOut and onDestroy
     * remove all of its pending runnables, including results posted by praise requests.
     */
    private Handler handler = new Handler();
    private View view;
    /**
     * Replaced by the first page's FeedTotalBean on every reset load in getData.
     */
    private FeedTotalBean pointBean = new FeedTotalBean();
    private String gettype = "0";
    /**
     * 这个表示在请求的标签  0表示不限标签
     */
    private String categoryStr = "0";
    /**
     * Static, so it is filled once by getCategoryData and then reused by every later instance of
     * this fragment in the same process.
     */
    public static CategorysBean bean;
    /**
     * These values go into itemType and come back from getItemViewType; each must stay below
     * getViewTypeCount, which returns 5.
     */
    public final int TYPE_CATEGORY = 1;
    public final int TYPE_GROUP = 2;
    public final int TYPE_MSG = 3;
    public final int TYPE_DATA = 4;
    @Override
    public void showFragment() {

    }

    /**
     * The value is stored in the arguments Bundle so the framework can restore it when it
     * re-creates the fragment; onCreateView reads it back from there.
     */
    public static HomeFeedTotalFragment newInstance(Context context, String no) {
        HomeFeedTotalFragment fragment = new HomeFeedTotalFragment();
        Bundle bundle=new Bundle();
        bundle.putString("no",no);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Categories are prepared and the arguments read before initView, so the page that
        // initView creates can load with the right value.
        view = inflater.inflate(R.layout.f_home_dt, container, false);
        getCategoryData();
        // getArguments is non-null only when the fragment was built through newInstance; a
        // fragment made any other way fails here.
        no=getArguments().getString("no");
        initView(view);
        return view;
    }

    private void initView(View view) {
        SegmentControlWidget segmentControlWidget = (SegmentControlWidget) view.findViewById(R.id.segment_control);
        // Type 0 makes getMsgView use the ffi/ffc fields and makes the message list open with
        // feed_type 0.
        views.add(new FeedListView("八卦圈", View.inflate(App.app,
                R.layout.v_pulltorefresh_listview,null), 0));
        segmentControlWidget.addViews(views);
        segmentControlWidget.refresh();
    }

    /**
     * With no logged-in user, the host activity, which must be a BaseActivity, shows the login
     * prompt; otherwise only the soft keyboard is opened.
     */
    private void refreshReplay(FeedDetailBean bean,
                               FeedDetailBean.ReplayBean replayBean) {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            ((BaseActivity) getActivity()).onLoginClick(getResources()
                    .getString(R.string.need_login));
        } else {
            TogetherCommon.showKeyboard(getActivity());
        }
    }

    //得到标签的数据
    public void getCategoryData() {
        // Builds the default list only when the static bean is still null; ids "1", "2" and "4"
        // are the values that later become categoryStr.
        if (bean == null) {
            bean = new CategorysBean();
            CategoryBean itemBean = new CategoryBean();
            itemBean.id = "1";
            itemBean.n = "食谱";
            bean.cs.add(itemBean);

            itemBean = new CategoryBean();
            itemBean.id = "2";
            itemBean.n = "作品";
            bean.cs.add(itemBean);

            itemBean = new CategoryBean();
            itemBean.id = "4";
            itemBean.n = "动态";
            bean.cs.add(itemBean);
        }

    }

    /**
     * Position 0 means no category filter; any other position maps to cs.get(position - 1), so
     * position 3 gives the id "4".
     */
    public void refreshView(int position) {
        if (position == 0) {
            categoryStr = "0";
        } else {
            categoryStr = "" + bean.cs.get(position - 1).id;
        }
        // Each page's refresh only calls notifyDataSetChanged, so the rows are redrawn from their
        // current lists without a new request.
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).refresh();
        }
    }

    /**
     * Created on first use by showPopview and then reused for every later row.
     */
    private SnsPopupWindow popGroup;

    private void showPopview(View view, FeedDetailBean bean) {
        // The popup and its click listener are built only once; later calls just re-anchor it and
        // give it the new bean.
        if (popGroup == null) {
            initPopView();
        }
        popGroup.refreshPopupWindow(view, bean);
    }

    private void initPopView() {
        popGroup = new SnsPopupWindow(getActivity());
        // A praise action first checks login, then toggles on is_zan: 1 sends an unlike request
        // and any other value sends a like request.
        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {

            @Override
            public void actionPraise(FeedDetailBean bean) {
                if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources()
                            .getString(R.string.need_login));
                } else {
                    if (bean.is_zan == 1) {
                        unPraiseFeed(bean);
                    } else {
                        praiseFeed(bean);
                    }
                }
            }

            @Override
            public void actionComment(FeedDetailBean bean) {
                refreshReplay(bean, null);
            }
        });
    }

    /**
     * Holds the unlike request in flight; starting a new one cancels the previous one, so only the
     * latest unlike can deliver a result.
     */
    private Protocol unPraiseProtocol;

    private void unPraiseFeed(final FeedDetailBean bean) {
        // The progress dialog shown here is dismissed in both callbacks, but only while the
        // fragment is still added.
        TogetherCommon.showProgress(getActivity());
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.feedUnPraise(App.app, bean.id);
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(
                DamaiBaseBean.class) {

            @Override
            public void onResult(Bean result) {
                // Result callbacks are posted to the handler so that bean and view changes run on
                // the handler's thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The isAdded check skips the update once the fragment has left its
                        // activity; the progress dialog is then not dismissed here.
                        if (isAdded()) {
                            TogetherCommon.dimissProgres();
                            // The current user leaves the praisers that praiseFeed added them to.
                            for (int i = 0; i < bean.fs.size(); i++) {
                                // The i-- after a removal keeps the index on the element that slid
                                // into slot i, so back-to-back entries with the current user's id
                                // are all removed.
                                if (bean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId()))
                                    bean.fs.remove(i--);
                            }
                            // is_zan goes back to 0 and the count text drops by one; for example
                            // "5" becomes "4", with 0 passed to StringUtils.toInt as the fallback.
                            bean.is_zan = 0;
                            bean.lCount = ""
                                    + (StringUtils.toInt(
                                    bean.lCount, 0) - 1);
                            ((FeedListView) views
                                    .get(0)).refresh();
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                // On failure the bean is left as it was and only a toast is shown.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds the like request in flight; a new like cancels the previous request before starting
     * its own.
     */
    private Protocol praiseProtocol;
    private void praiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.feedPraise(App.app, bean.id);
        praiseProtocol.startTrans(new OnJsonProtocolResult(
                DamaiBaseBean.class) {

            @Override
            public void onResult(Bean bean2) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Any exception while updating the bean or calling the activity is logged,
                        // not rethrown, so the posted runnable cannot crash the handler's thread.
                        try {
                            if (isAdded()) {
                                TogetherCommon.dimissProgres();
                                // Appends a UserSimpleBean with the current user's n and id to
                                // bean.fs; unPraiseFeed removes entries by that same id.
                                UserSimpleBean userTmp = new UserSimpleBean();
                                userTmp.n = UserInfoInstance.getInstance(
                                        App.app).getN();
                                userTmp.id = UserInfoInstance.getInstance(
                                        App.app).getId();
                                bean.fs.add(userTmp);
                                // The count text goes up by one; for example "5" becomes "6".
                                bean.lCount = ""
                                        + (StringUtils.toInt(
                                        bean.lCount, 0) + 1);
                                ((BaseActivity) getActivity())
                                        .getMissionCurrent(view
                                                .findViewById(R.id.root));
                                // is_zan is set only after the list, count and activity steps
                                // succeed; if an earlier step throws, the catch logs it and the
                                // flag keeps its old value.
                                bean.is_zan = 1;
                                ((FeedListView) views
                                        .get(0)).refresh();
                            }
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                });
            }


            @Override
            public void onException(final Exception e) {
                // As with unliking, a failure leaves the bean unchanged and shows a toast only
                // while the fragment is added.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAdded()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One page of the segment control; it holds the raw results in rs, the flattened rows in
     * itemType and itemData, and the offset for the next page request.
     */
    public class FeedListView extends
            SegmentControlWidget.ViewPageModel {

        /**
         * Cached views for a new-message row, stored as the row view's tag.
         */
        private class MsgViewHolder {
            private ImageView img;
            private TextView number;
        }

        /**
         * Cached views for the category header row, stored as the row view's tag.
         */
        private class CategoryViewHolder {
            private LinearLayout lay_classify;
            private TextView tv_classify;
            private ImageView img_classify;
        }

        /**
         * Both are created again on every popUpSelect call.
         */
        private View popView;
        private PopupWindow popupWindow;
        /**
         * The current page request; onHide, onLoginOut and onDestroy cancel it and set it to null.
         */
        private Protocol protocol;
        /**
         * 开始的offset
         */
        public int startPosition = 0;
        /**
         * 返回的数据
         */
        public ArrayList<FeedDetailBean> rs = new ArrayList<FeedDetailBean>();
        /**
         * 区分listview的item类型
         */
        public ArrayList<Integer> itemType = new ArrayList<Integer>();
        /**
         * 与itemType个数对应的条目数据
         */
        public ArrayList<Object> itemData = new ArrayList<Object>();
        /**
         * Set by the constructor; getMsgView uses 0 to pick the ffi/ffc fields, any other value
         * the hfi/hfc fields, and passes it on as feed_type.
         */
        public int type;
        /**
         * 下拉刷新和上拉加载
         */
        public PullToRefreshListView listView;
        /**
         * 适配器
         */
        public BaseAdapter adapter;
        /**
         * 底部显示加载更多，无数据等
         */
        public NetWorkView footer;
        /**
         * 下拉刷新和上拉加载控制
         */
        public AutoLoadListScrollListener scrollListener;

        CategoryViewHolder holder = null;

        /**
         * The view passed in must be a PullToRefreshListView; the cast fails otherwise.
         */
        protected FeedListView(String string, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // A pull-to-refresh restarts paging from offset 0 and replaces the list
                    // contents.
                    startPosition = 0;
                    getData(true);
                }
            });
            // The adapter reads itemType and itemData by the same position, so the two lists must
            // always have the same length.
            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    return itemType.size();
                }

                @Override
                public int getItemViewType(int position) {
                    return itemType.get(position);
                }

                @Override
                public int getViewTypeCount() {
                    // Five slots cover the values 1 to 4 used in itemType; slot 0 is not produced
                    // by convertData.
                    return 5;
                }

                @Override
                public Object getItem(int position) {
                    return itemData.get(position);
                }

                @Override
                public long getItemId(int id) {
                    // Every row reports id 0, so the list cannot tell rows apart by id.
                    return 0;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewgroup) {
                    Logger.d("header", "" + getItemViewType(i));
                    View v;
                    // Each stored type has its own binding method; any other value gets a bare
                    // TextView so getView never returns null.
                    switch (getItemViewType(i)) {
                        case TYPE_CATEGORY: {
                            v = getCategoryView(view, getItem(i));
                            break;
                        }
                        case TYPE_GROUP: {
                            v = getGroupView(view, getItem(i));
                            break;
                        }
                        case TYPE_MSG: {
                            v = getMsgView(view, getItem(i));
                            break;
                        }
                        case TYPE_DATA: {
                            v = getDataView(view, getItem(i));
                            break;
                        }
                        default: {
                            v = new TextView(App.app);
                            break;
                        }
                    }
                    return v;
                }
            };
            // The footer starts by showing progress; getData then switches it to hidden, progress,
            // ending or a no-data message.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            // The footer is added before setAdapter, which older ListView versions require.
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            // request() is the auto-load hook for the next page; it loads with isReset false, so
            // results are appended.
            scrollListener = new AutoLoadListScrollListener() {
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    super.onScrollStateChanged(absListView, i);
                    Log.d("aaaa","aaaaa");
                }

                public void request() {
                    Log.d("aaaa","aaaaa111");
                    getData(false);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            // Auto-loading stays off until a full page arrives; getData turns it back on only when
            // a response holds PAGE_SIZE items.
            scrollListener.setFlag(false);
        }


        //分类列表适配管理
        private View getCategoryView(View convertView, Object o) {
            // Standard holder reuse: a new view is inflated only when the list has none to
            // recycle.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = View.inflate(App.app, R.layout.v_category, null);
                holder.lay_classify = (LinearLayout) convertView.findViewById(R.id.home_group_lay_classify);
                holder.img_classify = (ImageView) convertView.findViewById(R.id.home_group_img_classify);
                holder.tv_classify = (TextView) convertView.findViewById(R.id.home_group_tv_classifyName);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind, so it opens the picker for the static
            // category list anchored under the header row.
            holder.lay_classify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpSelect(bean, holder.lay_classify, 0, holder.tv_classify, holder.img_classify);
                    // The arrow points down while the picker is open; the dismiss listener and a
                    // selection set it back up.
                    holder.img_classify.setImageResource(R.mipmap.icon_show_more_down);
                }
            });

            return convertView;
        }

        /**
         * Builds a new focusable popup on each call; its first row stands for "all" and each later
         * row for one entry of bean.cs.
         */
        private void popUpSelect(final CategorysBean bean, View showAsDropDown, final int i, final TextView textView_pop, final ImageView imageslip_pop) {
            popView = getActivity().getLayoutInflater().inflate(R.layout.pop_listview, null);
            popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
            ListView listView = (ListView) popView.findViewById(R.id.listView_pop);
            PopUpWindowAdapter adapter = new PopUpWindowAdapter(getActivity(), bean);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 sets categoryStr to "0"; row k uses cs.get(k - 1), so with the default
                    // list row 2 gives the label of the second entry and the id "2".
                    if (position == 0) {
                        textView_pop.setText("全部");
                        imageslip_pop.setImageResource(R.mipmap.icon_show_more_up);

                        categoryStr = "0";
                    } else {
                        textView_pop.setText(bean.cs.get(position - 1).n);
                        imageslip_pop.setImageResource(R.mipmap.icon_show_more_up);

                        categoryStr = "" + bean.cs.get(position - 1).id;
                    }
                    // Only notifyDataSetChanged runs on each page, so rows are redrawn with the
                    // data they already hold.
                    for (int i = 0; i < views.size(); i++) {
                        ((FeedListView) views.get(i)).refresh();
                    }
                    popupWindow.dismiss();
                }

            });
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    imageslip_pop.setImageResource(R.mipmap.icon_show_more_up);
                }
            });
            // Shown just below the anchor view, which here is the header row's layout.
            popupWindow.showAsDropDown(showAsDropDown);
        }

        /**
         * Binds a new-message row; if the item is not a TogetherEXBean or binding throws, the
         * error is logged and the view is returned as it was.
         */
        private View getMsgView(View convertView, Object o) {
            MsgViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(App.app, R.layout.v_feed_new_msg, null);
                holder = new MsgViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.user_photo);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (MsgViewHolder) convertView.getTag();
            }
            try {
                final TogetherEXBean exBean = (TogetherEXBean) o;
                if (type == 0) {
                    GlideUtil.loadImageView(getContext(), exBean.ffi, holder.img);
                    holder.number.setText(exBean.ffc + "条新消息");
                } else {
                    GlideUtil.loadImageView(getContext(), exBean.hfi, holder.img);
                    holder.number.setText(exBean.hfc + "条新消息");
                }
                // The listener is set again on every bind so it captures this row's exBean and the
                // page's type.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FeedMsgListActivity.class);
                        intent.putExtra("feed_type", type);
                        startActivity(intent);
                        // Clears the count and image for the opened kind only, saves the bean
                        // through TogetherEXRepository, and then convertData rebuilds rows from rs
                        // alone, which drops this message row.
                        if (type == 0) {
                            exBean.ffc = 0;
                            exBean.ffi = "";
                        } else {
                            exBean.hfc = 0;
                            exBean.hfi = "";
                        }
                        TogetherEXRepository.getInstance(App.app).saveTogetherEXBean(exBean);
                        convertData();
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        /**
         * Draws a group item with refreshGangView using the same v_feed_item layout and holder as
         * data rows; URL taps go through URLJumpHelper.
         */
        private View getGroupView(View convertView, Object o) {
            DataViewHolder holder;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
            } else {
                holder = (DataViewHolder) convertView.getTag();
            }
            try {
                final GangDetailBean detailBean = (GangDetailBean) o;
                holder.widget.refreshGangView(detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View v, String url) {
                        URLJumpHelper.jump(getActivity(), url, "");
                    }
                });
                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View v, UserSimpleBean userSimpleBean) {

                    }
                });
                holder.widget.setOnReplayListener(new FeedWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean replayBean) {

                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        /**
         * Listeners are set again on every bind because recycled views would otherwise keep
         * handlers that point at the bean of an earlier row.
         */
        private View getDataView(View convertView, Object o) {
            DataViewHolder holder;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
            } else {
                holder = (DataViewHolder) convertView.getTag();
            }
            try {
                final FeedDetailBean detailBean = (FeedDetailBean) o;
                holder.widget.refreshView(getActivity(), detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View v, String url) {
                        URLJumpHelper.jump(getActivity(), url, "");
                    }
                });
                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View v, UserSimpleBean userSimpleBean) {
                        // The SnsPopupWindow is anchored to the tapped view and gets this row's
                        // bean, so its praise and comment actions act on it.
                        showPopview(v, detailBean);
                    }
                });
                holder.widget.setOnReplayListener(new FeedWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean replayBean) {
                        refreshReplay(detailBean, replayBean);
                    }
                });
                holder.widget.setOnHeartListener(new FeedWidget.onHeartListener() {
                    @Override
                    public void heart(View v) {
                        // Same toggle as the popup's praise action: login first, then is_zan 1
                        // unlikes and any other value likes.
                        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                            ((BaseActivity) getActivity()).onLoginClick(getResources()
                                    .getString(R.string.need_login));
                        } else {
                            if (detailBean.is_zan == 1) {
                                unPraiseFeed(detailBean);
                            } else {
                                praiseFeed(detailBean);
                            }
                        }
                    }
                });
                holder.widget.setOnCommentListener(new FeedWidget.onCommentListener() {
                    @Override
                    public void comment(View v, String id) {
                        // Opens the detail screen for this feed's id with feed_type fixed at 0,
                        // matching the type of the only page created.
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed_id", detailBean.id);
                        intent.putExtra("feed_type", 0);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        /**
         * 窗口刷新的时候 不需要加载更多的网络，只是刷新条目
         * 像刷新界面，点击赞等操作时候
         */
        public void refresh() {
            // Redraws from the current lists only, without a network request; used after likes and
            // category changes.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 刷新页面
         */
        public void refresh1() {
            // Starts a full reload from offset 0, but only once the adapter exists.
            if (adapter != null) {
                getData(true);
            }
        }

        /**
         * Hiding a page cancels its request and clears the fragment-wide handler, so results
         * already posted but not yet run are dropped.
         */
        @Override
        public void onHide(int position) {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onShow(int position) {
            // Loads the first page only when nothing is loaded yet, so switching back to a filled
            // page keeps its data and scroll offset.
            if (rs.isEmpty()) {
                Log.d("aaaa","aaaaabbbb");
                getData(true);
            }
        }

        @Override
        protected void onRepeatClick() {

        }

        @Override
        protected void onInstantiateItem() {

        }

        /**
         * Cancels the request and clears the rows but leaves rs untouched, then shows a login
         * message in the footer.
         */
        public void onLoginOut() {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
            itemType.clear();
            itemData.clear();
            footer.showNoData("请登录");
            adapter.notifyDataSetChanged();
        }

        /**
         * Cancels the request, drops pending callbacks and empties the rows shown by the adapter.
         */
        public void onDestroy() {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
            itemType.clear();
            itemData.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * Each FeedDetailBean in rs becomes one TYPE_DATA row; for example 20 results give 20
         * rows, and rows of any other type are removed.
         */
        private void convertData() {
            itemData.clear();
            itemType.clear();
            for (FeedDetailBean bean : rs) {
                itemData.add(bean);
                itemType.add(TYPE_DATA);
            }

            adapter.notifyDataSetChanged();
        }

        /**
         * A reset hides the footer and shows a progress dialog; a load-more shows the footer
         * spinner instead.
         */
        public void getData(final boolean isReset) {
            Log.d("aaaa","aaaaa");
            if (isReset) {
                footer.hide();
                startPosition = 0;
                TogetherCommon.showProgress(getActivity());
            } else {
                footer.showProgress();
            }
            // Pull-to-refresh and auto-load are both turned off until the response arrives, which
            // stops overlapping requests from the UI.
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            // The new request replaces the field without cancelling any request still running.
            protocol = getProtol(isReset, no);
            protocol.startTrans(new OnJsonProtocolResult(FeedTotalBean.class) {
                @Override
                public void onResult(final Bean result) {
                    // Results are posted to the fragment's handler so that views are touched on
                    // the thread that created the handler. The isAdded check drops the update
                    // once the fragment has left its activity.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);

                                // On reset, rs is cleared only when the answer arrives, so the old
                                // rows stay visible while the new page loads.
                                if (isReset) {
                                    pointBean = (FeedTotalBean) result;
                                    rs.clear();
                                }
                                // The offset always moves on by PAGE_SIZE, whatever the number of
                                // items returned: after a reset it goes from 0 to 10, and the next
                                // load asks from offset 10.
                                startPosition += PAGE_SIZE;
                                FeedTotalBean bean = (FeedTotalBean) result;
                                rs.addAll(bean.is);
                                // A short page, say 7 items, ends paging; when nothing has been
                                // loaded at all, the no-feed message replaces the ending. A full
                                // page of 10 turns auto-load back on.
                                if (bean.is.size() < PAGE_SIZE) {
                                    footer.showEnding();
                                    if (rs.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_feed));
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
                    // After an error the auto-load flag stays off, so more pages come only after a
                    // pull-to-refresh or another full reload.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                TogetherCommon.showExceptionToast(getActivity(), e, 0);
                                // A WebAPIException shows its own message in the footer; any other
                                // exception shows a generic network error string.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                // Rows are rebuilt from whatever rs still holds, so data loaded
                                // before the failed request stays visible.
                                convertData();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Requests PAGE_SIZE items starting at startPosition for the given no; getData changes
         * startPosition before and after each call.
         */
        private Protocol getProtol(boolean isReset, String no) {
            return TogetherWebAPI.getTotalItems(App.app, startPosition,
                    PAGE_SIZE, no);
        }

    }

    /**
     * Holder for the FeedWidget row, shared by group and data rows because both inflate
     * v_feed_item.
     */
    public static class DataViewHolder {
        private FeedWidget widget;
    }
}

/*
 * Shows one pull-to-refresh feed list inside a segment control. It loads feeds page by page from
 * TogetherWebAPI.pointskills for the argument no, and lets the user praise, unpraise or comment on
 * each feed. onCreateView fills the static category list, reads no and builds one FeedListView.
 * That view's adapter draws rows from the parallel itemType and itemData lists, which convertData
 * rebuilds from the loaded feeds rs with the PointBean banner as row 0. Network results are posted
 * onto the fragment's shared handler and checked with isAdded before any view is touched, and
 * praise results edit the FeedDetailBean in place and then only redraw. onResume reloads the first
 * page, so initView must already have added the list model, which holds because onCreateView runs
 * before onResume.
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
import com.ixtanix.together.bean.GangDetailBean;
import com.ixtanix.together.bean.PointBean;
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
import com.ixtanix.together.widget.PointTopWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.SnsPopupWindow;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class ShootingFragment extends BaseFragment {
    /**
     * Argument stored by newInstance and read in onCreateView; it is passed unchanged into every
     * page request built by getProtol.
     */
    private String no;
    /**
     * Created lazily by showPopview on first use and then shared by every feed row, so it is
     * reused with whichever feed was tapped last.
     */
    private SnsPopupWindow popGroup;
    /**
     * In-flight unpraise request; starting a new unpraise cancels the previous one so only one is
     * pending at a time.
     */
    private Protocol unPraiseProtocol;
    private Protocol praiseProtocol;
    /**
     * Used as the requested page size, as the step added to startPosition after each successful
     * page, and as the threshold that decides whether another page exists.
     */
    private final int PAGE_SIZE = 10;
    private View view;
    /**
     * Page models handed to the segment control; the code casts every entry to FeedListView and
     * addresses the only list directly as index 0.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    /**
     * Created without a Looper argument, so it posts to the thread that constructed the fragment;
     * FeedListView.onHide and onDestroy clear all of its pending callbacks, praise results
     * included.
     */
    private Handler handler = new Handler();
    /**
     * 分类
     */
    public static CategorysBean bean;

    /**
     * Banner data, replaced only by a successful reset load; convertData always puts it in row 0.
     */
    private PointBean pointBean = new PointBean();

    private String gettype = "0";

    /**
     * Selected category id, with "0" meaning all; written by refreshView and by the category popup
     * selection.
     */
    private String categoryStr = "0";

    /**
     * Row view types read by the adapter; they must stay within 0 to 4 because getViewTypeCount
     * reports 5 and ListView requires every type to be below that count.
     */
    public final int TYPE_BANNER = 0;
    public final int TYPE_CATEGORY = 1;
    public final int TYPE_GROUP = 2;
    public final int TYPE_MSG = 3;
    public final int TYPE_DATA = 4;

    @Override
    public void showFragment() {

    }

    /**
     * The value is stored in the arguments bundle rather than a field so that it is still
     * available when the framework recreates the fragment through its no-argument constructor.
     */
    public static ShootingFragment newInstance(Context context, String no) {
        ShootingFragment fragment = new ShootingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_home_dt, container, false);
        // The static categories are filled before the list is built, and no is read before
        // initView, so the list model and its later requests see both.
        getCategoryData();
        no = getArguments().getString("no");
        initView(view);
        return view;
    }


    private void initView(View view) {
        SegmentControlWidget segmentControlWidget = (SegmentControlWidget) view.findViewById(R.id.segment_control);
        // The last argument 0 becomes FeedListView.type, which makes message rows use the ffi/ffc
        // fields and is sent as feed_type when the message list opens.
        views.add(new FeedListView("八卦圈", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 0));
        segmentControlWidget.addViews(views);
        segmentControlWidget.refresh();
    }

    /**
     * 刷新评论数据
     *
     * @param feedDetailBean 帖子数据
     * @param replay         二级评论
     */
    private void refreshReplay(final FeedDetailBean feedDetailBean, final FeedDetailBean.ReplayBean replay) {
        // A user who is not logged in gets the login prompt from the hosting BaseActivity; a
        // logged-in user only gets the soft keyboard opened.
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
        } else {
            TogetherCommon.showKeyboard(getActivity());
        }

    }

    /**
     * Runs only while the static bean is null, so categories are added once per process. Their ids
     * 1, 2 and 4 are not consecutive, so position 3 in the popup maps to cs index 2 and id "4".
     */
    public void getCategoryData() {
        if (bean == null) {
            bean = new CategorysBean();
            CategoryBean categoryBean1 = new CategoryBean();
            categoryBean1.id = "1";
            categoryBean1.n = "食谱";
            bean.cs.add(categoryBean1);

            CategoryBean categoryBean2 = new CategoryBean();
            categoryBean2.id = "2";
            categoryBean2.n = "作品";
            bean.cs.add(categoryBean2);

            CategoryBean categoryBean3 = new CategoryBean();
            categoryBean3.id = "4";
            categoryBean3.n = "动态";
            bean.cs.add(categoryBean3);

        }
    }

    public void refreshView(int position) {
        // Position 0 means all; otherwise the category is cs[position - 1]. For example position 2
        // gives cs[1] and categoryStr "2".
        if (position == 0) {
            categoryStr = "0";
        } else {
            categoryStr = bean.cs.get(position - 1).id + "";
        }
        // Only redraws every list with notifyDataSetChanged; no new request is started here.
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).
                    refresh();
        }
    }


    /**
     * 显示帖子评论和点赞
     *
     * @param view
     * @param bean
     */
    private void showPopview(View view, FeedDetailBean bean) {
        // The popup is built on first use so that getActivity is available.
        if (popGroup == null) {
            initPopView();
        }
        popGroup.refreshPopupWindow(view, bean);
    }


    /**
     * //点赞和评论
     */
    private void initPopView() {
        // is_zan == 1 marks a feed already praised by this user, so the same action toggles
        // between unpraise and praise after the login check.
        popGroup = new SnsPopupWindow(getActivity());
        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
            @Override
            public void actionPraise(final FeedDetailBean detailBean) {
                if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                } else {
                    if (detailBean.is_zan == 1) {
                        unPraiseFeed(detailBean);
                    } else {
                        praiseFeed(detailBean);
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
     * 取消喜欢帖子
     *
     * @param detailBean
     */
    private void unPraiseFeed(final FeedDetailBean detailBean) {
        // Shows the blocking progress dialog, cancels any earlier unpraise, then starts a new
        // request. On success the feed is edited locally instead of being reloaded.
        TogetherCommon.showProgress(getActivity());
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.feedUnPraise(App.app, detailBean.id);
        // Result callbacks are posted to the handler before touching views. The isAdded check
        // drops results that arrive after the fragment has left its activity, and in that case the
        // progress dialog is not dismissed.
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            public void onResult(Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            TogetherCommon.dimissProgres();
                            // The current user leaves the praisers that praiseFeed added them to.
                            for (int i = 0; i < detailBean.fs.size(); i++) {
                                // The i-- after a removal re-checks the element that shifted into
                                // slot i, so every entry carrying the current user's id is
                                // removed, not just the first.
                                if (detailBean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId()))
                                    detailBean.fs.remove(i--);
                            }
                            detailBean.is_zan = 0;
                            // The count is stored as a string: "5" becomes "4". The fallback 0
                            // passed to StringUtils.toInt is what gets decremented when the value
                            // cannot be parsed.
                            detailBean.lCount = (StringUtils.toInt(detailBean.lCount, 0) - 1) + "";

                            ((FeedListView) views.get(0)).refresh();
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
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * 点赞帖子、
     *
     * @param bean
     */
    private void praiseFeed(final FeedDetailBean bean) {
        // Mirrors unPraiseFeed: cancels an earlier praise, sends the request, and on success adds
        // the current user to fs, raises lCount by one and sets is_zan to 1.
        TogetherCommon.showProgress(getActivity());
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.feedPraise(App.app, bean.id);
        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            public void onResult(Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while updating the bean or calling the activity is logged,
                        // and the list is then not redrawn for this result.
                        try {
                            if (isAdded()) {
                                TogetherCommon.dimissProgres();
                                UserSimpleBean userSimpleBean = new UserSimpleBean();
                                userSimpleBean.n = UserInfoInstance.getInstance(App.app).getN();
                                userSimpleBean.id = UserInfoInstance.getInstance(App.app).getId();

                                bean.fs.add(userSimpleBean);
                                // Example: lCount "4" becomes "5".
                                bean.lCount = (StringUtils.toInt(bean.lCount, 0) + 1) + "";

                                ((BaseActivity) getActivity()).getMissionCurrent(view.findViewById(R.id.root));

                                bean.is_zan = 1;

                                ((FeedListView) views.get(0)).refresh();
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
     * Caches the banner widget in the row's tag so a recycled banner row skips findViewById.
     */
    private static class BannerViewHolder {
        private PointTopWidget topWidget;
    }

    /**
     * Reuses the row when ListView passes a recycled view of the same type. The object must be the
     * PointBean that convertData put in row 0.
     */
    private View getBannerView(View view, Object object) {
        BannerViewHolder holder;
        if (view == null) {
            holder = new BannerViewHolder();
            view = View.inflate(App.app, R.layout.v_point_top, null);
            holder.topWidget = (PointTopWidget) view.findViewById(R.id.top_view);
            view.setTag(holder);
        } else {
            holder = (BannerViewHolder) view.getTag();
        }
        // This local shadows the field and renders exactly the bean the adapter handed over.
        PointBean pointBean = ((PointBean) object);
        holder.topWidget.refreshView(pointBean.title, pointBean.content, pointBean.cover);
        return view;
    }


    /**
     * Each resume reloads the first page through refresh1, which also replaces the banner and
     * clears earlier pages on success.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FeedListView) views.get(0)).refresh1();
    }

    /**
     * Shared by group rows and data rows because both inflate v_feed_item and bind the same
     * FeedWidget.
     */
    public static class DataViewHolder {
        private FeedWidget widget;
    }

    /**
     * One pageable list. rs holds every loaded feed, startPosition is the offset of the next page,
     * and itemType/itemData are the flattened rows the adapter reads.
     */
    public class FeedListView extends SegmentControlWidget.ViewPageModel {
        /**
         * Reset to 0 on pull-to-refresh and on reset loads, and advanced by PAGE_SIZE after each
         * successful page: 0, then 10, then 20.
         */
        public int startPosition = 0;
        public ArrayList<FeedDetailBean> rs = new ArrayList<FeedDetailBean>();

        private Protocol protocol;
        public BaseAdapter adapter;
        public NetWorkView footer;
        public PullToRefreshListView listView;
        public AutoLoadListScrollListener scrollListener;
        /**
         * Parallel to itemData: entry i in both lists describes adapter row i, so they must always
         * be cleared and filled together.
         */
        public ArrayList<Integer> itemType = new ArrayList<>();
        public ArrayList<Object> itemData = new ArrayList<>();

        public int type = 0;

        protected FeedListView(String title, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;
            // Pull-to-refresh restarts from offset 0 with a reset load, which replaces rs on
            // success.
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
                    // Counts only itemType; the footer is added through addFooterView and is not
                    // part of this count.
                    return itemType.size();
                }

                @Override
                public int getViewTypeCount() {
                    // Matches the five TYPE_ constants, so convertView recycling stays within one
                    // row type.
                    return 5;
                }

                @Override
                public int getItemViewType(int position) {
                    return itemType.get(position);
                }

                @Override
                public Object getItem(int i) {
                    return itemData.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int position, View view, ViewGroup container) {
                    Logger.d("header", "" + getItemViewType(position));
                    View v = null;
                    // Dispatches on the stored type; any value outside the five constants gets an
                    // empty TextView instead of failing.
                    switch (getItemViewType(position)) {
                        case TYPE_BANNER:
                            v = getBannerView(view, getItem(position));
                            break;
                        case TYPE_CATEGORY:
                            v = getCategoryView(view, getItem(position));
                            break;
                        case TYPE_GROUP:
                            v = getGroupView(view, getItem(position));
                            break;
                        case TYPE_MSG:
                            v = getMsgView(view, getItem(position));
                            break;
                        case TYPE_DATA:
                            v = getDataView(view, getItem(position));
                            break;
                        default:
                            v = new TextView(App.app);
                            break;
                    }
                    return v;
                }
            };

            // The footer starts in progress state and is switched by getData to hidden, ending,
            // no-data or progress.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);

            scrollListener = new AutoLoadListScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    Log.d("aaaa", "aaaaa");
                }

                @Override
                public void request() {
                    Log.d("aaaa", "aaaaa111");
                    getData(false);
                }

            };
            listView.setAutoLoadListScrollListener(scrollListener);
            // Auto-load stays off until a loaded page proves that more data exists.
            scrollListener.setFlag(false);
        }

        /**
         * Kept as a field, so the category click listener reads whichever holder was bound most
         * recently, not necessarily the one of the clicked row.
         */
        CategoryViewHolder holder = null;

        private class MsgViewHolder {
            private ImageView img;
            private TextView number;
        }

        private class CategoryViewHolder {
            private LinearLayout lay_classify;
            private ImageView img_classify;
            private TextView tv_classify;
        }

        /**
         * Binds the category bar and re-attaches its click listener on every bind, which opens the
         * category popup below it.
         */
        private View getCategoryView(View view, Object object) {

            if (view == null) {
                holder = new CategoryViewHolder();
                view = View.inflate(App.app, R.layout.v_category, null);
                holder.lay_classify = (LinearLayout) view.findViewById(R.id.home_group_lay_classify);
                holder.img_classify = (ImageView) view.findViewById(R.id.home_group_img_classify);
                holder.tv_classify = (TextView) view.findViewById(R.id.home_group_tv_classifyName);
                view.setTag(holder);
            } else {
                holder = (CategoryViewHolder) view.getTag();
            }
            holder.lay_classify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpSelect(bean, holder.lay_classify, 0, holder.tv_classify, holder.img_classify);
                    // The arrow turns down while the popup is open; the selection handler and
                    // onDismiss turn it back up.
                    holder.img_classify.setImageResource(R.mipmap.icon_show_more_down);
                }
            });
            return view;
        }

        private PopupWindow popupWindow;
        private View popView;

        /**
         * Builds a new PopupWindow on every call. List position 0 is "全部" (all) and position n
         * maps to bean.cs[n - 1], the same offset refreshView uses.
         */
        private void popUpSelect(final CategorysBean bean, View locationView, int position, final TextView tv_classify, final ImageView img_classify) {
            popView = getActivity().getLayoutInflater().inflate(R.layout.pop_listview, null);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ListView listView = (ListView) popView.findViewById(R.id.listView_pop);
            PopUpWindowAdapter adapter = new PopUpWindowAdapter(getActivity(), bean);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        tv_classify.setText("全部");
                        img_classify.setImageResource(R.mipmap.icon_show_more_up);
                        categoryStr = "0";
                    } else {
                        // Example: position 1 shows cs[0].n "食谱" and sets categoryStr to "1".
                        tv_classify.setText(bean.cs.get(position - 1).n);
                        img_classify.setImageResource(R.mipmap.icon_show_more_up);
                        categoryStr = bean.cs.get(position - 1).id + "";
                    }
                    // Only redraws the lists; the visible rows do not change until a request is
                    // made.
                    for (int i = 0; i < views.size(); i++) {
                        ((FeedListView) views.get(i)).
                                refresh();
                    }
                    popupWindow.dismiss();
                }
            });
            // A background drawable is set together with outside touch so that tapping outside the
            // popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    img_classify.setImageResource(R.mipmap.icon_show_more_up);
                }
            });
            popupWindow.showAsDropDown(locationView);
        }

        /**
         * The list's type chooses the counter pair: ffi/ffc for type 0, hfi/hfc otherwise. A click
         * opens the message list, zeroes that pair, saves the bean and rebuilds the rows.
         */
        private View getMsgView(View view, Object object) {

            MsgViewHolder holder;
            if (view == null) {
                view = View.inflate(App.app, R.layout.v_feed_new_msg, null);
                holder = new MsgViewHolder();
                holder.img = (ImageView) view.findViewById(R.id.user_photo);
                holder.number = (TextView) view.findViewById(R.id.number);
                view.setTag(holder);
            } else {
                holder = (MsgViewHolder) view.getTag();
            }
            // A failed cast is logged, and the recycled view is returned without fresh data or a
            // click listener.
            try {
                final TogetherEXBean exBean = (TogetherEXBean) object;
                if (type == 0) {
                    GlideUtil.loadImageView(getContext(), exBean.ffi, holder.img);
                    holder.number.setText(exBean.ffc + "条新消息");
                } else {

                    GlideUtil.loadImageView(getContext(), exBean.hfi, holder.img);
                    holder.number.setText(exBean.hfc + "条新消息");
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FeedMsgListActivity.class);
                        intent.putExtra("feed_type", type);
                        startActivity(intent);
                        if (type == 0) {
                            exBean.ffc = 0;
                            exBean.ffi = "";
                        } else {
                            exBean.hfc = 0;
                            exBean.hfi = "";
                        }
                        // The cleared counters are persisted through TogetherEXRepository before
                        // the rows are rebuilt.
                        TogetherEXRepository.getInstance(App.app).saveTogetherEXBean(exBean);
                        convertData();

                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return view;
        }

        /**
         * Binds a GangDetailBean through refreshGangView. Only the jump listener acts; the choice
         * and reply listeners are set to empty bodies so a recycled widget keeps no old callbacks.
         */
        private View getGroupView(View view, Object object) {
            final DataViewHolder holder;
            if (view == null) {
                holder = new DataViewHolder();
                view = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) view.findViewById(R.id.feed_widget);
                view.setTag(holder);
            } else {
                holder = (DataViewHolder) view.getTag();
            }
            try {
                final GangDetailBean detailBean = (GangDetailBean) object;
                holder.widget.refreshGangView(detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String likeorder) {
                        URLJumpHelper.jump(getActivity(), likeorder, "");
                    }
                });
                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean replayBean) {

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
            return view;
        }

        /**
         * Listeners are re-set on every bind because a recycled widget may still carry callbacks
         * captured for another feed. Each new listener captures this row's detailBean.
         */
        private View getDataView(View view, Object object) {
            final DataViewHolder holder;
            if (view == null) {
                holder = new DataViewHolder();
                view = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) view.findViewById(R.id.feed_widget);
                view.setTag(holder);
            } else {
                holder = (DataViewHolder) view.getTag();
            }
            try {
                final FeedDetailBean detailBean = (FeedDetailBean) object;
                holder.widget.refreshView(getActivity(), detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String likeorder) {
                        URLJumpHelper.jump(getActivity(), likeorder, "");
                    }
                });
                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View v, UserSimpleBean replayBean) {
                        // Opens the shared praise/comment popup anchored at the tapped view for
                        // this feed.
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
                    public void heart(View replayBean) {
                        {
                            // Applies the same login check and is_zan toggle as the popup's
                            // actionPraise.
                            if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                                ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                            } else {
                                if (detailBean.is_zan == 1) {
                                    unPraiseFeed(detailBean);
                                } else {
                                    praiseFeed(detailBean);
                                }
                            }
                        }
                    }
                });

                //评论
                holder.widget.setOnCommentListener(new FeedWidget.onCommentListener() {
                    @Override
                    public void comment(View v, String commentorder) {
                        // Opens the feed detail screen with feed_type 0, whatever this list's type
                        // is.
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed_id", detailBean.id);
                        intent.putExtra("feed_type", 0);
                        startActivity(intent);
                    }
                });

            } catch (Exception e) {
                Logger.w(e);
            }
            return view;
        }

        /**
         * Redraws the current rows only; it never fetches.
         */
        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Starts a reset load. The adapter check keeps it from running before the constructor has
         * set up the list.
         */
        public void refresh1() {
            if (adapter != null) {
                getData(true);
            }
        }


        @Override
        public void onHide(int lastPosition) {
            // Cancels the pending page request and drops every callback queued on the
            // fragment-wide handler, pending praise results included.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onShow(int i) {
            // Loads only when nothing has been loaded yet, so returning to a filled list keeps its
            // rows and scroll position.
            if (rs.isEmpty()) {
                Log.d("aaaa", "aaaaabbbb");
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
         * Cancels work and empties the rows, then shows a login prompt in the footer; rs itself
         * keeps its feeds.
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
         * Same cleanup as onLoginOut without changing the footer.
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
         * Rebuilds the rows from scratch: the banner first, then one TYPE_DATA row per feed. For
         * example, 3 feeds in rs give 4 rows, with the feeds at positions 1 to 3.
         */
        private void convertData() {
            itemData.clear();
            itemType.clear();
            itemType.add(TYPE_BANNER);
            itemData.add(pointBean);
            for (final FeedDetailBean detailBean : rs) {
                itemType.add(TYPE_DATA);
                itemData.add(detailBean);
            }
            adapter.notifyDataSetChanged();
        }

        public void getData(final boolean isReset) {
            Log.d("aaaa", "aaaaa");
            // A reset uses the full-screen progress dialog and hides the footer; a next-page load
            // shows progress in the footer instead.
            if (isReset) {
                startPosition = 0;
                footer.hide();
                TogetherCommon.showProgress(getActivity());
            } else {
                footer.showProgress();
            }
            // Pull-to-refresh and auto-load stay disabled while the request runs, which prevents
            // overlapping loads from the two gestures.
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            if (protocol != null)
                protocol.cancel();
            // current identifies this request. A callback from an older, cancelled request fails
            // the protocol == current check and is ignored.
            final Protocol current = getProtol(isReset, no);
            protocol = current;
            protocol.startTrans(new OnJsonProtocolResult(PointBean.class) {
                public void onResult(final Bean result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The check also fails after onHide or a logout has set protocol to
                            // null, so late results do not refill the rows.
                            if (isAdded() && protocol == current) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                if (isReset) {
                                    // The banner and earlier feeds are replaced only on success,
                                    // so a failed refresh keeps the old rows visible.
                                    pointBean = (PointBean) result;
                                    rs.clear();
                                }
                                startPosition += PAGE_SIZE;
                                final PointBean bean = (PointBean) result;
                                rs.addAll(bean.feeds);
                                // A short page ends the list. If the last page holds exactly 10
                                // feeds, auto-load stays on and the next request returns 0, which
                                // then shows the ending.
                                if ((bean.feeds.size()) < PAGE_SIZE) {//无下一页
                                    footer.showEnding();
                                    // The no-data text appears only when nothing at all has been
                                    // loaded, for example a first page with 0 feeds.
                                    if (rs.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_feed));
                                    }
                                } else {//有下一页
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
                            if (isAdded() && protocol == current) {
                                TogetherCommon.dimissProgres();
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                TogetherCommon.showExceptionToast(getActivity(), e, 0);
                                // Server errors show their own message in the footer; any other
                                // exception shows the generic network string.
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                // Rows are rebuilt even on failure, so the banner and any feeds
                                // already in rs stay shown.
                                convertData();
                            }
                        }
                    });
                }
            });
        }

        /**
         * The request uses the current startPosition, so callers must set it first, as getData
         * does for a reset; isReset does not change the request.
         */
        private Protocol getProtol(boolean isReset, String no) {

            return TogetherWebAPI.pointskills(App.app, startPosition, PAGE_SIZE, no);
        }
    }

}

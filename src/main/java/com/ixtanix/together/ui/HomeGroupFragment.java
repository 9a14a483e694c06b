/*
 * Shows a pager page of help feeds in a pull-to-refresh list, chosen by the isAll argument: either
 * the whole community feed with a banner and tag header, or only the logged-in user's own posts.
 * Category choices, login events and activity results all work through the shared categoryStr and
 * the FeedListView pages. A page's getData asks the server for pages of PAGE_SIZE feeds, and
 * convertData flattens them into parallel row-type and row-data lists for one BaseAdapter. Praise,
 * unpraise and reply requests run through Protocol objects whose callbacks post back on the
 * fragment's handler, change the FeedDetailBean in place and redraw every page. The reply box and
 * category picker belong to HomeActivity, so this fragment expects to be hosted by it.
 */
package com.ixtanix.together.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.PopUpWindowAdapter;
import com.ixtanix.together.bean.BiaoQianBean;
import com.ixtanix.together.bean.CategorysBean;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.FeedsBean;
import com.ixtanix.together.bean.RecipeHomeBean;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.CategorysRepository;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.eventbus.LoginInEvent;
import com.ixtanix.together.util.eventbus.LoginOutEvent;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.FeedHelpWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.SnsPopupWindow;
import com.ixtanix.together.widget.UploadReplayWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeGroupFragment extends BaseFragment {
    /**
     * Created lazily by initPopView on the first showPopview call; the list's scroll listener
     * hides it whenever it is showing.
     */
    private SnsPopupWindow popGroup;
    private UploadReplayWidget replayWidget;
    /**
     * Kept so refreshReplay can set this fragment's upload handler on the shared reply box again
     * after something else has replaced it.
     */
    private UploadReplayWidget.onUploadListener uploadListener;
    /**
     * One in-flight request of each kind: starting a new one cancels the previous one of the same
     * kind, and onDestroy cancels all three.
     */
    private Protocol unPraiseProtocol, praiseProtocol, replayProtocol;
    private SegmentControlWidget segmentControlWidget;
    /**
     * Static, so it is shared by every instance. It is set to the feed whose detail screen is
     * opened with request code 10008, and onActivityResult reads it back to apply the returned
     * changes or remove that feed.
     */
    private static FeedDetailBean tempdetailBean;

    /**
     * Pages handed to the SegmentControlWidget. Every entry is cast to FeedListView, and initUI
     * adds exactly one.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();
    private Protocol protocol;
    /**
     * Number of feeds asked for per page; a reply with fewer than this is taken as the last page.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Handler built on the thread that creates the fragment; all network callbacks post through
     * it. A FeedListView's onHide, onLoginOut or onDestroy clears all of its pending posts,
     * including praise and reply ones.
     */
    private Handler handler = new Handler();
    /**
     * Static category list shared across instances, filled from CategorysRepository or the
     * network. The picker, refreshView and popUpSelect read it with index 0 reserved for all
     * categories, so picker position n maps to cs entry n - 1.
     */
    public static CategorysBean bean;
    private TextView tv_select;
    /**
     * Header of banners and tags from the latest response fetched at offset 0; convertData shows
     * it only when isAll is true.
     */
    private RecipeHomeBean.HeaderBean hearBean;
    /**
     * Category id sent with each feed request; "0" stands for all categories.
     */
    private String categoryStr = "0";
    /**
     * True shows the whole help feed with header and category filter; false shows only the current
     * user's feeds. onCreateView reads it from the arguments.
     */
    private boolean isAll = true;
    /**
     * Set to the most recent instance created by newInstance.
     */
    private static HomeGroupFragment home_help;


    private final String TAG = HomeGroupFragment.class.getSimpleName();

    /**
     * Row types used by the adapter's switch; getViewTypeCount returns 5 to cover the values 0
     * through 4.
     */
    public final int TYPE_MSG = 0;
    public final int TYPE_CATEGORY = 1;
    public final int TYPE_BANNER = 2;
    public final int TYPE_TAGS = 3;
    public final int TYPE_DATA = 4;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; while registered, the two onEventMainThread methods
        // receive login and logout events.
        EventBus.getDefault().register(this);
    }

    /**
     * Stores isAll in the arguments Bundle, which the system keeps when it re-creates the
     * fragment; onCreateView reads it back.
     */
    public static HomeGroupFragment newInstance(boolean isAll) {
        home_help = new HomeGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAll", isAll);
        home_help.setArguments(bundle);
        return home_help;
    }

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_home_group, null);
        // isAll is read before initUI builds the page, because that page's requests, header rows
        // and error toasts depend on it.
        isAll = getArguments().getBoolean("isAll");
        getCategoryData();
        initUI(rootView);
        return rootView;
    }

    /**
     * On login the first page is reloaded from offset 0 with the current category. Nothing happens
     * when the hosting activity's isDestroy is set, and any exception, such as a null activity, is
     * only logged.
     */
    @Subscribe
    public void onEventMainThread(LoginInEvent event) {
        try {
            if (!((BaseActivity) getActivity()).isDestroy) {
                ((FeedListView) views.get(0)).getData(true, categoryStr);
            }
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    /**
     * On logout only the own-feeds mode (isAll false) clears its rows and shows a login prompt in
     * the footer; the whole feed is left as it is.
     */
    @Subscribe
    public void onEventMainThread(LoginOutEvent event) {
        try {
            if (!isAll && !((BaseActivity) getActivity()).isDestroy) {
                ((FeedListView) views.get(0)).onLoginOut();
            }
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the launch intent carries extra "intent" equal to 1, the filter is reset to all
        // categories and the page reloads. The activity's intent is then replaced with one
        // carrying -1, so later resumes do not repeat the reset.
        if (getActivity().getIntent().getIntExtra("intent", -1) == 1) {
            refreshView(0);
            getActivity().setIntent(new Intent().putExtra("intent", -1));
        }
    }

    /**
     * Uses the stored categories, and only asks the server when nothing is stored or the stored
     * list has fewer than two entries.
     */
    public void getCategoryData() {
        bean = CategorysRepository.getInstance(App.app).getCategorys();
        if (bean == null || bean.cs.size() < 2) {
            getDataFromNet("0");
        }
    }

    private void getDataFromNet(String nv) {
        // Cancels a category request still in flight, so only the latest request is kept to write
        // bean.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getCtegoryAll(App.app, nv);
        protocol.startTrans(new OnJsonProtocolResult(CategorysBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CategorysBean bean = (CategorysBean) o;
                        // An empty reply leaves the current bean and the store untouched; network
                        // errors are ignored in the same way.
                        if (!bean.cs.isEmpty()) {
                            HomeGroupFragment.bean = bean;
                            CategorysRepository.getInstance(App.app).saveCategrorys(bean);
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Wires up the category button, the tab widget and the shared reply box; called once from
     * onCreateView.
     */
    private void initUI(View rootView) {
        tv_select = (TextView) rootView.findViewById(R.id.img_show_pop);
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker needs a login; without one, the activity's login prompt is shown
                // instead.
                if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                    // With no categories yet, a fetch is started and this tap does nothing else,
                    // so a later tap opens the picker.
                    if (bean == null) {
                        getCategoryData();
                        return;
                    }
                    HomeActivity.typeWidget.show();
                    HomeActivity.typeWidget.refreshView(bean.cs);
                    HomeActivity.typeWidget.setListener(new OnClickInterface() {
                        @Override
                        public void result(Object object) {
                            // Position 0 means all categories and position n maps to bean.cs entry
                            // n - 1. For example, picking position 2 shows the name of
                            // bean.cs.get(1), and refreshView then loads with its id.
                            int position = (int) object;
                            refreshView(position);
                            if (position == 0) {
                                tv_select.setText("全部");
                            } else {
                                tv_select.setText(bean.cs.get(position - 1).n);
                            }
                        }
                    });
                } else {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                }
            }
        });
        segmentControlWidget = (SegmentControlWidget) rootView.findViewById(R.id.segment_control);
        // The only page, type 1: the help list, built on a pull-to-refresh list view.
        views.add(new FeedListView("求助圈", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 1));
        segmentControlWidget.addViews(views);
        segmentControlWidget.refresh();
        segmentControlWidget.setOnTabClickListener(new SegmentControlWidget.onTabClickListener() {
            @Override
            public boolean onTabClick(int postion) {
                // Tab 1 needs a login: without one, the prompt is shown and true is returned to
                // the widget. Every other case returns false.
                if (postion == 1 && !UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                    return true;
                } else {
                    return false;
                }

            }
        });
        // The reply box belongs to HomeActivity, so the host activity must be a HomeActivity or
        // this cast fails.
        replayWidget = ((HomeActivity) getActivity()).uploadReplay;
        // The listener is stored in uploadListener as well as set, so refreshReplay can set it
        // again later.
        replayWidget.setOnUploadListener(uploadListener = new UploadReplayWidget.onUploadListener() {
            @Override
            public void upload(FeedDetailBean detailBean, UserSimpleBean userSimpleBean, String replay) {
                TogetherCommon.hideKeyboard(getActivity(), (EditText) replayWidget.findViewById(R.id.content));
                replayWidget.setVisibility(View.GONE);
                replay(detailBean, userSimpleBean, replay);
            }
        });
    }

    /**
     * Sends a reply to feedDetailBean, addressed to userSimpleBean when a person is the target. On
     * success the reply is appended to the local bean instead of reloading the list.
     */
    private void replay(final FeedDetailBean feedDetailBean, UserSimpleBean userSimpleBean, String replay) {
        TogetherCommon.showProgress(getActivity());
        if (replayProtocol != null) {
            replayProtocol.cancel();
            replayProtocol = null;
        }
        // An empty id addresses the reply to the feed itself, which is the case when the box was
        // opened with no target user.
        String id = "";
        if (userSimpleBean != null) {
            id = userSimpleBean.id;
        }
        replayProtocol = TogetherWebAPI.feedReplayMsg(App.app, feedDetailBean.id, id, replay);

        replayProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDetached()) {
                                TogetherCommon.dimissProgres();
                                // The new reply object is taken from the box before replaySuccess
                                // is called; then each page redraws from its existing rows.
                                feedDetailBean.r.add(replayWidget.getReplay());
                                replayWidget.replaySuccess();
                                for (int i = 0; i < views.size(); i++) {
                                    ((FeedListView) views.get(i)).refresh();
                                }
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
                        // isDetached skips the work once the fragment has left its activity;
                        // otherwise the progress dialog is closed and the error is shown as a
                        // toast.
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Position 0 selects all categories, with "0". Position n selects entry n - 1 of the list the
     * popup showed: bean.cs, or the stored categories when bean has none. Each list is then
     * reloaded from offset 0 with the new category.
     */
    public void refreshView(int position) {
        if (position == 0) {
            categoryStr = "0";
        } else {
            categoryStr = (bean == null || bean.cs.size() < 1 ? CategorysRepository.getInstance(App.app).getCategorys().cs : bean.cs).get(position - 1).id + "";
        }
        // Every page reloads from offset 0 through refreshData, which skips any page whose adapter
        // is not yet built.
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).refreshData();
        }
    }


    /**
     * Opens the shared reply box for detailBean, aimed at the given reply bean, or at the feed
     * itself when bean is null. Without a login, only the login prompt appears.
     */
    private void refreshReplay(FeedDetailBean detailBean, FeedDetailBean.ReplayBean bean) {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
        } else {
            // The box is HomeActivity's, shared by both pages: the reply goes to the page it was opened from.
            replayWidget.setOnUploadListener(uploadListener);
            replayWidget.refreshView(bean);
            replayWidget.setFeedDetail(detailBean);
            replayWidget.setVisibility(View.VISIBLE);
            replayWidget.findViewById(R.id.content).requestFocus();
            TogetherCommon.showKeyboard(getActivity());
        }
    }

    /**
     * Runs on a background thread started by setUserVisibleHint. After 100 ms it asks the tab
     * widget to redraw through postInvalidate, which the View class allows from threads other than
     * the main one.
     */
    class GameThread implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(100);
                if (segmentControlWidget != null) {
                    segmentControlWidget.postInvalidate();
                }
            } catch (InterruptedException e) {
                // Sets the interrupt flag again, because Thread.sleep clears it when it throws.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * One page of the pager: a pull-to-refresh list, its paging state and the rows built from rs.
     * startPosition is the offset for the next request, and rs holds the loaded feeds. itemType
     * and itemData are parallel lists, matched index by index, and convertData rebuilds them
     * together.
     */
    public class FeedListView extends SegmentControlWidget.ViewPageModel {
        public int startPosition = 0;
        public PullToRefreshListView listView;
        public BaseAdapter adapter;
        public ArrayList<FeedDetailBean> rs = new ArrayList<>();
        public ArrayList<Integer> itemType = new ArrayList<>();
        public ArrayList<Object> itemData = new ArrayList<>();
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;
        /**
         * Chooses which new-message counters getMsgView shows, and is passed as feed_type when the
         * message list opens.
         */
        public int type;
        private PopupWindow popupWindow;
        private View popView;
        /**
         * Drives the banner auto-advance; it is created together with the first banner row.
         */
        private Handler handler1;
        /**
         * This page's feed request; getData cancels the previous one, so only the newest is kept.
         */
        private Protocol protocol;

        protected FeedListView(String tag, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;         /*自定义的pulltorefresh的listview*/
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh always starts over from the first page.
                    startPosition = 0;
                    getData(true, categoryStr);
                }
            });
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    // The row count comes from itemType alone, so itemType and itemData must
                    // always be the same length.
                    return itemType.size();
                }

                @Override
                public int getItemViewType(int position) {
                    return itemType.get(position);
                }

                @Override
                public int getViewTypeCount() {
                    // Must be greater than every value getItemViewType returns; the TYPE constants
                    // run from 0 to 4.
                    return 5;
                }

                @Override
                public Object getItem(int position) {
                    return itemData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view;
                    // Each case matches a TYPE constant: 0 message, 1 top buttons, 2 banner, 3
                    // tags, 4 feed. Any other value yields an empty TextView.
                    switch (getItemViewType(position)) {
                        case 0:
                            view = getMsgView(convertView, getItem(position));
                            break;
                        case 1:
                            view = getTopView(convertView, getItem(position));
                            break;
                        case 2:
                            view = getBannerView(convertView, getItem(position));
                            break;
                        case 3:
                            view = getTagesView(convertView, getItem(position));
                            break;
                        case 4:
                            view = getDataView(convertView, getItem(position));
                            break;
                        default:
                            view = new TextView(App.app);
                            break;
                    }
                    return view;//显示View
                }
            };

            // The footer shows loading, end or no-data states. It is added before setAdapter and
            // starts in the loading state.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);

            // Any change of scroll state hides the keyboard, the praise/comment popup and the
            // reply box. Reaching the end calls request, which loads the next page with the
            // current category.
            scrollListener = new AutoLoadListScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    super.onScrollStateChanged(view, scrollState);
                    TogetherCommon.hideKeyboard(getActivity(), (EditText) replayWidget.findViewById(R.id.content));
                    if (popGroup != null && popGroup.isShowing()) {
                        popGroup.hidePopupWindow();
                    }
                    replayWidget.setVisibility(View.GONE);
                }

                @Override
                public void request() {
                    getData(false, categoryStr);
                }
            };

            listView.setAutoLoadListScrollListener(scrollListener);
            // Auto-load stays off until a full page arrives and getData turns it on.
            scrollListener.setFlag(false);
        }

        /**
         * Per-row banner state. views are the pager's pages in order, imageViewRecyclePool holds
         * spare ImageViews, and currentPosition is the page the auto-advance shows next.
         */
        private class BannerViewHolder {
            private ViewPager viewPager;
            private LinearLayout containerView;
            private ArrayList<ImageView> views = new ArrayList<>();
            private ArrayList<ImageView> imageViewRecyclePool = new ArrayList<>();
            private int currentPosition = 0;
        }

        // 动画的轮播图
        private View getBannerView(View convertView, final Object item) {
            // The pager, indicator listener and six-second auto-advance are set up only when a row
            // view is first created. Every bind then syncs the ImageViews and indicator dots to
            // the banner list in item.
            final BannerViewHolder holder;
            if (convertView == null) {
                holder = new BannerViewHolder();
                convertView = View.inflate(App.app, R.layout.v_home_header, null);
                int width = Device.getInstance(App.app).getDeviceWidth();
                double height = new BigDecimal(width / 750).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
                Logger.d("height", width + "--" + height + "");
                // The height scales 206 units of a 750-wide layout to the screen width. A width of
                // 1080 gives 1080 / 750 = 1.44, times 206 = 296.64, which the cast cuts to 296
                // pixels.
                int viewHeight = (int) (new BigDecimal(width / (float) 750).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() * 206);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, viewHeight);
                convertView.setLayoutParams(lp);
                holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
                holder.containerView = (LinearLayout) convertView.findViewById(R.id.navigation_container);

                // Both names refer to the same holder, which the pager adapter and the listeners
                // capture.
                final BannerViewHolder capturedHolder = holder;
                final BannerViewHolder pagerHolder = holder;
                holder.viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getItemPosition(Object object) {
                        // POSITION_NONE makes the pager drop and re-create every page on
                        // notifyDataSetChanged, so a changed banner list is redrawn in full.
                        return POSITION_NONE;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, final int position) {
                        int tag = position < 0 ? 0 : position;
                        int position1 = tag > capturedHolder.views.size() ? capturedHolder.views.size() : tag;
                        final ImageView imageView = capturedHolder.views.get(position1);
                        try {
                            // Each ImageView carries its Banner under R.id.data_id, set during
                            // binding. The image is loaded from iu and a tap jumps to ju; failures
                            // are only logged.
                            final RecipeHomeBean.Banner banner = (RecipeHomeBean.Banner) imageView.getTag(R.id.data_id);
                            Logger.d("hearder", banner.iu);
                            GlideUtil.loadImageView(getActivity(), banner.iu, imageView, false);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    URLJumpHelper.jump(getActivity(), banner.ju, "");
                                }
                            });
                        } catch (Exception e) {
                            Logger.w(e);
                        }

                        // While currentPosition is 0, the first indicator dot is marked focused,
                        // which covers the first display before any page change.
                        if (pagerHolder.currentPosition == 0) {
                            View view = capturedHolder.containerView.getChildAt(0);
                            ImageView navigationImageView = (ImageView) view.findViewById(R.id.navigation_item_image);
                            navigationImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                        }

                        container.addView(imageView);
                        return imageView;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        try {
                            container.removeView((View) object);
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }

                    @Override
                    public int getCount() {
                        // The page count follows holder.views, which binding keeps the same length
                        // as the banner list.
                        return capturedHolder.views.size(); // 轮播图的数量
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }
                });

                holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        try {
                            // Only the selected page's dot is marked focused and the rest normal.
                            // Storing position in currentPosition makes the next auto-advance tick
                            // show this page again and then move on from it.
                            pagerHolder.currentPosition = position;
                            for (int i = 0; i < capturedHolder.containerView.getChildCount(); i++) {
                                if (i == position) {
                                    View view = capturedHolder.containerView.getChildAt(i);
                                    ImageView navigationImageView = (ImageView) view.findViewById(R.id.navigation_item_image);
                                    navigationImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                                } else {
                                    View view = capturedHolder.containerView.getChildAt(i);
                                    ImageView navigationImageView = (ImageView) view.findViewById(R.id.navigation_item_image);
                                    navigationImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_normal));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
                try {
                    // Message 1 shows page currentPosition, advances it, wraps it to 0 at the end
                    // and reschedules itself after 6000 ms while isDestroy is false. With three
                    // banners the pages go 0, 1, 2, 0; the first tick is sent at once and shows
                    // page 0.
                    handler1 = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1:
                                    if (!isDestroy) {
                                        pagerHolder.viewPager.setCurrentItem(pagerHolder.currentPosition);
                                        pagerHolder.currentPosition++;
                                        if (pagerHolder.currentPosition == pagerHolder.views.size()) {
                                            pagerHolder.currentPosition = 0;
                                        }
                                        handler1.sendEmptyMessageDelayed(1, 6000);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    handler1.sendEmptyMessage(1);
                } catch (Exception e) {
                }
                convertView.setTag(holder);
            } else {
                holder = (BannerViewHolder) convertView.getTag();
            }

            try {
                // item is the banner list that convertData stored for a TYPE_BANNER row.
                ArrayList<RecipeHomeBean.Banner> tb = (ArrayList<RecipeHomeBean.Banner>) item;
                //移除多余view
                int size = holder.views.size() - tb.size();
                // Surplus ImageViews move from the front of views into the pool: with 5 views and
                // 3 banners, 2 move and 3 remain.
                for (int i = 0; i < size; i++) {
                    holder.imageViewRecyclePool.add(holder.views.remove(0));
                }

                //设置图片
                for (int i = 0; i < tb.size(); i++) {
                    ImageView imageView;
                    // Each banner index first reuses the ImageView already at that index, then one
                    // from the pool, and only then creates a new center-cropped one.
                    if (i < holder.views.size()) {//复用旧的view
                        imageView = holder.views.get(i);
                    } else if (!holder.imageViewRecyclePool.isEmpty()) {
                        imageView = holder.imageViewRecyclePool.remove(0);//复用的view来源于imageViewRecyclePool
                        holder.views.add(imageView);
                    } else {//生成新的view
                        imageView = new ImageView(App.app);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.views.add(imageView);
                    }

                    imageView.setTag(R.id.data_id, tb.get(i));

                }

                //复用导航
                for (int i = 0; i < tb.size(); i++) {
                    // Indicator dots are reused and made visible for each banner; new dots are
                    // inflated only past the existing count.
                    if (i < holder.containerView.getChildCount()) {
                        holder.containerView.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
                        holder.containerView.addView(indicatoreView);
                    }
                }
            /*在循环中,取多余的导航条图片消失*/
                for (int i = holder.containerView.getChildCount(); i > tb.size(); i--) {
                    holder.containerView.getChildAt(i - 1).setVisibility(View.GONE);
                }

                holder.viewPager.getAdapter().notifyDataSetChanged();//对pageradapter中指定的数据更新，确保在生成的View或销毁的View能够更新

            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        //求助的几个按钮
        private View getTopView(View convertView, Object item) {
            // Ignores convertView and item and inflates a fresh row each time. One button opens a
            // tips page through URLJumpHelper, and the other starts TogetherLittleTools.
            View view = View.inflate(App.app, R.layout.w_help_top, null);
            view.findViewById(R.id.img_askans).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    URLJumpHelper.jump(getActivity(), "http://m.bakingapp.example/appinfo/tips", "");
                }
            });
            view.findViewById(R.id.img_gComputer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(App.app, TogetherLittleTools.class));
                }
            });
            return view;
        }

        //推荐的标签数据
        private class TagesViewHolder extends RecyclerView.ViewHolder {
            private TextView content;

            public TagesViewHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * Tag row holder. The tag list is copied here, so the horizontal adapter reads from the
         * holder and not from item.
         */
        private class TagesListViewHolder {
            private TextView title;
            private RecyclerView tagesRecycleView;
            private ArrayList<BiaoQianBean> biaoQianBeen = new ArrayList<>();
        }


        private View getTagesView(View convertView, Object item) {
            // 推荐的view ；
            final TagesListViewHolder listHolder;


            if (convertView == null) {
                listHolder = new TagesListViewHolder();
                convertView = View.inflate(App.app, R.layout.v_home_help_tags, null);
                listHolder.title = (TextView) convertView.findViewById(R.id.title);
                listHolder.tagesRecycleView = (RecyclerView) convertView.findViewById(R.id.recycleview);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//在推荐的recycle view加上横向的列表显示；
                listHolder.tagesRecycleView.setLayoutManager(linearLayoutManager);
                convertView.setTag(listHolder);
            } else {
                listHolder = (TagesListViewHolder) convertView.getTag();
            }

            // The list is refilled in place and a new adapter is set on each bind, so the row
            // shows only the current item's tags.
            listHolder.biaoQianBeen.clear();
            listHolder.biaoQianBeen.addAll((ArrayList<BiaoQianBean>) item);
            listHolder.tagesRecycleView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = View.inflate(App.app, R.layout.v_home_help_tage, null);// 每一个标签数据项；
                    TagesViewHolder holder = new TagesViewHolder(view);
                    holder.content = (TextView) view.findViewById(R.id.tag_name);
                    return holder;
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    try {
                        final BiaoQianBean biaoQianBean = listHolder.biaoQianBeen.get(position);// 找到对应的项
                        TagesViewHolder holder1 = (TagesViewHolder) holder;
                        // The tag text is shown with '#' on both sides, and a tap jumps to the
                        // tag's url.
                        holder1.content.setText("#" + biaoQianBean.t + "#");// 显示结果
                        holder1.content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {// 点击推荐的某个标签的监听；
                                URLJumpHelper.jump(App.app, biaoQianBean.url, "");
                            }
                        });
                    } catch (Exception e) {
                    }
                }

                @Override
                public int getItemCount() {
                    return listHolder.biaoQianBeen.size();
                }
            });
            return convertView;
        }

        private class CategoryViewHolder {
            private LinearLayout lay_classify;
            private ImageView img_classify;
            private TextView tv_classify;
        }

        /**
         * Shared by getCategoryView and the click listener it sets.
         */
        CategoryViewHolder holder = null;

        /**
         * Binds a category row; a tap on it opens popUpSelect anchored to the row and turns the
         * arrow down.
         */
        private View getCategoryView(View convertView, Object item) {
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

            holder.lay_classify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpSelect(bean, holder.lay_classify, 0, holder.tv_classify, holder.img_classify);
                    holder.img_classify.setImageResource(R.mipmap.icon_show_more_down);
                }
            });
            return convertView;
        }

        /**
         * Shows a drop-down list of bean's categories under locationView. Position 0 sets
         * categoryStr to "0" and position n sets it to the id of bean.cs entry n - 1; then every
         * page redraws and the popup closes.
         */
        private void popUpSelect(final CategorysBean bean, View locationView, final int type, final TextView tv_classify, final ImageView img_classify) {
            popView = getActivity().getLayoutInflater().inflate(R.layout.pop_listview, null);
            popupWindow = new PopupWindow(popView, -1, -2, true);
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
                        tv_classify.setText(bean.cs.get(position - 1).n);
                        img_classify.setImageResource(R.mipmap.icon_show_more_up);
                        categoryStr = bean.cs.get(position - 1).id + "";
                    }
                    for (int i = 0; i < views.size(); i++) {
                        ((FeedListView) views.get(i)).refresh();
                    }
                    popupWindow.dismiss();
                }

            });
            // Setting a background together with setOutsideTouchable lets a touch outside close
            // the popup; closing it turns the arrow back up.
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

        private class MsgViewHolder {
            private TextView number;
            private ImageView img;
        }

        /**
         * Shows the new-message count and image for this page's type: type 0 uses the ffc/ffi
         * fields, and any other type uses hfc/hfi.
         */
        private View getMsgView(View convertView, Object item) {
            final MsgViewHolder holder;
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
                final TogetherEXBean exBean = (TogetherEXBean) item;
                if (type == 0) {
                    GlideUtil.loadImageView(getContext(), exBean.ffi, holder.img);
                    holder.number.setText(exBean.ffc + "条新消息");
                } else {
                    GlideUtil.loadImageView(getContext(), exBean.hfi, holder.img);
                    holder.number.setText(exBean.hfc + "条新消息");
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FeedMsgListActivity.class);
                        intent.putExtra("feed_type", type);

                        startActivity(intent);
                        // After the message list opens, the matching counter and image are
                        // cleared, stored through TogetherEXRepository, and the rows rebuilt.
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
         * Binds a feed to its FeedHelpWidget and sets new listeners on every bind, so a recycled
         * row always acts on the feed it now shows.
         */
        private View getDataView(View convertView, Object item) {
            // 求助中的数据；
            // 继而调用
            // FeedHelpWidget.refreshView
            final DataViewHolder holder;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_help_item, null);// 求助的就一个list ； 因此只使用一个布局即可；
                holder.widget = (FeedHelpWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
            } else {
                holder = (DataViewHolder) convertView.getTag();
            }
            try {
                final FeedDetailBean detailBean = (FeedDetailBean) item;
                holder.widget.refreshView(detailBean);
                holder.widget.setOnChoiceListener(new FeedHelpWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean userSimpleBean) {
                        // Opens the shared praise/comment popup at the tapped view for this feed.
                        showPopview(view, detailBean);
                    }
                });
                holder.widget.setOnReplayListener(new FeedHelpWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean replayBean) {
                        refreshReplay(detailBean, replayBean);
                    }
                });
                holder.widget.setOnJumpListener(new FeedHelpWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String url) {
                        URLJumpHelper.jump(getActivity(), url, "");
                    }
                });
                holder.widget.setOnHeartListener(new FeedHelpWidget.onHeartListener() {
                    @Override
                    public void heart(View view) {
                        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                        } else {
                            // is_zan equal to 1 means this user has already praised the feed, so
                            // the tap unpraises it; any other value praises it.
                            if (detailBean.is_zan == 1) {
                                unPraiseFeed(detailBean);
                            } else {
                                praiseFeed(detailBean);
                            }
                        }
                    }
                });
                holder.widget.setOnCommentListener(new FeedHelpWidget.onCommentListener() {
                    @Override
                    public void comment(View view, String id) {
                        Intent intent = new Intent(getActivity(), FeedHelpDetailActivity.class);
                        intent.putExtra("feed_id", id);
                        intent.putExtra("feed_type", 1);
                        // The feed is kept in the static tempdetailBean so that onActivityResult
                        // for request 10008 can update or remove this same object.
                        tempdetailBean = detailBean;
                        startActivityForResult(intent, 10008);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;

        }

        /**
         * Redraws the rows from the current lists without a network call.
         */
        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Reloads from offset 0 with the current category; does nothing until the adapter exists.
         */
        public void refreshData() {
            if (adapter != null) {
                getData(true, categoryStr);
            }
        }

        @Override
        protected void onRepeatClick() {
        }

        @Override
        public void onHide(int lastPosition) {
            // Leaving the page cancels its request and clears every pending post on the fragment's
            // shared handler.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);

        }

        @Override
        public void onShow(int position) {
            // Hides the reply box, and loads a page only when nothing has been loaded yet.
            replayWidget.setVisibility(View.GONE);
            if (rs.isEmpty()) {
                getData(false, categoryStr);
            }

        }

        @Override
        protected void onInstantiateItem() {

        }

        /**
         * Cancels loading, clears all rows and shows a login prompt in the footer; rs is left as
         * it is.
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
         * Called by the fragment's onDestroy for each page.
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
         * Rebuilds both row lists from scratch. With isAll, a header and 3 feeds, the rows are
         * banner, tags and three feed rows, 5 in all; without isAll or a header, there are only
         * feed rows.
         */
        private void convertData() {
            itemData.clear();
            itemType.clear();
            if (isAll && hearBean != null) {
                itemType.add(TYPE_BANNER);
                itemData.add(hearBean.tb);
                itemType.add(TYPE_TAGS);
                itemData.add(hearBean.bq);
            }

            for (FeedDetailBean bean : rs) {
                itemType.add(TYPE_DATA);
                itemData.add(bean);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Loads one page. isReset starts over at offset 0 and hides the footer; otherwise the
         * footer shows progress and the request continues from startPosition. Pull-to-refresh and
         * auto-load stay off until the reply arrives.
         */
        public void getData(final boolean isReset, String category) {
            if (isReset) {
                footer.hide();
                startPosition = 0;
            } else {
                footer.showProgress();
            }

            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            // Cancels this page's previous request, so only the newest one is kept.
            if (protocol != null) {
                protocol.cancel();
            }
            protocol = getProtol(isReset, category);
            protocol.startTrans(new OnJsonProtocolResult(FeedsBean.class) {
                @Override
                public void onResult(final Bean o) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached()) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);

                                FeedsBean feedsBean = (FeedsBean) o;
                                // rs is cleared only when the reply arrives, so the old rows stay
                                // on screen during a reload.
                                if (isReset) {
                                    rs.clear();
                                }
                                // Only a reply for offset 0 replaces the header.
                                if (startPosition == 0) {
                                    //缓存
                                    hearBean = null;
                                    hearBean = feedsBean.header;

                                }
                                // The offset grows by PAGE_SIZE, not by the count received. For
                                // example, 10 feeds move it from 0 to 10, and a following reply of
                                // 4 moves it to 20 and ends paging.
                                startPosition += PAGE_SIZE;
                                rs.addAll(feedsBean.feeds);//接收的数据
                                // A short page shows the end state, or the no-feed message when
                                // nothing is loaded at all. A full page shows progress and turns
                                // auto-load back on.
                                if (feedsBean.feeds.size() < PAGE_SIZE) {
                                    footer.showEnding();
                                    if (rs.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_helpfeed));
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
                            if (!isDetached()) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // Only the all-feeds mode shows a toast. Both modes put a message
                                // in the footer: the server's text for a WebAPIException, and the
                                // IOExceptionPoint string otherwise.
                                if (isAll) {
                                    TogetherCommon.showExceptionToast(getActivity(), e, 0);
                                }
                                if (e instanceof WebAPIException) {
                                    footer.showNoData(e.getMessage());
                                } else {
                                    footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                                }
                                // The rows are rebuilt, so feeds loaded before the failure stay
                                // listed.
                                convertData();
                            }
                        }
                    });
                }
            });
        }

        /**
         * All-feeds mode sends the id of the last loaded feed as a cursor ("0" on reset or when
         * empty), plus the category, offset and page size. Own-feeds mode sends the user id,
         * offset and page size, with no category.
         */
        private Protocol getProtol(boolean isReset, String category) {//求助的item访问网络的位置；
            return isAll ? TogetherWebAPI.getHelpFeed(App.app, rs.isEmpty() || isReset ? "0" : rs.get(rs.size() - 1).id, category, startPosition, PAGE_SIZE) :
                    TogetherWebAPI.getMyHelpFeed(App.app, UserInfoInstance.getInstance(App.app).getId(), startPosition, PAGE_SIZE);
        }
    }

    /**
     * Holds the row's FeedHelpWidget; getDataView stores it as the view tag.
     */
    public static class DataViewHolder {
        private FeedHelpWidget widget;
    }

    /**
     * Creates the praise/comment popup once. Praise needs a login and toggles on is_zan; comment
     * opens the reply box aimed at the feed itself.
     */
    private void initPopView() {
        popGroup = new SnsPopupWindow(getActivity());
        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
            @Override
            public void actionPraise(final FeedDetailBean bean) {
                if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                    return;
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
     * Builds the popup on first use, then shows it at loactionView for detailBean.
     */
    private void showPopview(View loactionView, final FeedDetailBean detailBean) {
        if (popGroup == null) {
            initPopView();
        }
        popGroup.refreshPopupWindow(loactionView, detailBean);
    }

    /**
     * Cancels any previous unpraise and asks the server to remove the praise. On success it
     * removes the user from the feed's praise list, sets is_zan to 0 and redraws every page.
     */
    private void unPraiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.helpUnPraise(App.app, bean.id);

        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            // Every entry with the current user's id is removed, and i-- keeps the
                            // next entry from being skipped after a removal. With fs [A, me, me,
                            // B], both entries at index 1 are removed in turn, leaving [A, B].
                            for (int i = 0; i < bean.fs.size(); i++) {
                                if (bean.fs.get(i).id.equals(UserInfoInstance.getInstance(App.app).getId())) {
                                    bean.fs.remove(i);
                                    i--;
                                }
                            }
                            bean.is_zan = 0;
                            for (int i = 0; i < views.size(); i++) {
                                ((FeedListView) views.get(i)).refresh();
                            }

                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Counterpart of unPraiseFeed with its own Protocol field, so a praise and an unpraise in
     * flight do not cancel each other.
     */
    private void praiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.helpPraise(App.app, bean.id);

        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(final Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isDetached()) {
                                TogetherCommon.dimissProgres();
                                // The local praise entry is built from the logged-in user's name
                                // and id, matching the id that unPraiseFeed removes by.
                                UserSimpleBean userSimpleBean = new UserSimpleBean();
                                userSimpleBean.n = UserInfoInstance.getInstance(App.app).getN();
                                userSimpleBean.id = UserInfoInstance.getInstance(App.app).getId();
                                bean.fs.add(userSimpleBean);
                                bean.is_zan = 1;
                            /*刷新数据*/
                                for (int i = 0; i < views.size(); i++) {
                                    ((FeedListView) views.get(i)).refresh();
                                }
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
                        if (!isDetached()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, 0);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showFragment() {

    }

    /**
     * Index 0 opens the upload screen with feed_type 0, and index 1 with feed_type 1.
     */
    public void showChoseDialog() {
        final String[] menuItem = new String[]{"发布到八卦圈", "发布到求助圈"};
        new AlertDialog.Builder(getActivity()).setTitle("").setItems(menuItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    jumpToUploadFeed(0);//八卦圈
                } else if (which == 1) {
                    jumpToUploadFeed(1);//求助圈
                }
            }
        }).show();
    }

    /**
     * feed_type is passed unchanged to UploadFeedActivity.
     */
    public void jumpToUploadFeed(int ivPughHelp) {
        Intent intent = new Intent(App.app, UploadFeedActivity.class);
        intent.putExtra("feed_type", ivPughHelp);
        startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the three action requests, destroys each page, drops the page list, clears
        // pending posts and unregisters from EventBus; any exception is logged.
        try {
            if (unPraiseProtocol != null) {
                unPraiseProtocol.cancel();
                unPraiseProtocol = null;
            }
            if (replayProtocol != null) {
                replayProtocol.cancel();
                replayProtocol = null;
            }
            if (praiseProtocol != null) {
                praiseProtocol.cancel();
                praiseProtocol = null;
            }

            for (int i = 0; i < views.size(); i++) {
                ((FeedListView) views.get(i)).onDestroy();
            }
            views.clear();
            views = null;
            handler.removeCallbacksAndMessages(null);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新设置进来的数据
        if (requestCode == 10008) {
            // For request 10008, result code 1 copies the praise state and counts from the
            // returned feed into tempdetailBean, and result code 2 removes that feed from the
            // lists.
            if (resultCode == 1) {
                Logger.d("onActivityResult", "result");
                tempdetailBean.is_zan = ((FeedDetailBean) data.getSerializableExtra("detailBean")).is_zan;

                tempdetailBean.lCount = ((FeedDetailBean) data.getSerializableExtra("detailBean")).lCount;
                tempdetailBean.rCount = ((FeedDetailBean) data.getSerializableExtra("detailBean")).rCount;
                // If the returned replies include one with best equal to 1, the local replies are
                // replaced by that one alone; with several, the last one found is kept.
                for (int i = 0; i < ((FeedDetailBean) data.getSerializableExtra("detailBean")).r.size(); i++) {
                    if (((FeedDetailBean) data.getSerializableExtra("detailBean")).r.get(i).best == 1) {
                        tempdetailBean.r.clear();
                        tempdetailBean.r.add(((FeedDetailBean) data.getSerializableExtra("detailBean")).r.get(i));
                    }
                }
                for (int i = 0; i < views.size(); i++) {
                    ((FeedListView) views.get(i)).refresh();
                }
            } else if (resultCode == 2) {
                for (int i = 0; i < views.size(); i++) {
                    // When the removal succeeds, the offset drops by one, so the next page request
                    // counts one feed fewer; the rows are rebuilt either way.
                    if (((FeedListView) views.get(i)).rs.remove(tempdetailBean)) ((FeedListView) views.get(i)).startPosition--;
                    ((FeedListView) views.get(i)).convertData();
                }
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);//fragment中的重写的方法；
        // Each time the fragment becomes visible, a new GameThread is started to redraw the tab
        // widget 100 ms later.
        if (isVisibleToUser) {
            new Thread(new GameThread()).start();
        }
    }
}

/*
 * Shows one group's page as a fragment: a header row with a two-page info pager, followed by a
 * paged list of feed items loaded from the server, with like/unlike and links to feed detail.
 * onCreateView takes the group bean from its arguments, or fetches it by id through
 * getGroupDetail, and then initView builds a single FeedListView page inside the segment control.
 * That page loads feeds with getData when shown, and convertData flattens the header plus feeds
 * into the parallel itemType/itemData lists its adapter reads. The static gangBean is shared with
 * the header builder and pager fragments, and every network callback is posted to the shared
 * handler and checks isDetached before touching views.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseFragment;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.GangAllFeedBean;
import com.ixtanix.together.bean.GangBean;
import com.ixtanix.together.bean.GangDetailBean;
import com.ixtanix.together.bean.GangFeedBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.LoginActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.URLJumpHelper;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.FeedWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * 八卦圈相关
 */
public class BangHomeActivity extends BaseFragment {

    /**
     * Static, so every instance of this fragment shares one value. It is set from the "bang"
     * argument, from the detail response, or from a feed page that carries a group bean.
     * initTitleView and MyPagerAdapter read it, and convertData adds the header row only when it
     * is non-null.
     */
    public static GangBean gangBean;
    private Protocol unPraiseProtocol;
    private Protocol praiseProtocol;
    /**
     * Holds the latest page response; it is only read inside getData's result callback.
     */
    private GangAllFeedBean gangAllFeedBean;
    /**
     * Pages handed to the segment control; initView resets this to exactly one FeedListView, and
     * the praise callbacks and onDestroy cast each entry back to FeedListView.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
    /**
     * Group id as a string; "0" makes onCreateView skip the detail request, and the value is sent
     * with every feed page request.
     */
    private String gId;
    private View rootView;
    /**
     * Number of feeds requested per page, and also the threshold: a page with fewer items than
     * this ends auto-loading.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Built with no Looper argument, so it runs posted work on the looper of the thread that
     * constructed the fragment; all network results reach the views through it.
     */
    private Handler handler = new Handler();
    /**
     * Set true in onDestroyView and false again in onCreateView; each posted callback checks it so
     * views of a destroyed view hierarchy are not touched.
     */
    private boolean isDetached = false;


    /**
     * Only the "bangId" key is stored, so onCreateView finds no "bang" bean for fragments made
     * here and takes the id path.
     */
    public static BangHomeActivity newInstance(Context context, String gid) {
        BangHomeActivity banghomeactivity = new BangHomeActivity();
        Bundle args = new Bundle();
        args.putString("bangId", gid);
        banghomeactivity.setArguments(args);
        return banghomeactivity;
    }


    /**
     * One pull-to-refresh list page. rs holds the raw feeds in load order and serves as the paging
     * cursor, while itemType and itemData are rebuilt from it and must stay the same length and
     * index-aligned for the adapter.
     */
    public class FeedListView extends SegmentControlWidget.ViewPageModel {
        private Protocol protocol;
        public PullToRefreshListView listView;
        public BaseAdapter adapter;
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;
        public int startPosition = 0;
        public int type;
        public ArrayList<GangFeedBean> rs = new ArrayList<GangFeedBean>();
        public ArrayList<Integer> itemType = new ArrayList<Integer>();
        public ArrayList<Object> itemData = new ArrayList<Object>();

        /**
         * Wires pull-to-refresh to a reset load, scroll-to-end to a next-page load, and starts
         * with auto-loading blocked until a full page has arrived.
         */
        protected FeedListView(String title, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull reloads from the start: getData(true) makes getProtol send "0" as the
                    // cursor, and rs is cleared only when the result arrives.
                    startPosition = 0;
                    getData(true);
                }
            });
            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    // Counts rows from itemType; itemData has the same length because convertData
                    // always appends to both together.
                    return itemType.size();
                }

                @Override
                public int getItemViewType(int position) {
                    // The returned value must be below getViewTypeCount; the three row constants
                    // are 0, 1 and 2.
                    return itemType.get(position);
                }

                @Override
                public int getViewTypeCount() {
                    // Matches the three row constants; ListView hands back a convertView only from
                    // a row of the same type, so each builder's getTag cast gets the holder type
                    // it set.
                    return 3;
                }

                @Override
                public Object getItem(int position) {
                    return itemData.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Every row reports id 0, which the list does not rely on because stable ids
                    // are not declared.
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    Logger.d("header", getItemViewType(position) + "");
                    View view = null;
                    switch (getItemViewType(position)) {
                        case TYPE_BANNER:
                            view = initTitleView(convertView,getItem(position));
                            break;
                        case TYPE_GROUP:
                            view = getGroupView(convertView, getItem(position));
                            break;
                        case TYPE_DATA:
                            view = getDataView(convertView, getItem(position));
                            break;
                        default:
                            // Blank fallback for any type value outside the three constants.
                            view = new TextView(App.app);
                            break;
                    }
                    return view;
                }
            };
            // The footer shows progress until the first result. It is added before setAdapter,
            // which older Android versions require for footers.
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            // request() fetches the next page without reset; whether it fires is gated by setFlag,
            // which getData turns off during every load and turns on only after a full page.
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
            scrollListener.setFlag(false);
        }

        /**
         * Binds a GangDetailBean row. Listeners are set again on every bind because the widget is
         * recycled across positions and each closure must capture the current bean; a failed cast
         * or bind is logged and the view is returned unchanged.
         */
        private View getGroupView(View convertView, Object item) {
            DataViewHolder holder = null;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
            } else {
                holder = (DataViewHolder) convertView.getTag();
            }
            try {
                final GangDetailBean detailBean = (GangDetailBean) item;
                holder.widget.refreshGangView(detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String string) {
                        // Passes the URL through unchanged, unlike feed rows, which append a type
                        // parameter.
                        URLJumpHelper.jump(getActivity(), string, "");
                    }
                });
                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean sb) {

                    }
                });
                holder.widget.setOnReplayListener(new FeedWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean bb) {

                    }
                });
                holder.widget.setOnHeartListener(new FeedWidget.onHeartListener() {

                    @Override
                    public void heart(View view) {
                        // Logged-out users get a toast and the login screen instead of a request;
                        // the like state itself is flipped only after the server call succeeds.
                        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                            onLoginClick(getResources().getString(R.string.need_login));
                            return;
                        } else {
                            if (detailBean.feedBean.isPraise) {
                                unPraiseFeed(detailBean.feedBean);
                            } else {
                                praiseFeed(detailBean.feedBean);
                            }
                        }

                    }
                });
                holder.widget.setOnCommentListener(new FeedWidget.onCommentListener() {
                    @Override
                    public void comment(View view, String bb) {

                        // Group rows open detail with the raw id and feed_type 0; feed rows send
                        // the id as a string with feed_type 3.
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed_id", detailBean.feedBean.id);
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
         * Binds a GangFeedBean row with the same layout and holder as group rows, so recycled
         * views work across both types' code paths.
         */
        private View getDataView(View convertView, Object item) {
            DataViewHolder holder = null;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
            } else {
                holder = (DataViewHolder) convertView.getTag();
            }
            try {
                final GangFeedBean detailBean = (GangFeedBean) item;
                holder.widget.refreshGangView(detailBean);


                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String string) {
                        // Appends "&type=1" to the string as given, so "a?b=1" becomes
                        // "a?b=1&type=1".
                        URLJumpHelper.jump(getActivity(), string + "&type=1", "");
                    }
                });
                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean sb) {

                    }
                });
                holder.widget.setOnReplayListener(new FeedWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean bb) {

                    }
                });
                holder.widget.setOnHeartListener(new FeedWidget.onHeartListener() {

                    @Override
                    public void heart(View view) {
                        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                            onLoginClick(getResources().getString(R.string.need_login));
                            return;
                        } else {
                            // isPraise picks the request: true sends unlike, false sends like, and
                            // the callback flips the flag and redraws.
                            if (detailBean.isPraise) {
                                unPraiseFeed(detailBean);
                            } else {
                                praiseFeed(detailBean);
                            }
                        }

                    }
                });
                holder.widget.setOnCommentListener(new FeedWidget.onCommentListener() {
                    @Override
                    public void comment(View view, String bb) {
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        // Concatenating with "" sends the id as a String extra.
                        intent.putExtra("feed_id", detailBean.id + "");
                        intent.putExtra("feed_type", 3);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }
            return convertView;
        }

        /**
         * Redraws rows after a bean changed in place, such as isPraise; no data is fetched.
         */
        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onRepeatClick() {

        }

        @Override
        protected void onInstantiateItem() {

        }

        /**
         * Cancels the in-flight page request so its callback never runs. The handler is the
         * fragment's shared one, so this also drops pending praise callbacks.
         */
        @Override
        public void onHide(int lastPosition) {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);

        }

        @Override
        public void onShow(int i) {
            // Loads only when nothing has been loaded yet, so showing the page again keeps the
            // current list and scroll state.
            if (rs.isEmpty()) {
                getData(false);
            }

        }

        /**
         * Cancels loading, empties the shown rows and puts a login prompt in the footer; rs itself
         * is left as it is.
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
         * Called from the fragment's onDestroy for each page; it cancels the page request and
         * empties the shown rows.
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
         * Rebuilds both lists from scratch: the header first when gangBean is set, then one data
         * row per feed. With a group bean and three feeds, itemType becomes [0, 2, 2, 2].
         */
        private void convertData() {
            itemData.clear();
            itemType.clear();
            // add header
            if (gangBean != null) {
                itemType.add(TYPE_BANNER);
                itemData.add(gangBean);
            } else {
                Logger.d("header", "header is null");
            }
            for (GangFeedBean feedBean : rs) {
                itemType.add(TYPE_DATA);
                itemData.add(feedBean);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * isReset hides the footer, since the pull header already shows progress, while a
         * next-page load shows footer progress. Refresh and auto-load are both disabled until the
         * callback re-enables them, so overlapping loads are not started from the list.
         */
        public void getData(final boolean isReset) {
            if (isReset) {
                footer.hide();
            } else {
                footer.showProgress();
            }
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            // Kept in the field so onHide, onLoginOut and onDestroy can cancel it.
            protocol = getProtol(isReset);
            protocol.startTrans(new OnJsonProtocolResult(GangAllFeedBean.class) {
                @Override
                public void onResult(final Bean result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDetached) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                // Clearing happens here rather than before the request, so the old
                                // list stays visible until new data arrives.
                                if (isReset) {
                                    rs.clear();
                                }
                                gangAllFeedBean = (GangAllFeedBean) result;
                                rs.addAll(gangAllFeedBean.feeds);
                                // Example: a page of 7 feeds shows the ending footer and leaves
                                // auto-load off; a page of 10 shows progress and turns auto-load
                                // on so scrolling to the end requests the next page. An empty
                                // first page replaces the ending with the no-feed text.
                                if (gangAllFeedBean.feeds.size() < PAGE_SIZE) {
                                    footer.showEnding();
                                    if (rs.isEmpty()) {
                                        footer.showNoData(getResources().getString(R.string.no_feed));
                                    }
                                } else {
                                    footer.showProgress();
                                    scrollListener.setFlag(true);
                                }
                                // A page response may carry the group bean, and it then replaces
                                // the shared static one used for the header.
                                if (gangAllFeedBean.gangBean != null) {
                                    gangBean = gangAllFeedBean.gangBean;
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
                            if (!isDetached) {
                                listView.onRefreshComplete();
                                listView.setRefreshable(true);
                                TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                                // Server errors show their own message in the footer, and any
                                // other exception shows the generic network text. convertData
                                // still runs so the header row appears even when loading failed.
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
         * Cursor paging: the id of the last loaded feed is sent, or "0" when the list is empty or
         * being reset. For example, if the last feed has id 1234, the request carries "1234", "10"
         * and the group id.
         */
        private Protocol getProtol(boolean isReset) {
            return TogetherWebAPI.feedsBang(getActivity(), rs.isEmpty() || isReset ? "0" : rs.get(
                            rs.size() - 1).id + "", PAGE_SIZE + "", gId + "", "0", "0"
            );
        }
    }

    /**
     * Caches the header row's views on the convertView tag so rebinding skips findViewById.
     */
    private static class TitleViewHolder {
        private ViewPager viewPager;
        private TextView tv_bangContent;
        private LinearLayout lay_content;
        private ImageView img_bg;
        private LinearLayout containerView;
    }

    public static class DataViewHolder {
        private FeedWidget widget;
    }

    /**
     * Final ints with constant initializers are compile-time constants, which lets the adapter use
     * these instance fields as switch case labels.
     */
    public final int TYPE_BANNER = 0;
    public final int TYPE_GROUP = 1;
    public final int TYPE_DATA = 2;
    /**
     * Group detail request, kept so onDestroy can cancel it.
     */
    Protocol groupProtocol;

    /**
     * Chooses between three paths. A bean in the arguments builds the page at once. Otherwise a
     * non-"0" id fetches the detail first and builds the page in the callback, and id "0" builds
     * at once with no bean, so no header row is shown.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isDetached = false;
        rootView = inflater.inflate(R.layout.a_banghome, container, false);
        // Overwrites the shared static bean, replacing any value left by another instance,
        // possibly with null.
        gangBean = (GangBean) getArguments().getSerializable("bang");

        if (gangBean == null) {
            gId = getArguments().getString("bangId");
            Logger.d("gId", "gid:" + gId);

        } else {
            gId = gangBean.id + "";
            initView();
            return rootView;
        }

        if (!gId.equals("0")) {
            getGroupDetail();

        } else {
            initView();
        }


        return rootView;
    }

    /**
     * On success, the logo is downloaded through Glide at 108×108 and future.get() blocks until
     * the file exists or the load fails; its path goes into shareimg. Any failure, including a
     * null bean in the response, is only logged, and both branches still build the page.
     */
    private void getGroupDetail() {
        groupProtocol = TogetherWebAPI.detailBang(getActivity(), gId);
        groupProtocol.startTrans(new OnJsonProtocolResult(GangDetailBean.class) {

            @Override
            public void onResult(Bean result) {
                gangBean = ((GangDetailBean) result).gangBean;

                try {
                    if (!TextUtils.isEmpty(gangBean.logo)) {
                        FutureTarget<File> future = Glide.with(App.app)
                                .load(gangBean.logo)
                                .downloadOnly(108, 108);
                        File cacheFile = null;
                        cacheFile = future.get();
                        if (cacheFile.exists()) {
                            gangBean.shareimg = cacheFile.getAbsolutePath();
                        }
                    }
                } catch (InterruptedException e) {
                    Logger.w(e);
                } catch (ExecutionException e) {
                    Logger.w(e);
                } catch (Exception e) {
                    Logger.w(e);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached) {
                            initView();
                        }
                    }
                });
            }

            @Override
            public void onException(Exception e) {
                Logger.d("error", e.toString());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached) {
                            initView();
                        }
                    }
                });


            }
        });
    }

    /**
     * Each call replaces views with one new FeedListView, so it must run once per created view.
     */
    private void initView() {
        SegmentControlWidget segment_control = (SegmentControlWidget) rootView
                .findViewById(R.id.segment_control);
        views.clear();
        // Adds the single feed page with type 0; the title argument is not kept by the page.
        views.add(new FeedListView("八卦圈", View.inflate(App.app,
                R.layout.v_pulltorefresh_listview, null), 0));
        segment_control.addViews(views);
        segment_control.refresh();
    }

    /**
     * The header pager's page titles; its length sets both the pager's page count and the number
     * of indicator dots.
     */
    private final String[] TITLES = {"动态", "desc"};
    /**
     * Index of the header pager's selected page, shared by every header view built by this
     * fragment.
     */
    int currentPosition = 0;

    /**
     * Builds the header view only when no convertView is given; after that, a rebind updates just
     * the pb text. The background image, pager and dots are therefore set up once from the
     * gangBean current at that time.
     */
    private View initTitleView(View conventView, Object item) {

        TitleViewHolder titleholder = null;
        if (conventView == null) {
            titleholder = new TitleViewHolder();

            conventView = View.inflate(App.app, R.layout.item_bang_title, null);
            titleholder.viewPager = (ViewPager) conventView.findViewById(R.id.banghome_viewPager);
            titleholder.tv_bangContent = (TextView) conventView.findViewById(R.id.bang_tv_content);
            titleholder.lay_content = (LinearLayout) conventView.findViewById(R.id.lay_content);
            titleholder.img_bg = (ImageView) conventView.findViewById(R.id.bang_title_bg);
            titleholder.containerView = (LinearLayout) conventView.findViewById((R.id.navigation_container));
            // Reuses indicator children already in the container and inflates any that are
            // missing. For example, 3 children in the layout with 2 titles leaves the first 2
            // visible, and the next loop hides the third; 0 children means 2 are inflated.
            for (int i = 0; i < TITLES.length; i++) {
                if (i < titleholder.containerView.getChildCount()) {
                    View indicatoreView = titleholder.containerView.getChildAt(i);
                    indicatoreView.setVisibility(View.VISIBLE);
                } else {
                    View indicatoreView = View.inflate(App.app, R.layout.v_navigation_item, null);
                    titleholder.containerView.addView(indicatoreView);
                }
            }
            // Hides children past the title count, counting down from the last one.
            for (int i = titleholder.containerView.getChildCount(); i > TITLES.length; i--) {
                titleholder.containerView.getChildAt(i - 1).setVisibility(View.GONE);
            }
            // Only the first dot is highlighted at build time; if another page was selected
            // earlier, the dots keep their layout images until the next page change.
            if (currentPosition == 0) {
                ((ImageView) titleholder.containerView.getChildAt(0).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
            }
            // Uses this fragment's child fragment manager. FragmentPagerAdapter calls getItem only for
            // positions it has no fragment for yet, so the pages keep the gangBean they were built
            // with.
            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());


            if (!StringUtils.isEmpty(gangBean.bg)) {
                GlideUtil.loadImageView(App.app, gangBean.bg, titleholder.img_bg, R.drawable.default_cover);
            }
            titleholder.viewPager.setAdapter(adapter);
            // Converts 4dp to pixels for the current density; on a 3.0 density screen this gives
            // 12px.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
            titleholder.viewPager.setPageMargin(pageMargin);
            final TitleViewHolder holder = titleholder;
            // On each page change, the chosen index is stored and the dots are redrawn: the focus
            // image on the selected one, the normal image on all others.
            titleholder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    for (int i = 0; i < holder.containerView.getChildCount(); i++) {
                        if (i == position) {
                            ((ImageView) holder.containerView.getChildAt(i).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                        } else {
                            ((ImageView) holder.containerView.getChildAt(i).findViewById(R.id.navigation_item_image)).setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_normal));
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            conventView.setTag(titleholder);
        } else {
            titleholder = (TitleViewHolder) conventView.getTag();
        }
        // An empty pb hides the whole content block rather than showing an empty text view.
        if (!StringUtils.isEmpty(gangBean.pb)) {
            titleholder.lay_content.setVisibility(View.VISIBLE);
            titleholder.tv_bangContent.setText(gangBean.pb);
        } else {
            titleholder.lay_content.setVisibility(View.GONE);
        }
        return conventView;
    }

    /**
     * Position 0 receives the whole gangBean as a Serializable under "bang", and every other
     * position receives only its desc string under "desc".
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = BangTitle1Fragment.newInstance(getActivity());
                Bundle b = new Bundle();
                b.putSerializable("bang", gangBean);
                fragment.setArguments(b);
            } else {
                fragment = new BangTitle2Fragment();
                Bundle b = new Bundle();
                b.putString("desc", gangBean.desc);
                fragment.setArguments(b);

            }

            return fragment;
        }
    }

    /**
     * Cancels only a previous unlike request before sending a new one; a like request still in
     * flight is left running. On success the bean's isPraise is cleared even if the view is gone,
     * while the progress dismissal and redraw happen only while the view exists.
     */
    private void unPraiseFeed(final GangFeedBean feedBean) {
        TogetherCommon.showProgress(getActivity());
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.dislikemessageBang(App.app, feedBean.id + "");
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        feedBean.isPraise = false;
                        if (!isDetached) {
                            TogetherCommon.dimissProgres();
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
                        if (!isDetached) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });

            }
        });
    }

    /**
     * Mirrors unPraiseFeed for likes: it cancels a pending like, sends the like request, and on
     * success sets isPraise and redraws every page.
     */
    private void praiseFeed(final GangFeedBean feedBean) {
        TogetherCommon.showProgress(getActivity());
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.likemessageBang(App.app, feedBean.id + "");
        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {

            @Override
            public void onResult(final Bean result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            feedBean.isPraise = true;
                            if (!isDetached) {
                                TogetherCommon.dimissProgres();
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
                        if (!isDetached) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows the message as a long toast, then opens the login screen.
     */
    public void onLoginClick(String string) {
        TogetherCommon.showToast(getActivity(), string, Toast.LENGTH_LONG);
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * The flag is set before the view is torn down, so runnables already posted to the handler
     * skip their view work.
     */
    @Override
    public void onDestroyView() {
        isDetached = true;
        super.onDestroyView();
    }

    /**
     * Cancels the detail, like and unlike requests, lets each page cancel its own feed request and
     * empty its rows, then drops every pending handler post.
     */
    @Override
    public void onDestroy() {
        if (groupProtocol != null) {
            groupProtocol.cancel();
            groupProtocol = null;
        }
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void showFragment() {


    }
}

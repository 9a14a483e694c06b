package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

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
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.CategorysBean;
import com.ixtanix.together.bean.FeedDetailBean;
import com.ixtanix.together.bean.FeedsBean;
import com.ixtanix.together.bean.GangDetailBean;
import com.ixtanix.together.bean.HomeStoreADBean;
import com.ixtanix.together.bean.RecipeHomeBean;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.bean.UserSimpleBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.together.ui.FeedDetailActivity;
import com.ixtanix.together.ui.FeedMsgListActivity;
import com.ixtanix.together.ui.ShopActivity;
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

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Fragment with a single feed tab inside a SegmentControlWidget. Its list rows are a header
 * (banner, store ad, group) followed by paged feed items.
 */
public class Home_DT extends BaseFragment {
    private int cat;
    private View view;
    /**
     * These values are ListView view-type ids. They must stay 0..5, because the adapter reports
     * getViewTypeCount() as 6 and dispatches on these exact numbers.
     */
    public final int TYPE_BANNER = 0;
    public final int TYPE_CATEGORY = 1;
    public final int TYPE_GROUP = 2;
    public final int TYPE_MSG = 3;
    public final int TYPE_STORE = 4;
    public final int TYPE_DATA = 5;

    /**
     * The int is stored under "cat", read back in onCreateView and passed unchanged to every feed
     * request.
     */
    public static Home_DT newInstance(Context context, int i) {
        Home_DT mFragment = new Home_DT();
        Bundle b = new Bundle();
        b.putInt("cat", i);
        mFragment.setArguments(b);
        return mFragment;
    }


    private Handler handler1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_home_dt, container, false);
        getCategoryData();
        cat = getArguments().getInt("cat");
        initView(view);
        return view;
    }

    private void initView(View rootView) {
        SegmentControlWidget segmentControlWidget = (SegmentControlWidget) rootView.findViewById(R.id.segment_control);
        // A view made again for this fragment replaces the page of the view before it.
        views.clear();
        // This is the only tab. Type 0 makes message rows use the ffi/ffc fields and sends 0 as
        // feed_type when they are clicked.
        views.add(new FeedListView("八卦圈", View.inflate(App.app, R.layout.v_pulltorefresh_listview, null), 0));
        segmentControlWidget.addViews(views);
        segmentControlWidget.refresh();
    }

    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<>();

    @Override
    public void showFragment() {

    }

    /**
     * A user who is not logged in gets the login prompt; otherwise this only shows the keyboard.
     */
    private void refreshReplay(FeedDetailBean detailBean, FeedDetailBean.ReplayBean bean) {
        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
        } else {
            TogetherCommon.showKeyboard(getActivity());
        }
    }

    /**
     * Static, so the category list is built once per process and shared by every instance of this
     * fragment.
     */
    public static CategorysBean bean;

    /**
     * The defaults are filled only while bean is null; a bean that is already set is left as is.
     */
    public void getCategoryData() {
        if (bean == null) {
            bean = new CategorysBean();
            CategoryBean itemBean = new CategoryBean();
            itemBean.id = "1";
            itemBean.n = "食谱";
            bean.cs.add(itemBean);

            CategoryBean itemBean1 = new CategoryBean();
            itemBean1.id = "4";
            itemBean1.n = "动态";
            bean.cs.add(itemBean1);
        }

    }

    /**
     * "0" means no category filter; any other value is a CategoryBean id sent with the feed
     * request.
     */
    private String categoryStr = "0";

    /**
     * Position 0 is "all" and position n maps to bean.cs[n - 1]. With the default categories,
     * position 1 gives "1" and position 2 gives "4".
     */
    public void refreshView(int position) {
        if (position == 0) {
            categoryStr = "0";
        } else {
            categoryStr = "" + bean.cs.get(position - 1).id;
        }
        // categoryStr is shared by all tabs, so every tab refetches from the first page.
        for (int i = 0; i < views.size(); i++) {
            ((FeedListView) views.get(i)).refreshGetData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An extra "intent" equal to 0 asks for a reset to the unfiltered feed.
        int keys = getActivity().getIntent().getIntExtra("intent", -1);
        switch (keys) {
            case 0:
                refreshView(0);

                // Replaces the activity's intent so the reset runs once and not again on later
                // resumes.
                getActivity().setIntent(new Intent().putExtra("intent", -1));
                break;
        }
    }

    /*圈子头部部分*/
    private static class BannerViewHolder {
        private LinearLayout containerView;
        private ViewPager viewPager;
        /**
         * views are the pages currently in the pager. The pool keeps ImageViews dropped when the
         * banner count shrinks, so they can be reused.
         */
        private ArrayList<ImageView> views = new ArrayList<>();
        private ArrayList<ImageView> imageViewRecyclePool = new ArrayList<>();
        /**
         * Index of the page the auto-advance timer shows next; onPageSelected also sets it.
         */
        private int currentPosition = 0;
    }

    /**
     * Static. Holds the feed last opened from a comment click, so onActivityResult can write the
     * detail screen's changes back into the same object the list shows.
     */
    private static FeedDetailBean tempdetailBean;
    private HomeStoreADBean adBeans;

    public class FeedListView extends SegmentControlWidget.ViewPageModel {
        public int startPosition = 0;
        private Protocol protocol;
        public PullToRefreshListView listView;
        public BaseAdapter adapter;
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;

        /**
         * rs holds fetched feeds only. itemType/itemData are the flattened rows that convertData
         * builds from the header plus rs.
         */
        public ArrayList<FeedDetailBean> rs = new ArrayList<>();

        /**
         * itemType and itemData are parallel lists with the same length and order; the adapter
         * reads both by position.
         */
        public ArrayList<Integer> itemType = new ArrayList<>();
        public ArrayList<Object> itemData = new ArrayList<>();
        public int type;

        protected FeedListView(String title, View view, int type) {
            super(view);
            this.type = type;
            listView = (PullToRefreshListView) view;
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh resets paging to the first page and also refetches the store
                    // ad.
                    startPosition = 0;
                    getData(true);
                    getStoreInfo();
                }
            });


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
                    // Must cover every value itemType can hold (0..5); a larger type breaks
                    // ListView view recycling.
                    return 6;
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
                    Logger.d("header", getItemViewType(position) + "");
                    View convertView1;
                    switch (getItemViewType(position)) {
                        case 0:
                            convertView1 = getBannerView(convertView, getItem(position));

                            break;
                        case 1:
                            convertView1 = getCategoryView(convertView, getItem(position));

                            break;
                        case 2:
                            convertView1 = getGroupView(convertView, getItem(position));


                            break;
                        case 3:
                            convertView1 = getMsgView(convertView, getItem(position));

                            break;
                        case 4:
                            convertView1 = getStroeView(convertView, getItem(position));

                            break;
                        case 5:
                            convertView1 = getDataView(convertView, getItem(position));

                            break;
                        default:
                            // Unknown types get a blank TextView, so the list never receives null.
                            convertView1 = new TextView(App.app);

                    }
                    return convertView1;
                }
            };

            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            // The footer is added before setAdapter, because older ListView versions reject
            // addFooterView once an adapter is set.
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
            // Auto-load stays off until a full page arrives in getData.
            scrollListener.setFlag(false);

        }

        private class CategoryViewHolder {
            private LinearLayout lay_classify;
            private ImageView img_classify;
            private TextView tv_classify;
        }

        private PopupWindow popupWindow;
        private View popView;
        CategoryViewHolder holder = null;

        /**
         * Header row that opens the category picker. The arrow turns down while the popup is open,
         * and onDismiss turns it back up.
         */
        private View getCategoryView(View convertView, Object o) {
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
         * 查询弹出框
         */
        private void popUpSelect(final CategorysBean bean, View locationView, int type, final TextView tv_classify, final ImageView img_classify) {
            popView = getActivity().getLayoutInflater().inflate(R.layout.pop_listview, null);
            // The last argument makes the popup focusable, so it takes touches and back presses.
            popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            ListView listView = ((ListView) popView.findViewById(R.id.listView_pop));
            PopUpWindowAdapter adapter = new PopUpWindowAdapter(getActivity(), bean);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is "全部" with category "0" and row n is bean.cs[n - 1], the same
                    // mapping refreshView uses.
                    if (position == 0) {
                        tv_classify.setText("全部");
                        img_classify.setImageResource(R.mipmap.icon_show_more_up);
                        categoryStr = "0";
                    } else {
                        tv_classify.setText(bean.cs.get(position - 1).n);
                        img_classify.setImageResource(R.mipmap.icon_show_more_up);
                        categoryStr = "" + bean.cs.get(position - 1).id;
                    }
                    for (int i = 0; i < views.size(); i++) {
                        ((FeedListView) views.get(i)).refreshGetData();
                    }

                    popupWindow.dismiss();
                }
            });

            // A background drawable is needed for outside touches to dismiss the popup on older
            // platform versions.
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
         * Shows the unread-message count. The tab type selects the ff* counters (type 0) or the
         * hf* counters.
         */
        private View getMsgView(View convertView, Object item) {
            View convertView1;
            MsgViewHolder holder;
            if (convertView == null) {
                convertView1 = View.inflate(App.app, R.layout.v_feed_new_msg, null);
                holder = new MsgViewHolder();
                holder.img = (ImageView) convertView1.findViewById(R.id.user_photo);
                holder.number = (TextView) convertView1.findViewById(R.id.number);
                convertView1.setTag(holder);
            } else {
                convertView1 = convertView;
                holder = (MsgViewHolder) convertView1.getTag();
            }

            // An item of another class throws ClassCastException here; it is logged and the row is
            // returned unbound.
            try {
                final TogetherEXBean exBean = (TogetherEXBean) item;

                if (type == 0) {
                    GlideUtil.loadImageView(getContext(), exBean.ffi, holder.img);
                    holder.number.setText(exBean.ffc + "条新消息");
                } else {
                    GlideUtil.loadImageView(getContext(), exBean.hfi, holder.img);
                    holder.number.setText(exBean.hfc + "条新消息");
                }
                convertView1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), FeedMsgListActivity.class);
                        intent.putExtra("feed_type", type);
                        startActivity(intent);

                        // Clears only this tab's counters, persists them, then rebuilds the rows
                        // so the change shows at once.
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

            return convertView1;
        }

        private class MsgViewHolder {

            private ImageView img;
            private TextView number;
        }

        private View getGroupView(View convertView, Object item) {
            View convertView1;
            DataViewHolder holder;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
                convertView1 = convertView;
            } else {
                holder = (DataViewHolder) convertView.getTag();
                convertView1 = convertView;
            }

            try {
                final GangDetailBean detailBean = (GangDetailBean) item;
                holder.widget.refreshGangView(detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String jumpUrl) {
                        URLJumpHelper.jump(getActivity(), jumpUrl, "");
                    }
                });

                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean userSimpleBean) {
                    }
                });

                holder.widget.setOnReplayListener(new FeedWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean bean) {
                    }
                });
            } catch (Exception e) {
                Logger.w(e);
            }

            return convertView1;
        }


        /**
         * Ignores convertView and inflates a fresh row every time. The item is null; the data
         * comes from adBeans.
         */
        private View getStroeView(View convertView, Object item) {
            convertView = View.inflate(App.app, R.layout.dt_store_item, null);
            // With exactly one shop the row opens that shop directly; with several it opens the
            // list, passing the whole bean.
            if (adBeans.list.size() == 1) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserSimpleBean userSimpleBean = adBeans.list.get(0);
                        startActivity(new Intent(getActivity(), ShopActivity.class).putExtra("user_id", userSimpleBean.id));
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), StoreListActivity.class).putExtra("bean", adBeans));
                    }
                });
            }

            return convertView;
        }

        private View getDataView(View convertView, Object item) {
            View convertView1;
            DataViewHolder holder;
            if (convertView == null) {
                holder = new DataViewHolder();
                convertView = View.inflate(App.app, R.layout.v_feed_item, null);
                holder.widget = (FeedWidget) convertView.findViewById(R.id.feed_widget);
                convertView.setTag(holder);
                convertView1 = convertView;
            } else {
                holder = (DataViewHolder) convertView.getTag();
                convertView1 = convertView;
            }

            try {
                final FeedDetailBean detailBean = (FeedDetailBean) item;
                holder.widget.refreshView(getActivity(), detailBean);
                holder.widget.setOnJumpListener(new FeedWidget.onJumpListener() {
                    @Override
                    public void jusp(View view, String jumpUrl) {
                        URLJumpHelper.jump(getActivity(), jumpUrl, "");
                    }
                });

                holder.widget.setOnChoiceListener(new FeedWidget.onChoiceListener() {
                    @Override
                    public void choice(View view, UserSimpleBean userSimpleBean) {
                        showPopview(view, detailBean);
                    }
                });

                holder.widget.setOnReplayListener(new FeedWidget.onReplayListener() {
                    @Override
                    public void replay(FeedDetailBean.ReplayBean bean) {
                        refreshReplay(detailBean, bean);
                    }
                });

                holder.widget.setOnHeartListener(new FeedWidget.onHeartListener() {
                    @Override
                    public void heart(View view) {
                        if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                            ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                        } else {
                            // is_zan == 1 means already liked, so a tap toggles the like off.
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
                    public void comment(View view, String msg) {
                        Intent intent = new Intent(getActivity(), FeedDetailActivity.class);
                        intent.putExtra("feed_id", detailBean.id);
                        intent.putExtra("feed_type", 0);
                        // Remembered so that onActivityResult for request 10008 can update this
                        // same object.
                        tempdetailBean = detailBean;
                        startActivityForResult(intent, 10008);
                    }
                });

            } catch (Exception e) {
                Logger.w(e);
            }

            return convertView1;
        }

        /**
         * Redraws without refetching. It is used after a bean's fields are changed in place.
         */
        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Restarts from the first page; the response replaces rs.
         */
        public void refreshGetData() {
            if (adapter != null) {
                getData(true);
            }
        }

        @Override
        protected void onInstantiateItem() {

        }

        @Override
        protected void onRepeatClick() {

        }

        @Override
        public void onHide(int lastPosition) {
            // Cancels the in-flight page request and drops pending posts. handler is shared across
            // the fragment, so this also drops praise and store results that are posted but not
            // yet run. The cancelled request no longer answers, so pull-to-refresh is given back
            // here.
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
                listView.onRefreshComplete();
                listView.setRefreshable(true);
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onShow(int lastPosition) {
            // Loads only when nothing has been fetched yet, so switching back to a tab keeps its
            // data.
            if (rs.isEmpty()) {
                Log.d("aaaa", "aaaaabbbb");
                getData(false);
                getStoreInfo();
            }
        }

        public void onLoginOut() {
            if (protocol != null) {
                protocol.cancel();
                protocol = null;
            }
            handler.removeCallbacksAndMessages(null);
            // Rows are emptied and the footer asks the user to log in.
            itemType.clear();
            itemData.clear();
            footer.showNoData("请登录");
            adapter.notifyDataSetChanged();
        }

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
         * Row order is banner, store ad (only if it has shops), group (only with a feedBean), then
         * every feed. A header with one shop, a group and 10 feeds gives 13 rows.
         */
        private void convertData() {
            itemData.clear();
            itemType.clear();
            if (header != null) {
                itemType.add(TYPE_BANNER);
                itemData.add(header.tb);
                if (adBeans != null && adBeans.list.size() > 0) {
                    itemType.add(TYPE_STORE);
                    // The store row carries no data; getStroeView reads adBeans directly.
                    itemData.add(null);
                }
                Logger.d("header", "header add" + (header.tb.isEmpty() ? "" : header.tb.get(0).iu));
                if (header.g != null && header.g.feedBean != null) {
                    itemType.add(TYPE_GROUP);
                    itemData.add(header.g);
                }
            } else {
                Logger.d("header", "header is null");
            }
            // The "N条新消息" row of new likes and replies on my posts, from the cached unread counts.
            TogetherEXBean exBean = UserInfoInstance.getInstance(App.app).hasLogin() ? TogetherEXRepository.getInstance(App.app).getTogetherExBean() : null;
            if (exBean != null && exBean.ffc > 0) {
                itemType.add(TYPE_MSG);
                itemData.add(exBean);
            }
            for (FeedDetailBean detailBean : rs) {
                itemType.add(TYPE_DATA);
                itemData.add(detailBean);
            }
            adapter.notifyDataSetChanged();
        }

        public void getStoreInfo() {
            TogetherWebAPI.storeADHome(App.app).startTrans(new OnJsonProtocolResult(HomeStoreADBean.class) {
                @Override
                public void onResult(Bean bean) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // adBeans is replaced even when it is empty, but rows are rebuilt only
                            // when it has shops. An empty result therefore shows up at the next
                            // convertData.
                            adBeans = null;
                            adBeans = (HomeStoreADBean) bean;
                            if (adBeans.list.size() > 0) {
                                convertData();
                            }
                        }
                    });
                }

                @Override
                public void onException(final Exception e) {
                    // Failures are only logged; the store row stays absent or keeps its previous
                    // data.
                    Logger.w(e);
                }
            });
        }

        public void getData(boolean isClear) {
            Log.d("aaaa", "aaaaa");
            // A clear restarts at offset 0 and hides the footer; an append shows progress.
            if (isClear) {
                startPosition = 0;
                footer.hide();
            } else {
                footer.showProgress();
            }
            // Pull-to-refresh and auto-load are both disabled until this request answers.
            listView.setRefreshable(false);
            scrollListener.setFlag(false);
            if (protocol != null)
                protocol.cancel();
            final Protocol current = getProtol(isClear, cat);
            protocol = current;
            protocol.startTrans(new OnJsonProtocolResult(FeedsBean.class) {

                @Override
                public void onResult(final Bean bean) {
                    // Results are posted to the main thread before any view is touched; a fragment
                    // no longer added, or a request replaced by a newer one, ignores them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || protocol != current) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);

                            feedsBean = (FeedsBean) bean;
                            // The header is taken only from the first page; later pages leave it
                            // untouched.
                            if (startPosition == 0) {
                                header = feedsBean.header;
                            }

                            // The offset advances by one page per response, e.g. 0 → 10 → 20,
                            // whether or not the page was full.
                            startPosition = startPosition + PAGE_SIZE;
                            if (isClear) {
                                rs.clear();
                            }
                            rs.addAll(feedsBean.feeds);

                            // A short page, e.g. 7 items with PAGE_SIZE 10, means the end. If rs
                            // is still empty, the no-data text replaces the ending footer.
                            if (feedsBean.feeds.size() < PAGE_SIZE) {
                                footer.showEnding();
                                if (rs.isEmpty()) {
                                    footer.showNoData(getResources().getString(R.string.no_feed));
                                }
                            } else {
                                footer.showProgress();
                                // Only a full page re-enables auto-load.
                                scrollListener.setFlag(true);
                            }


                            convertData();
                        }
                    });

                }

                @Override
                public void onException(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded() || protocol != current) {
                                return;
                            }
                            listView.onRefreshComplete();
                            listView.setRefreshable(true);
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                            if (e instanceof WebAPIException) {
                                footer.showNoData(e.getMessage());
                            } else {
                                footer.showNoData(getResources().getString(R.string.IOExceptionPoint));
                            }

                            // Rows are rebuilt even on failure, so existing data stays visible
                            // under the error footer.
                            convertData();
                        }
                    });
                }
            });

        }

        /**
         * Paged by startPosition and PAGE_SIZE, filtered by categoryStr and cat.
         */
        private Protocol getProtol(boolean isClear, int cat) {
            return TogetherWebAPI.getFriendFeed(App.app, categoryStr, startPosition, PAGE_SIZE, cat);
        }
    }


    /**
     * Used both as the request page size and to detect the last page.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Main-thread handler. Network callbacks post here before touching views.
     */
    private Handler handler = new Handler();
    private FeedsBean feedsBean = new FeedsBean();
    private String gettype = "0";

    /**
     * 点赞或取消点赞部分
     */
    private Protocol unPraiseProtocol, praiseProtocol;
    private SnsPopupWindow popGroup;

    /**
     * The popup is created lazily on first use and then reused for every feed.
     */
    private void showPopview(View view, FeedDetailBean detailBean) {
        if (popGroup == null) {
            initPopView();
        }
        popGroup.refreshPopupWindow(view, detailBean);
    }

    private void initPopView() {
        popGroup = new SnsPopupWindow(getActivity());

        popGroup.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
            @Override
            public void actionPraise(FeedDetailBean detailBean) {
                if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
                    ((BaseActivity) getActivity()).onLoginClick(getResources().getString(R.string.need_login));
                    return;
                }
                if (detailBean.is_zan == 1) {
                    unPraiseFeed(detailBean);
                } else {
                    praiseFeed(detailBean);
                }
            }

            @Override
            public void actionComment(FeedDetailBean detailBean) {
                refreshReplay(detailBean, null);
            }
        });
    }

    private void unPraiseFeed(final FeedDetailBean detailBean) {
        TogetherCommon.showProgress(getActivity());
        // A new tap cancels any unlike request still running, so only the latest one reports back.
        if (unPraiseProtocol != null) {
            unPraiseProtocol.cancel();
            unPraiseProtocol = null;
        }
        unPraiseProtocol = TogetherWebAPI.feedUnPraise(App.app, detailBean.id);
        unPraiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showToast(getActivity(), "取消点赞成功", Toast.LENGTH_SHORT);
                            detailBean.is_zan = 0;
                            // lCount is a string, and an unparseable value counts as 0. So "5"
                            // becomes "4", and garbage becomes "-1".
                            detailBean.lCount = (StringUtils.toInt(detailBean.lCount, 0) - 1) + "";

                            // The rows hold the same bean objects, so redrawing every list is
                            // enough to show the change.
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
                        if (isAdded()) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }

    private void praiseFeed(final FeedDetailBean bean) {
        TogetherCommon.showProgress(getActivity());
        // A new tap cancels any like request still running.
        if (praiseProtocol != null) {
            praiseProtocol.cancel();
            praiseProtocol = null;
        }
        praiseProtocol = TogetherWebAPI.feedPraise(App.app, bean.id);
        praiseProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
            @Override
            public void onResult(Bean o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded()) {
                                TogetherCommon.dimissProgres();
                                bean.is_zan = 1;
                                // "5" becomes "6"; an unparseable count is taken as 0 and becomes
                                // "1".
                                bean.lCount = (StringUtils.toInt(bean.lCount, 0) + 1) + "";

                                for (int i = 0; i < views.size(); i++) {
                                    ((FeedListView) views.get(i)).refresh();
                                }
                                //写入每日任务完成的数据
                                ((BaseActivity) getActivity()).getMissionCurrent(view.findViewById(R.id.root));
                                TogetherCommon.showToast(getActivity(), "点赞成功", Toast.LENGTH_SHORT);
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
                            TogetherCommon.showExceptionToast(getActivity(), e, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        });
    }


    /*圈子头部部分*/
    private RecipeHomeBean.HeaderBean header;

    /**
     * Banner row. The pager is built once per new row view, then images are rebound for the
     * current banner list on every call.
     */
    private View getBannerView(View convertView, Object o) {
        final View convertView1;
        BannerViewHolder holder;
        if (convertView == null) {

            holder = new BannerViewHolder();
            convertView = View.inflate(App.app, R.layout.v_home_header, null);
            convertView1 = convertView;

            int width = Device.getInstance(App.app).getDeviceWidth();
            double height = (new BigDecimal(width / 750)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
            Logger.d("height", width + "--" + height + "");
            // Height scales 206 by width/750 rounded to 5 places. For example, width 1080 gives
            // 1.44 × 206 = 296.64, truncated to 296 px.
            int viewHeight = (int) ((new BigDecimal(width / 750f)).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue() * 206d);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, viewHeight);
            convertView.setLayoutParams(lp);
            holder.viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
            holder.containerView = (LinearLayout) convertView.findViewById(R.id.navigation_container);

            final BannerViewHolder finalHolder = holder;
            holder.viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes notifyDataSetChanged rebuild every page, so rebound
                    // ImageViews pick up their new banner tags.
                    return POSITION_NONE;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    //手动写 数组下标越界 防止没有及时动态变化的数据出错
                    if (position < 0) {
                        position = 0;
                    }
                    if (position > finalHolder.views.size()) {
                        position = finalHolder.views.size();
                    }
                    final ImageView view = finalHolder.views.get(position);

                    try {
                        // The banner is read from the ImageView's tag, which is set during binding
                        // below. A missing tag throws here and is logged.
                        final RecipeHomeBean.Banner banner = (RecipeHomeBean.Banner) view.getTag(R.id.data_id);
                        Logger.d("hearder", banner.iu);
                        GlideUtil.loadImageView(getActivity(), banner.iu, view, false);
                        view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                URLJumpHelper.jump(getActivity(), banner.ju, "");
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }

                    // Before any page is selected, the first dot is marked here as focused, since
                    // onPageSelected has not run yet.
                    if (finalHolder.currentPosition == 0) {
                        ((ImageView) (finalHolder.containerView.getChildAt(0).findViewById(R.id.navigation_item_image)))
                                .setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                    }

                    container.addView(view);
                    return view;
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
                    return finalHolder.views.size();
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            });

            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    try {

                        // A manual swipe becomes the next auto-advance target. The next tick stays
                        // on that page, and the cycle continues from there.
                        finalHolder.currentPosition = position;
                        for (int i = 0; i < finalHolder.containerView.getChildCount(); i++) {
                            if (i == position) {
                                ((ImageView) (finalHolder.containerView.getChildAt(i).findViewById(R.id.navigation_item_image)))
                                        .setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_focus));
                            } else {
                                ((ImageView) (finalHolder.containerView.getChildAt(i).findViewById(R.id.navigation_item_image)))
                                        .setImageDrawable(getResources().getDrawable(R.drawable.icon_navigation_point_normal));
                            }
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Auto-advances the banner every 6 seconds
            try {
                handler1 = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                if (!isDestroy) {
                                    finalHolder.viewPager.setCurrentItem(finalHolder.currentPosition);
                                    finalHolder.currentPosition++;


                                    if (finalHolder.currentPosition == finalHolder.views.size()) {
                                        finalHolder.currentPosition = 0;
                                    }
                                    // The next tick is queued only while isDestroy is false, so
                                    // setting it ends the loop.
                                    handler1.sendEmptyMessageDelayed(1, 6000);
                                }
                                break;
                        }

                    }
                };
                handler1.sendEmptyMessage(1);
            } catch (Exception e) {
            }
            convertView.setTag(holder);
        } else {
            convertView1 = convertView;
            holder = (BannerViewHolder) convertView.getTag();
        }
        try {
            ArrayList<RecipeHomeBean.Banner> tb = (ArrayList<RecipeHomeBean.Banner>) o;
            // Surplus ImageViews move from the front of views into the pool. With 5 views and 3
            // banners, j = 2 and two are pooled; a negative j skips the loop.
            int j = holder.views.size() - tb.size();
            for (int i = 0; i < j; i++) {
                holder.imageViewRecyclePool.add(holder.views.remove(0));
            }
            // Each banner gets an ImageView: an existing one first, then a pooled one, then a new
            // one.
            for (int i = 0; i < tb.size(); i++) {
                ImageView view;
                if (i < holder.views.size()) {
                    view = holder.views.get(i);
                } else {
                    if (!holder.imageViewRecyclePool.isEmpty()) {
                        view = holder.imageViewRecyclePool.remove(0);
                        holder.views.add(view);
                    } else {
                        view = new ImageView(App.app);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.views.add(view);
                    }
                }
                // This tag is the only link between a page and its banner; instantiateItem reads
                // it.
                view.setTag(R.id.data_id, tb.get(i));
            }
            int i;
            // There is one dot per banner. Existing dots are made visible, and missing ones are
            // inflated.
            for (i = 0; i < tb.size(); i++) {
                if (i < holder.containerView.getChildCount()) {
                    holder.containerView.getChildAt(i).setVisibility(View.VISIBLE);
                } else {
                    final View v = View.inflate(App.app, R.layout.v_navigation_item, null);
                    holder.containerView.addView(v);
                }
            }

            // Dots beyond the banner count are hidden, not removed, so they can be shown again
            // later. With 5 dots and 3 banners, indices 4 and 3 are hidden.
            for (i = holder.containerView.getChildCount(); i > tb.size(); i--) {
                holder.containerView.getChildAt(i - 1).setVisibility(View.GONE);
            }
            holder.viewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Logger.w(e);
        }
        return convertView1;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10008 matches the request started from a feed's comment action.
        if (requestCode == 10008) {
            // Result 1 copies the like state and counts from the returned bean into the object the
            // list shows.
            if (resultCode == 1) {
                Logger.d("onActivityResult", "result");
                if (tempdetailBean != null && data.getSerializableExtra("detailBean") != null) {
                    tempdetailBean.is_zan = ((FeedDetailBean) data.getSerializableExtra("detailBean")).is_zan;

                    tempdetailBean.lCount = ((FeedDetailBean) data.getSerializableExtra("detailBean")).lCount;
                    tempdetailBean.rCount = ((FeedDetailBean) data.getSerializableExtra("detailBean")).rCount;
                    for (int i = 0; i < views.size(); i++) {
                        ((FeedListView) views.get(i)).refresh();
                    }
                }
            } else if (resultCode == 2) {
                // Result 2 removes the remembered feed from every tab and rebuilds the rows.
                for (int i = 0; i < views.size(); i++) {
                    if (((FeedListView) views.get(i)).rs.remove(tempdetailBean)) ((FeedListView) views.get(i)).startPosition--;
                    ((FeedListView) views.get(i)).convertData();
                }

            }
        }
    }

    /**
     * Shared by the group and feed rows, which inflate the same layout.
     */
    public static class DataViewHolder {
        private FeedWidget widget;
    }

}

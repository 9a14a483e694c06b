/*
 * Builds a segmented screen of three recipe list pages, each loading its rows through getData,
 * which does nothing here and is the hook a subclass fills in. Each page owns its pull-to-refresh
 * list, adapter, progress footer, auto-load listener, rows in rs and an offset in startPosition.
 * Pull-to-refresh zeroes the offset and calls getData with isReset true, while first display and
 * auto-load at the end of the list call it with false.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.widget.RecipeListWidget;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.AutoLoadListScrollListener;
import com.ixtanix.together.widget.listview.NetWorkView;
import com.ixtanix.together.widget.listview.PullToRefreshListView;

import java.util.ArrayList;

public class BaseSearchRecipeReultActivity extends BaseActivity {
    /**
     * Pages in tab order; initView fills this list and onDestroy empties it.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
   private   SegmentControlWidget widget;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_category_recipe);
    }
    /**
     * Must run after setContentView, since it looks up segment_control in that layout. Pages are
     * added with sort orders 0, 1 and 2, titled time, popularity and rating, and the widget is
     * refreshed only after addViews.
     */
    public void initView() {
        widget = (SegmentControlWidget) findViewById(R.id.segment_control);
        views.add(new RecipListView("时间", 0));
        views.add(new RecipListView("人气", 1));
        views.add(new RecipListView("评分", 2));
        widget.addViews(views);
        widget.refresh();
        widget.setTopBarHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        views.clear();
    }


    /**
     * One tab page; or keeps the sort order passed to the constructor, and startPosition is the
     * offset that a refresh sets back to 0.
     */
    public class RecipListView extends SegmentControlWidget.ViewPageModel {
        public int or;
        public PullToRefreshListView listView;
        public BaseAdapter adapter;
        public NetWorkView footer;
        public AutoLoadListScrollListener scrollListener;
        public ArrayList<RecipeSimpleBean> rs = new ArrayList<RecipeSimpleBean>();
        public int startPosition = 0;

        protected RecipListView(String title, int sortOrder) {
            super(title);
            this.or = sortOrder;

            listView = (PullToRefreshListView) View.inflate(App.app, R.layout.v_pulltorefresh_listview, null);
            view = listView;

            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startPosition = 0;
                    getData(RecipListView.this, true);
                }
            });
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return rs.size();
                }

                @Override
                public Object getItem(int position) {
                    // getItem and getItemId return placeholders; getView reads rows straight from
                    // rs by position.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, final ViewGroup parent) {
                    // Rows reuse convertView, so the click listener is set again on each bind to
                    // point at the current bean.
                    if (convertView == null) {
                        convertView = View.inflate(App.app, R.layout.w_recipe_list, null);
                    }
                    RecipeListWidget widget = (RecipeListWidget) convertView;
                    try {
                        // A position outside rs is caught and logged, leaving the reused row as it
                        // was.
                        RecipeSimpleBean bean = rs.get(position);
                        widget.refresh(activityContext, bean);
                        widget.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(activityContext, RecipeDetailActivity.class);
                                i.putExtra("recipe_id", bean.id);
                                startActivity(i);
                            }
                        });
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                    return convertView;
                }
            };
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            footer.showProgress();
            // The footer is added before setAdapter, which older Android versions require for
            // ListView footers.
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            scrollListener = new AutoLoadListScrollListener() {
                @Override
                public void request() {
                    getData(RecipListView.this, false);
                }
            };
            listView.setAutoLoadListScrollListener(scrollListener);
            scrollListener.setFlag(false);
        }


        @Override
        protected void onInstantiateItem() {
        }

        @Override
        public void onShow(int i) {
            // Loads only while the page has no rows, so switching back to a filled tab does not
            // fetch again.
            if (rs.isEmpty()) {
                getData(this, false);
            }
        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        protected void onRepeatClick() {

        }
    }
    /**
     * Empty here; each page calls it with itself as view.
     */
    protected void getData(RecipListView view, boolean isReset){

    }
}

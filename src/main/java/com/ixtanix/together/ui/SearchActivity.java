/*
 * Provides a search screen with a query field and two swipeable tabs, recipes and users, each
 * listing that tab's saved search history. A search from the keyboard's search action or the
 * search icon goes through search(), which uses currentItem, set by whichever tab last ran onShow,
 * to pick the tab. That tab opens its result activity with the key as "search_key" and records the
 * key in its history. Each tab keeps its history in memory, reloads it from its repository in
 * onShow and writes it back after every change. Tapping a history entry repeats that search.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.new_ui.SearchUserActivity;
import com.ixtanix.together.respository.SearchRecipeHistoryRepository;
import com.ixtanix.together.respository.SearchUserHistoryRepository;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.NetWorkView;

import java.util.ArrayList;

/**
 * Implements OnClickListener itself so the search icon and the back view share one onClick,
 * dispatched by view id.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView search;
    private SegmentControlWidget widget;
    private EditText searchContent;
    private ImageView clear;
    private View back;

    /**
     * Holds the tabs in the order added in initView: index 0 is the RecipeView and index 1 the
     * UserView, which search() relies on when it casts.
     */
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
    /**
     * Upper bound on entries kept in each tab's history; saveHistory drops the oldest entry beyond
     * it.
     */
    private final int MAX_SIZE = 20;
    /**
     * Tab index last passed to a tab's onShow; 0 sends searches to recipes, any other value sends
     * them to users.
     */
    private int currentItem = 0;

    /**
     * Row view types returned by both adapters' getItemViewType; they must stay within 0 to 2
     * because getViewTypeCount reports 3 types.
     */
    public final int TYPE_TYPE = 0;
    public final int TYPE_ITEM = 1;
    public final int TYPE_CLEAR = 2;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it most
     *                           recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it
     *                           is null.</b>
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search);
        initView();
    }

    private void initView() {
        searchContent = (EditText) findViewById(R.id.search_content);
        searchContent.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            public void afterTextChanged(Editable arg0) {
                // Shows the clear icon only while the field has text; INVISIBLE keeps its layout
                // space while hidden.
                if (arg0.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                // Only the keyboard's search action is handled. An empty query still returns true
                // after the toast, so the action is consumed; other actions return false and get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //搜索
                    String search = searchContent.getText().toString().trim();
                    if (TextUtils.isEmpty(search)) {
                        TogetherCommon.showToast(activityContext, getResources().getString(R.string.no_search), 0);
                        return true;
                    }
                    search(search);
                    return true;
                }
                return false;
            }
        });

        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchContent.setText("");
            }
        });

        widget = (SegmentControlWidget) findViewById(R.id.widget);
        // The titles are the tab labels. Adding the recipe tab first makes it index 0, which
        // matches the currentItem test in search().
        views.add(new RecipeView("食谱"));
        views.add(new UserView("用户"));
        widget.addViews(views);
        widget.refresh();

        search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    /**
     * Ignores convertView and inflates a fresh header row every time, so header rows are never
     * reused.
     */
    private View getTypeViewHolder(View convertView) {
        View itemView = View.inflate(App.app, R.layout.v_search_type, null);
        return itemView;
    }

    /**
     * Recipe tab: its page is a ListView over the in-memory recipe history, with a NetWorkView
     * footer that shows a no-history message when the list is empty.
     */
    public class RecipeView extends SegmentControlWidget.ViewPageModel {

        private ArrayList<String> recipes = new ArrayList<String>();
        private ListView listView = new ListView(App.app);
        private NetWorkView footer;
        private BaseAdapter adapter;

        public RecipeView(String title) {
            super(title);
            // view is the page handed to the segment widget, so this ListView is what the tab
            // displays.
            view = listView;
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setDividerHeight(0);
            listView.setCacheColorHint(getResources().getColor(R.color.bg_transparent));

            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);

            // The footer is a list footer outside the adapter's own count; refrshView toggles its
            // visibility rather than adding rows.
            listView.addFooterView(footer);

            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    // An empty history yields no rows at all, not even the header or clear row;
                    // otherwise two extra rows surround the entries. Example: three keys give 5
                    // rows: position 0 is the header, 1 to 3 are the keys and 4 is the clear row.
                    if (recipes.isEmpty()) {
                        return 0;
                    }
                    return recipes.size() + 2;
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
                    View ret;
                    // Rows are built by view type; the default branch runs only for a type outside
                    // the three constants, which getItemViewType never returns.
                    switch (getItemViewType(position)) {
                        case TYPE_TYPE:
                            ret = getTypeViewHolder(convertView);
                            break;
                        case TYPE_ITEM:
                            ret = getItemView(convertView, position);
                            break;
                        case TYPE_CLEAR:
                            ret = getClearView(convertView);
                            break;
                        default:
                            ret = new TextView(App.app);
                            break;
                    }
                    return ret;
                }

                @Override
                public int getViewTypeCount() {
                    return 3;
                }

                @Override
                public int getItemViewType(int position) {
                    // Position 0 is tested first, and a non-empty list has at least 3 rows, so the
                    // header and the clear row never fall on the same position.
                    if (0 == position) {
                        return TYPE_TYPE;
                    } else if (position == getCount() - 1) {
                        return TYPE_CLEAR;
                    }
                    return TYPE_ITEM;
                }
            };
            listView.setAdapter(adapter);
        }

        /**
         * Inflates a new clear-all row each time. Tapping it empties the history, saves the empty
         * list and refreshes, which drops the adapter to zero rows and shows the no-history
         * footer.
         */
        private View getClearView(View convertView) {
            View clear = View.inflate(App.app, R.layout.v_search_clear, null);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipes.clear();
                    SearchRecipeHistoryRepository.getInstance(App.app).saveHistory(recipes);
                    refrshView();
                }
            });
            return clear;
        }

        private View getItemView(View convertView, int position) {
            ItemViewHolder holder;
            Logger.e("douguo_com", "---test--" + position + "------");
            // Reuses an item row through its ItemViewHolder tag. A recycled convertView here is
            // always an item row, because ListView reuses views per view type.
            if (null == convertView) {
                holder = new ItemViewHolder();
                convertView = View.inflate(App.app, R.layout.v_search_item, null);
                holder.item = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Subtracts 1 for the header row, so position 1 shows the newest entry, at index 0.
            final String s = recipes.get(position - 1);
            Logger.e("douguo_com", "---test--" + (holder.item == null) + "------");
            holder.item.setText(s);
            // The listener is set again on every bind, so a recycled row searches for the key it
            // now shows, not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(s)) {
                        searchRecipe(s);
                    }
                }
            });
            return convertView;
        }

        public class ItemViewHolder {
            public TextView item;
        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        public void onShow(int i) {
            currentItem = i;
            Logger.e("douguo_com", "--current---" + currentItem);
            // A null history from the repository keeps the current in-memory list instead of
            // replacing it.
            if (null != SearchRecipeHistoryRepository.getInstance(App.app).getHistory()) {
                recipes = SearchRecipeHistoryRepository.getInstance(App.app).getHistory();
            }
            refrshView();
        }

        protected void onRepeatClick() {

        }

        protected void onInstantiateItem() {

        }

        /**
         * Must run after every change to recipes so the adapter recounts its rows and the footer
         * matches whether the list is empty.
         */
        public void refrshView() {
            adapter.notifyDataSetChanged();
            if (recipes.isEmpty()) {
                // 提示无数据
                footer.setVisibility(View.VISIBLE);
                footer.showNoData(getResources().getString(R.string.no_history));
            } else {
                footer.setVisibility(View.GONE);
            }
        }

        /**
         * 保存搜索关键字
         *
         * @param key
         */
        public void saveHistory(String key) {
            // Moves the key to the front. Matching entries are removed, the key is inserted at
            // index 0, and if that pushes the size past MAX_SIZE the last, oldest entry is
            // dropped. Example: with 20 entries not containing the key, the insert makes 21 and
            // the 21st is removed, leaving 20.
            for (int i = 0; i < recipes.size(); i++) {
                if (recipes.get(i).equals(key)) {
                    recipes.remove(i);
                }
            }
            if (recipes.contains(key)) {
                recipes.remove(key);
            }
            recipes.add(0, key);
            if (recipes.size() > MAX_SIZE) {
                recipes.remove(recipes.size() - 1);
            }
            // The whole list is written back after each search, so the repository holds the order
            // shown.
            SearchRecipeHistoryRepository.getInstance(App.app).saveHistory(recipes);
            refrshView();
        }

        /**
         * 搜索菜谱，弹出结果页面
         *
         * @param key
         */
        public void searchRecipe(String key) {
            // The result screen gets the query in the "search_key" extra; the history is updated
            // after that activity is started.
            Intent intent = new Intent(activityContext, SearchReciepResultActivity.class);
            intent.putExtra("search_key", key);
            startActivity(intent);
            saveHistory(key);
        }
    }

    /**
     * User tab: mirrors RecipeView step for step, but reads and writes SearchUserHistoryRepository
     * and opens SearchUserActivity. Changes to row layout or history rules must be made in both
     * classes.
     */
    public class UserView extends SegmentControlWidget.ViewPageModel {

        private ArrayList<String> users = new ArrayList<String>();
        private ListView listView = new ListView(App.app);
        private NetWorkView footer;
        private BaseAdapter adapter;

        public UserView(String title) {
            super(title);
            view = listView;
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setDividerHeight(0);
            listView.setCacheColorHint(getResources().getColor(R.color.bg_transparent));
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);

            listView.addFooterView(footer);

            adapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    if (users.isEmpty()) {
                        return 0;
                    }
                    return users.size() + 2;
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
                    View ret;
                    switch (getItemViewType(position)) {
                        case TYPE_TYPE:
                            ret = getTypeViewHolder(convertView);
                            break;
                        case TYPE_ITEM:
                            ret = getItemView(convertView, position);
                            break;
                        case TYPE_CLEAR:
                            ret = getClearView(convertView);
                            break;
                        default:
                            ret = new TextView(App.app);
                            break;
                    }
                    return ret;
                }

                @Override
                public int getViewTypeCount() {
                    return 3;
                }

                @Override
                public int getItemViewType(int position) {
                    if (0 == position) {
                        return TYPE_TYPE;
                    } else if (position == getCount() - 1) {
                        return TYPE_CLEAR;
                    }
                    return TYPE_ITEM;
                }
            };
            listView.setAdapter(adapter);
        }

        private View getClearView(View convertView) {
            View clear = View.inflate(App.app, R.layout.v_search_clear, null);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    users.clear();
                    SearchUserHistoryRepository.getInstance(App.app).saveHistory(users);
                    refrshView();
                }
            });
            return clear;
        }

        private View getItemView(View convertView, int position) {
            ItemViewHolder holder;
            Logger.e("douguo_com", "---test--" + position + "------");
            if (null == convertView) {
                holder = new ItemViewHolder();
                convertView = View.inflate(App.app, R.layout.v_search_item, null);
                holder.item = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            final String s = users.get(position - 1);
            Logger.e("douguo_com", "---test--" + (holder.item == null) + "------");
            holder.item.setText(s);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(s)) {
                        searchUser(s);
                    }
                }
            });
            return convertView;
        }

        public class ItemViewHolder {
            public TextView item;
        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        public void onShow(int i) {
            // Any tab index other than 0 routes searches here, since search() only tests for 0.
            currentItem = i;
            Logger.e("douguo_com", "--current---" + currentItem);
            if (null != SearchUserHistoryRepository.getInstance(App.app).getHistory()) {
                users = SearchUserHistoryRepository.getInstance(App.app).getHistory();
            }
            refrshView();
        }

        protected void onRepeatClick() {

        }

        protected void onInstantiateItem() {

        }

        public void refrshView() {
            adapter.notifyDataSetChanged();
            if (users.isEmpty()) {
                // 提示无数据
                footer.setVisibility(View.VISIBLE);
                footer.showNoData(getResources().getString(R.string.no_history));
            } else {
                footer.setVisibility(View.GONE);
            }
        }

        /**
         * 保存搜索关键字
         *
         * @param key
         */
        public void saveHistory(String key) {
            // Same move-to-front rule as the recipe tab, capped at MAX_SIZE and saved to the user
            // history repository.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).equals(key)) {
                    users.remove(i);
                }
            }
            if (users.contains(key)) {
                users.remove(key);
            }
            users.add(0, key);
            if (users.size() > MAX_SIZE) {
                users.remove(users.size() - 1);
            }
            SearchUserHistoryRepository.getInstance(App.app).saveHistory(users);
            refrshView();
        }

        /**
         * 搜索用户，弹出结果页面
         *
         * @param key
         */
        public void searchUser(String key) {
            // Opens the user search results with the key under "search_key", then records the key
            // in the user history.
            Intent intent = new Intent(activityContext, SearchUserActivity.class);
            intent.putExtra("search_key", key);
            startActivity(intent);
            saveHistory(key);
        }
    }

    @Override
    public void onClick(View v) {
        // The search icon repeats the keyboard action's empty check and toast before calling
        // search().
        switch (v.getId()) {
            case R.id.search:
                String key = searchContent.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    TogetherCommon.showToast(activityContext, getResources().getString(R.string.no_search), 0);
                    return;
                }
                search(key);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Hides the soft keyboard first, then passes the key to the current tab, which both opens the
     * results and updates that tab's history.
     */
    private void search(String key) {
        TogetherCommon.hideKeyboard(activityContext, searchContent);
        if (currentItem == 0) {
            ((RecipeView) views.get(0)).searchRecipe(key);
        } else {
            ((UserView) views.get(1)).searchUser(key);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        views.clear();
        views = null;
    }

}

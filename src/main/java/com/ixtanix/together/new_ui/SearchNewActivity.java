/*
 * Runs a two-page search screen with a search box, where the segment control switches between a
 * user page and a club page. Each page lists its own saved history of past search terms. Whichever
 * page last reported onShow sets currentItem, and both the search button and a tapped history row
 * send the term to that page. The page opens the matching result activity with the term under
 * "search_key" and then records it in its history. Each page keeps its history in memory, reloads
 * it from its repository on onShow, and writes the whole list back to the repository after every
 * change.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.respository.SearchClubHistoryRepository;
import com.ixtanix.together.respository.SearchUserHistoryRepository;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.SegmentControlWidget;
import com.ixtanix.together.widget.listview.NetWorkView;

import java.util.ArrayList;

public class SearchNewActivity extends BaseActivity implements
        OnClickListener {
    private SegmentControlWidget widget;
    private ArrayList<SegmentControlWidget.ViewPageModel> views = new ArrayList<SegmentControlWidget.ViewPageModel>();
    private View back;
    private EditText searchContent;
    private ImageView search;

    private ImageView clear;
    /**
     * Upper bound on each history list; saveHistory drops the oldest entry once an insert pushes
     * the size past it, so a full list of 20 stays at 20.
     */
    private final int MAX_SIZE = 20;

    /**
     * Index of the page shown last, written by each page's onShow and read by search() to pick
     * which page gets the query; it starts at 0, the user page.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_new);
        initView();
    }

    private void initView() {
        searchContent = (EditText) findViewById(R.id.search_content);
        searchContent.setHint("搜索用户");
        // The clear button is shown only while the box holds text; clear is looked up further
        // down, and this callback only reads it once the text has been edited.
        searchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.INVISIBLE);
                }
            }
        });

        clear = (ImageView) findViewById(R.id.clear);
        clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text triggers afterTextChanged above, which hides this button
                // again.
                searchContent.setText("");
            }
        });

        widget = (SegmentControlWidget) findViewById(R.id.widget);
        // The title is the page label in the segment control: users at index 0, clubs at index 1,
        // as search() expects.
        views.add(new UserView("用户"));
        views.add(new RecipeView("俱乐部"));

        widget.addViews(views);

        widget.refresh();

        search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

    }

    /**
     * Inflates a new header row on every call; the recycled convertView passed in is not used.
     */
    private View getTypeViewHolder(View convertView) {
        View view = View.inflate(App.app, R.layout.v_search_type, null);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // Trimmed so that input made only of spaces counts as empty and shows the
                // no_search toast instead of running a search.
                String text = searchContent.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    TogetherCommon.showToast(activityContext, getResources().getString(R.string.no_search), Toast.LENGTH_SHORT);
                } else {
                    search(text);
                }
                break;
            case R.id.back:
                finish();
                break;
        }

    }

    /**
     * Hides the keyboard, then hands the term to the user page when currentItem is 0 and to the
     * club page for any other value.
     */
    private void search(String text) {
        TogetherCommon.hideKeyboard(activityContext, searchContent);
        if (currentItem == 0) {
            ((UserView) views.get(0)).searchUser(text);
        } else {
            ((RecipeView) views.get(1)).searchRecipe(text);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page models and the list itself once the activity is destroyed.
        views.clear();
        views = null;
    }

    /**
     * One page of the segment control: a ListView of past user-search terms with a header row, the
     * terms, a clear row, and a footer that shows a no-history message when the list is empty.
     */
    public class UserView extends SegmentControlWidget.ViewPageModel {

        /**
         * History terms, most recent first; replaced by the repository's list in onShow whenever
         * the repository returns one.
         */
        private ArrayList<String> users = new ArrayList<String>();
        private ListView listView;
        private NetWorkView footer;
        private BaseAdapter adapter;


        public class ItemViewHolder {
            public TextView item;
        }

        public UserView(String title) {
            super(title);
            listView = new ListView(App.app);
            this.view = listView;
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setDividerHeight(0);
            listView.setCacheColorHint(getResources().getColor(R.color.bg_transparent));
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            // Added before setAdapter, which older Android versions require for footer views; the
            // footer sits after all adapter rows, so it still shows when getCount is 0.
            listView.addFooterView(footer);
            adapter = new BaseAdapter() {

                // a header row and a clear row around the history entries
                @Override
                public int getCount() {
                    // Example: 3 terms give 5 rows, with row 0 the header, rows 1 to 3 the terms
                    // and row 4 the clear row; an empty list gives 0 rows, so neither the header
                    // nor the clear row appears.
                    return users.isEmpty() ? 0 : users.size() + 2;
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
                public int getViewTypeCount() {
                    // Three view types, matching TYPE_TYPE, TYPE_ITEM and TYPE_CLEAR, whose values
                    // must stay within 0 to 2 for ListView recycling.
                    return 3;
                }

                @Override
                public int getItemViewType(int position) {
                    if (position == 0) {
                        return TYPE_TYPE;
                    } else {
                        // With a non-empty list the last row is the clear row, and every row
                        // between it and row 0 is a term.
                        if (position == (getCount() - 1)) {
                            return TYPE_CLEAR;
                        }
                        return TYPE_ITEM;
                    }

                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    View view;
                    switch (getItemViewType(position)) {
                        case TYPE_TYPE:
                            view = getTypeViewHolder(convertView);
                            break;
                        case TYPE_ITEM:
                            view = getItemView(convertView, position);
                            break;
                        case TYPE_CLEAR:
                            view = getClearView(convertView);
                            break;

                        default:
                            view = new TextView(App.app);
                            break;
                    }
                    return view;
                }

            };
            listView.setAdapter(adapter);

        }

        /**
         * Reuses the recycled row and its ItemViewHolder when one is passed in, since ListView
         * only hands back rows of the same view type.
         */
        private View getItemView(View convertView, int position) {
            final ItemViewHolder holder;
            Logger.e("douguo_com", "---test--" + position + "------");
            if (convertView == null) {

                holder = new ItemViewHolder();
                convertView = View.inflate(App.app, R.layout.v_search_item,
                        null);
                holder.item = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);

            } else {
                holder =  (ItemViewHolder) convertView.getTag();
            }
            // Positions are offset by the header row, so row 1 shows users.get(0).
            final String s = users.get(position - 1);
            Logger.e("douguo_com",
                    "---test--" + (holder.item == null) + "------");
            holder.item.setText(s);
            // Tapping a term runs the same search again, which also moves that term to the front
            // of the history.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(s)) {
                        searchUser(s);
                    }
                }
            });
            return convertView;
        }

        /**
         * Tapping the clear row empties the history, saves the empty list and refreshes, which
         * makes getCount 0 and shows the footer's no-history message.
         */
        private View getClearView(View convertView) {
            View view = View.inflate(App.app, R.layout.v_search_clear, null);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    users.clear();
                    SearchUserHistoryRepository.getInstance(App.app)
                            .saveHistory(users);
                    refrshView();
                }
            });
            return view;
        }

        @Override
        public void onShow(int i) {
            // Makes this page the target for search() before loading its history.
            currentItem = i;
            Logger.e("douguo_com", "--current---" + currentItem);
            // A null from the repository leaves the current in-memory list in place.
            if (SearchUserHistoryRepository.getInstance(App.app).getHistory() != null) {
                users = SearchUserHistoryRepository.getInstance(App.app)
                        .getHistory();
            }
            refrshView();
        }

        @Override
        protected void onInstantiateItem() {

        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        protected void onRepeatClick() {

        }

        /**
         * Notifies the adapter so the row count is recomputed, then shows the footer with the
         * no_history text only when there are no terms and hides it otherwise.
         */
        public void refrshView() {
            adapter.notifyDataSetChanged();
            if (users.isEmpty()) {
                footer.setVisibility(View.VISIBLE);
                footer.showNoData(getResources().getString(R.string.no_history));
            } else {
                footer.setVisibility(View.GONE);
            }
        }

        /**
         * Moves s to the front of the history: existing entries equal to s are removed first so a
         * repeated term is not listed twice, then s is inserted at index 0. If that makes 21
         * entries, the last and oldest one is dropped, and the full list is then saved and
         * redrawn.
         */
        public void saveHistory(String s) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).equals(s)) {
                    users.remove(i);
                }
            }
            if (users.contains(s)) {
                users.remove(s);
            }
            users.add(0, s);
            if (users.size() > MAX_SIZE) {
                users.remove(users.size() - 1);
            }
            SearchUserHistoryRepository.getInstance(App.app)
                    .saveHistory(users);
            refrshView();
        }

        /**
         * Opens SearchUserActivity with the term under "search_key", then records the term in the
         * history right after startActivity returns.
         */
        public void searchUser(String s) {
            Intent intent = new Intent(activityContext, SearchUserActivity.class);
            intent.putExtra("search_key", s);
            startActivity(intent);
            saveHistory(s);
        }
    }

    /**
     * Club page, built the same way as UserView but backed by SearchClubHistoryRepository and
     * opening SearchClubActivity.
     */
    public class RecipeView extends SegmentControlWidget.ViewPageModel {

        private ArrayList<String> recipes = new ArrayList<String>();
        private ListView listView;
        private NetWorkView footer;
        private BaseAdapter adapter;


        public class ItemViewHolder {
            public TextView item;
        }

        public RecipeView(String title) {
            super(title);
            listView = new ListView(App.app);
            this.view = listView;
            listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listView.setDividerHeight(0);
            listView.setCacheColorHint(getResources().getColor(R.color.bg_transparent));
            footer = (NetWorkView) View.inflate(App.app, R.layout.v_net_work_view, null);
            listView.addFooterView(footer);
            adapter = new BaseAdapter() {

                // a header row and a clear row around the history entries
                @Override
                public int getCount() {
                    return recipes.isEmpty() ? 0 : recipes.size() + 2;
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
                public int getViewTypeCount() {
                    return 3;
                }

                @Override
                public int getItemViewType(int position) {
                    if (position == 0) {
                        return TYPE_TYPE;
                    } else {
                        if (position == (getCount() - 1)) {
                            return TYPE_CLEAR;
                        }
                        return TYPE_ITEM;
                    }

                }

                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    View view;
                    switch (getItemViewType(position)) {
                        case TYPE_TYPE:
                            view = getTypeViewHolder(convertView);
                            break;
                        case TYPE_ITEM:
                            view = getItemView(convertView, position);
                            break;
                        case TYPE_CLEAR:
                            view = getClearView(convertView);
                            break;

                        default:
                            view = new TextView(App.app);
                            break;
                    }
                    return view;
                }

            };
            listView.setAdapter(adapter);

        }

        private View getItemView(View convertView, int position) {
            ItemViewHolder holder;
            Logger.e("douguo_com", "---test--" + position + "------");
            if (convertView == null) {

                holder = new ItemViewHolder();
                convertView = View.inflate(App.app, R.layout.v_search_item,
                        null);
                holder.item = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);

            } else {
                holder =  (ItemViewHolder) convertView.getTag();
            }
            // Offset by the header row as in UserView, so row 1 shows recipes.get(0).
            final String s = recipes.get(position - 1);
            Logger.e("douguo_com",
                    "---test--" + (holder.item == null) + "------");
            holder.item.setText(s);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(s)) {
                        searchRecipe(s);
                    }
                }
            });
            return convertView;
        }

        private View getClearView(View convertView) {
            View view = View.inflate(App.app, R.layout.v_search_clear, null);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    recipes.clear();
                    SearchClubHistoryRepository.getInstance(App.app)
                            .saveHistory(recipes);
                    refrshView();
                }
            });
            return view;
        }

        @Override
        public void onShow(int i) {
            // Makes search() route the next query to this page whenever i is not 0.
            currentItem = i;
            Logger.e("douguo_com", "--current---" + currentItem);
            if (SearchClubHistoryRepository.getInstance(App.app).getHistory() != null) {
                recipes = SearchClubHistoryRepository.getInstance(App.app)
                        .getHistory();
            }
            refrshView();
        }

        @Override
        protected void onInstantiateItem() {

        }

        @Override
        public void onHide(int lastPosition) {

        }

        @Override
        protected void onRepeatClick() {

        }

        public void refrshView() {
            adapter.notifyDataSetChanged();
            if (recipes.isEmpty()) {
                footer.setVisibility(View.VISIBLE);
                footer.showNoData(getResources().getString(R.string.no_history));
            } else {
                footer.setVisibility(View.GONE);
            }
        }

        /**
         * Same front insert and 20-entry cap as UserView.saveHistory, saved to the club history
         * repository.
         */
        public void saveHistory(String s) {
            for (int i = 0; i < recipes.size(); i++) {
                if (recipes.get(i).equals(s)) {
                    recipes.remove(i);
                }
            }
            if (recipes.contains(s)) {
                recipes.remove(s);
            }
            recipes.add(0, s);
            if (recipes.size() > MAX_SIZE) {
                recipes.remove(recipes.size() - 1);
            }
            SearchClubHistoryRepository.getInstance(App.app).saveHistory(recipes);
            refrshView();
        }

        /**
         * Opens SearchClubActivity with the term under "search_key", then records the term in the
         * club history.
         */
        public void searchRecipe(String s) {
            Intent intent = new Intent(activityContext,
                    SearchClubActivity.class);
            intent.putExtra("search_key", s);
            startActivity(intent);
            saveHistory(s);
        }
    }

    /**
     * View type ids for both history adapters: row 0 is TYPE_TYPE, the last row is TYPE_CLEAR and
     * every row between them is TYPE_ITEM.
     */
    public final int TYPE_TYPE = 0;
    public final int TYPE_ITEM = 1;
    public final int TYPE_CLEAR = 2;
}

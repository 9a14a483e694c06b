/*
 * Shows the recipe drafts as a list, one row per draft with its title, modify time and first cover
 * picture. The adapter and the click listener both read the shared drafts list. onStart clears
 * that list and refills it with only the RecipeBean entries, toggles the empty view, then notifies
 * the adapter. A tap sends the tapped draft's local_id to CreateRecipeStepActivity.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.DraftBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.glide.GlideUtil;

import java.util.ArrayList;

/**
 * The recipe drafts kept in DraftRepository, reread on every onStart; a draft reopens in
 * CreateRecipeStepActivity.
 */
public class MyDraftActivity extends BaseActivity {
    /**
     * Shared by the adapter and the click listener, so a position always indexes the same list the
     * rows were drawn from; it holds RecipeBean entries only because onStart filters out other
     * draft types.
     */
    private ArrayList<RecipeBean> drafts = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Visible only when the refill in onStart leaves no recipe drafts.
     */
    private View empty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_draft);
        empty = findViewById(R.id.empty);
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return drafts.size();
            }

            @Override
            public Object getItem(int position) {
                return drafts.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The id is just the position, so it names a different draft whenever the list is
                // refilled in a new order.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses the recycled row and inflates i_draft only when the list has none to
                // give.
                if (view == null) {
                    view = View.inflate(App.app, R.layout.i_draft, null);
                }
                RecipeBean bean = drafts.get(position);
                ((TextView) view.findViewById(R.id.draft_title)).setText(TextUtils.isEmpty(bean.title) ? "未命名食谱" : bean.title);
                ((TextView) view.findViewById(R.id.draft_time)).setText(bean.getModifyTime());
                ImageView cover = (ImageView) view.findViewById(R.id.draft_cover);
                // With no cover image the view is cleared rather than left alone, so a recycled
                // row never keeps the previous draft's picture.
                if (TextUtils.isEmpty(bean.getFirstCoverImage())) {
                    cover.setImageDrawable(null);
                } else {
                    GlideUtil.loadImageView(App.app, bean.getFirstCoverImage(), cover);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activityContext, CreateRecipeStepActivity.class);
                // Only the draft's local_id travels in the intent; the draft object itself is not
                // passed.
                intent.putExtra("recipe_local_id", drafts.get(position).local_id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared first so that each return to this screen does not append the same drafts a
        // second time.
        drafts.clear();
        for (DraftBean draft : DraftRepository.getInstance(App.app).getDrafts()) {
            // Drafts of other types in the repository are skipped and never listed.
            if (draft instanceof RecipeBean) {
                drafts.add((RecipeBean) draft);
            }
        }
        empty.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.GONE);
        // Runs after the empty view is set and the list is refilled, so the rows redraw from the
        // new contents.
        adapter.notifyDataSetChanged();
    }
}

/*
 * Lets the user choose oven tags for a recipe and writes that choice back into the stored recipe
 * tag list. onCreate loads the stored tags flagged isOven into tgs and selecteTags and builds the
 * list view. getData then fetches the tag groups from the web API, and convertData flattens each
 * group into a header row and a tag row and decides which tags start out selected. Taps go through
 * onTagClick, which changes the isSelected flags within one group and redraws the list. The
 * confirm menu item gathers every selected tag, puts it in place of the old oven tags in the
 * repository, and finishes with RESULT_OK.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.bean.TagsPageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.RecipeTagsRepository;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.AutoWrapWidget;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class RecipeOvenTagsActivity extends BaseActivity {
    /**
     * Row kinds for the adapter. They must stay 0 and 1, because getViewTypeCount reports 2 and
     * Android expects view types in that range.
     */
    private static final int TYPE_TYPE = 0;
    private static final int TYPE_MULTIPLE = 1;
    /**
     * Holds the saved oven tags first, then the defaults picked in convertData. On confirm it is
     * rebuilt from every selected tag.
     */
    private ArrayList<TagBean> tgs = new ArrayList<>();
    /**
     * Selected tags keyed by tag id, seeded from the saved oven tags and used by convertData to
     * decide the initial selection. The confirm action reads the isSelected flags, not this map.
     */
    private ConcurrentHashMap<String, TagBean> selecteTags = new ConcurrentHashMap<>();
    /**
     * itemType and itemData are parallel lists: index n of each describes list row n, a header
     * string followed by its group.
     */
    private ArrayList<Integer> itemType = new ArrayList<>();
    private ArrayList<Object> itemData = new ArrayList<>();// type names (String) and tag groups (TagsBean)
    /**
     * Created on the UI thread, so the network callbacks post their view work there.
     */
    private Handler handler = new Handler();
    private int seletedColor;
    private int normalColor;
    private TagsPageBean tagsPageBean;
    private Drawable drNormalbg, drSeletedbg;
    /**
     * A third of the screen width in pixels, the narrowest a tag cell may be; for example, 1080 px
     * gives 360.
     */
    int minWidth = Device.getInstance(App.app).getDeviceWidth() / 3;
    /**
     * Scratch value for the tag currently being laid out in getTagsView.
     */
    int tagWidth;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    /**
     * The pending tag request, kept so it can be cancelled on reload or destroy.
     */
    private Protocol protocol;
    private final String TAG = RecipeOvenTagsActivity.class.getSimpleName();
    private ListView listview;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_tags);
        // Only tags flagged isOven belong on this screen; onOptionsItemSelected keeps the rest of
        // the stored list as it is.
        ArrayList<TagBean> tagBeens = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
        if (tagBeens != null) {
            for (int i = 0; i < tagBeens.size(); i++) {
                if (tagBeens.get(i).isOven) {
                    tgs.add(tagBeens.get(i));
                }
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        tv_title.setText("烤箱信息");
        for (TagBean tagBean : tgs) {
            selecteTags.put(tagBean.id, tagBean);
        }
        seletedColor = getResources().getColor(R.color.text_e25251);
        normalColor = getResources().getColor(R.color.text_c1c0c1);
        drNormalbg = getResources().getDrawable(R.drawable.shape_3333_app_transparent_text_c1c0c1_2);
        drSeletedbg = getResources().getDrawable(R.drawable.shape_3333_app_transparent_text_e2525251_0);
        // initView must run before getData, since both result callbacks call
        // adapter.notifyDataSetChanged.
        initView();
        getData();

    }

    private void getData() {
        TogetherCommon.showProgress(activityContext);
        // Cancels an earlier request so its result cannot overwrite the new one.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getTagBrand(App.app);
        protocol.startTrans(new OnJsonProtocolResult(TagsPageBean.class) {
            @Override
            public void onResult(final Bean o) {
                // The callback may arrive off the main thread, so posting moves the view work onto
                // it. The isDestroy check skips that work once the activity is gone.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            tagsPageBean = (TagsPageBean) o;
                            TogetherCommon.dimissProgres();
                            convertData((TagsPageBean) o);
                        }
                    }
                });
            }

            @Override
            public void onException(final Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            TogetherCommon.showExceptionToast(activityContext, e, 0);
                            // Refreshes the list with the rows it already holds, which are none if
                            // no data has loaded yet.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the rows: a group titled t with tags [a, b] becomes a header row t followed by a
     * row for the group itself.
     */
    private void convertData(TagsPageBean pageBean) {
        itemType.clear();
        itemData.clear();
        for (TagsPageBean.TagsBean bean : pageBean.tgs) {
            itemType.add(TYPE_TYPE);
            itemData.add(bean.t);
            for (TagBean tag : bean.tgs) {
                // Every fetched tag is marked as an oven tag, so the isOven check below always
                // adds the default to tgs.
                tag.isOven = true;
            }
            // with fewer than two saved oven tags, the first tag of the group is preselected unless
            // the group already holds a saved tag
            for (TagBean tag : bean.tgs) {
                // tgs grows with each default added, so the size check counts those too. With no
                // saved tags and three groups, the first two groups get their first tag, and the
                // third, lacking a saved tag, starts with none selected.
                if (tgs.size() >= 2 || hasSavedTag(bean)) {
                    if (selecteTags.containsKey(tag.id)) {
                        tag.isSelected = true;
                    } else {
                        tag.isSelected = false;
                    }
                } else {
                    tag.isSelected = true;
                    if (tag.isOven) {
                        tgs.add(tag);
                    }
                    // Only the first tag is changed; the other tags of the group keep the flag
                    // they arrived with.
                    break;
                }
            }
            itemType.add(TYPE_MULTIPLE);
            itemData.add(bean);
        }
        // Defaults go into the map only after the loop, so hasSavedTag above sees only the saved
        // tags.
        for (TagBean tagBean : tgs) {
            selecteTags.put(tagBean.id, tagBean);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches by id, so a saved tag counts even though it is a different object from the fetched
     * one.
     */
    private boolean hasSavedTag(TagsPageBean.TagsBean bean) {
        for (TagBean tag : bean.tgs) {
            if (selecteTags.containsKey(tag.id)) {
                return true;
            }
        }
        return false;
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview);
        // Rows come straight from itemType and itemData, so both lists must change together before
        // notifyDataSetChanged.
        adapter = new BaseAdapter() {
            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getCount() {
                return itemType.size();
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
                // Header rows get a type view; all other rows get the tag grid.
                return getItemViewType(position) == TYPE_TYPE ? getTypeView(convertView, getItem(position)) :
                        getTagsView(convertView, getItem(position), getItemViewType(position));
            }
        };
        listview.setAdapter(adapter);
    }

    private View getTagsView(View convertView, Object item, final int type) {
        View tagView;
        SingeChoiceViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent. The holder caches the AutoWrapWidget so recycled rows skip
            // the lookup.
            tagView = View.inflate(App.app, R.layout.v_recipe_tag_single_item, null);
            holder = new SingeChoiceViewHolder();
            holder.widget = (AutoWrapWidget) tagView.findViewById(R.id.auto_layout);
            tagView.setTag(holder);
        } else {
            tagView = convertView;
            holder = (SingeChoiceViewHolder) tagView.getTag();
        }
        try {
            int childCount = holder.widget.getChildCount();
            final TagsPageBean.TagsBean bean = (TagsPageBean.TagsBean) item;
            int tagSize = bean.tgs.size();
            // Reuses the existing children for the first childCount tags and inflates more when
            // the group is larger.
            for (int i = 0; i < tagSize; i++) {
                View view;
                if (i < childCount) {
                    view = holder.widget.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view = View.inflate(App.app, R.layout.v_oven_tag_item, null);
                    holder.widget.addView(view);
                }
                final TagBean tagBean = bean.tgs.get(i);
                TextView textView = (TextView) view.findViewById(R.id.tag_name);
                textView.setText(tagBean.tn);
                // UNSPECIFIED lets the text report its natural width.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                textView.measure(w, h);
                // a tag is twice its text width, but at least a third of the screen
                tagWidth = textView.getMeasuredWidth() * 2;
                Logger.d("tagWidth", tagWidth + "-=--" + minWidth);
                // With minWidth 360, text of 150 px gives 300, so the cell is 360; text of 200 px
                // gives 400, which is used. Equal values fall to the else branch with the same
                // result.
                if (minWidth < tagWidth) {
                    ViewGroup.LayoutParams layoutp = new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutp);
                } else {
                    ViewGroup.LayoutParams layoutp = new ViewGroup.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(layoutp);
                }
                // Colours follow the isSelected flag, so the redraw after onTagClick shows the new
                // choice.
                if (tagBean.isSelected) {
                    textView.setTextColor(seletedColor);
                    textView.setBackgroundResource(R.drawable.shape_3333_app_transparent_text_e2525251_0);
                } else {
                    textView.setTextColor(normalColor);
                    textView.setBackgroundResource(R.drawable.shape_3333_app_transparent_text_c1c0c1_2);
                }
                // The listener is replaced on each bind, so it captures this bind's group and tag.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagClick(bean, tagBean, type);
                    }
                });

            }
            // Hides surplus children from the end and keeps them for reuse: childCount 5 and
            // tagSize 3 hide children 4 and 3.
            if (childCount > tagSize) {
                for (int i = childCount; i > tagSize; i--) {
                    holder.widget.getChildAt(i - 1).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return tagView;
    }

    /**
     * For each tag of the group, walks the map and drops an entry only when it holds that same
     * object; saved instances from the repository are never identical to fetched tags. Each pass
     * clears the group tag's flag, then marks the clicked tag and stores it under its id. In
     * effect only the clicked tag stays selected in its group, and other groups are untouched.
     * With an empty map the inner loop never runs, so nothing changes.
     */
    public void onTagClick(TagsPageBean.TagsBean tags, TagBean tagBean, int type) {
        for (TagBean baseTag : tags.tgs) {
            // ConcurrentHashMap iteration is weakly consistent, so the put below does not throw,
            // and iterator.remove() deletes the current entry.
            for (Iterator<?> iterator = selecteTags.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next().toString();
                TagBean selTag = selecteTags.get(key);
                if (baseTag == selTag) {
                    selecteTags.remove(selTag);
                    iterator.remove();
                }
                for (TagBean bean : tags.tgs) {
                    baseTag.isSelected = false;
                }
                tagBean.isSelected = true;
                if (tagBean.isSelected) {
                    selecteTags.put(tagBean.id, tagBean);
                } else selecteTags.remove(tagBean.id);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void logException(Exception e) {
        Logger.w(TAG, e.toString());
    }

    /**
     * Caches the tag grid of a recycled group row.
     */
    private static class SingeChoiceViewHolder {
        private AutoWrapWidget widget;
    }

    /**
     * Binds a header row; the item is the group title string set by convertData.
     */
    private View getTypeView(View convertView, Object item) {
        View typeView;
        TypeViewHolder holder;
        if (convertView == null) {
            typeView = View.inflate(App.app, R.layout.v_recipe_tag_type_item, null);
            holder = new TypeViewHolder();
            holder.textView = (TextView) typeView.findViewById(R.id.type_name);
            typeView.setTag(holder);
        } else {
            typeView = convertView;
            holder = (TypeViewHolder) typeView.getTag();
        }
        try {
            String s = (String) item;
            holder.textView.setText(s);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
        return typeView;
    }

    private static class TypeViewHolder {
        private TextView textView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the confirm action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until the tag groups have loaded, confirm does nothing here and falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_confirm && tagsPageBean != null) {
            // Rebuilds tgs from the isSelected flags across all groups, in group order.
            tgs.clear();
            for (int i = 0; i < tagsPageBean.tgs.size(); i++) {
                for (int j = 0; j < tagsPageBean.tgs.get(i).tgs.size(); j++) {
                    if (tagsPageBean.tgs.get(i).tgs.get(j).isSelected) {
                        tgs.add(tagsPageBean.tgs.get(i).tgs.get(j));
                    }
                }
            }
            // Replaces the old oven tags with the new selection and keeps every non-oven tag. With
            // no stored list, a new list holds only the selection.
            ArrayList<TagBean> oldTagBeans = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
            ArrayList<TagBean> delTagBeans = new ArrayList<>();
            if (oldTagBeans != null) {
                for (int i = 0; i < oldTagBeans.size(); i++) {
                    if (oldTagBeans.get(i).isOven) {
                        delTagBeans.add(oldTagBeans.get(i));
                    }
                }
                oldTagBeans.removeAll(delTagBeans);
                oldTagBeans.addAll(tgs);
            } else {
                oldTagBeans = new ArrayList<>();
                oldTagBeans.addAll(tgs);
            }
            // The result intent carries no extras; the chosen tags are saved in the repository.
            Intent intent = new Intent();
            RecipeTagsRepository.getInstance(App.app).saveRecipeTag(oldTagBeans);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request and drops queued posts, so no callback touches the views after
        // destroy.
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        handler.removeCallbacksAndMessages(null);
        tgs.clear();
        selecteTags.clear();
        itemData.clear();
        itemType.clear();
    }
}

/*
 * Lets the user pick between one and five recipe tags from a server-supplied catalogue and writes
 * the choice back to RecipeTagsRepository. onCreate seeds the selection from the stored tags whose
 * isOven flag is false. getData then fetches every tag group, and convertData flattens the groups
 * into the parallel itemType/itemData lists. The anonymous adapter renders those lists as a group
 * heading followed by a wrapping row of tag chips. Each chip click goes through onTagClick, which
 * updates selecteTags, count and the title counter. The confirm menu item merges the selection
 * with the stored isOven tags, saves, and finishes with RESULT_OK.
 */
package com.ixtanix.together.ui;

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
import java.util.HashMap;
import java.util.Iterator;

public class RecipeTagsActivity extends BaseActivity {

    private BaseAdapter adapter;
    private Protocol protocol;
    private ListView listview;
    private static final int TYPE_TYPE = 0;
    private static final int TYPE_MULTIPLE = 1;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    /**
     * Holds the stored non-oven tags while the screen starts; on confirm it is cleared and
     * refilled with the final selection.
     */
    private ArrayList<TagBean> tgs = new ArrayList<>();
    /**
     * Selected tags keyed by id; after any click its size becomes the authoritative count, and a
     * tag id listed in several groups is counted once.
     */
    private HashMap<String, TagBean> selecteTags = new HashMap<>();
    private int seletedColor;
    private int normalColor;
    private Drawable drNormalbg;
    private Drawable drSeletedbg;

    /**
     * Parallel to itemData: the value at index i decides whether row i is a heading (TYPE_TYPE) or
     * a chip row (TYPE_MULTIPLE).
     */
    private ArrayList<Integer> itemType = new ArrayList<>();

    /**
     * Heading rows hold the group's title string t, chip rows hold the whole TagsBean; each group
     * adds two rows, so 3 groups give 6 list rows.
     */
    private ArrayList<Object> itemData = new ArrayList<>();
    private Handler handler = new Handler();

    /**
     * Fixed chip width of one third of the device width, e.g. 1080 px gives 360 px per chip.
     */
    int tagWidth = Device.getInstance(App.app).getDeviceWidth() / 3;
    /**
     * Number of currently selected tags; onTagClick keeps it between 1 and 5.
     */
    int count = 0;


    private final String TAG = RecipeTagsActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_recipe_tags);
        ArrayList<TagBean> tagBeens = RecipeTagsRepository.getInstance(App.app).getRecipeTags();

        // Only tags with isOven false are editable here; the isOven ones stay in the repository
        // and are kept when saving.
        for (int i = 0; i < tagBeens.size(); i++) {
            if (!tagBeens.get(i).isOven) {
                tgs.add(tagBeens.get(i));
            }
        }

        count = tgs.size();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // Title shows the selection against the limit, e.g. "3 / 5".
        tv_title.setText(count + " / 5");

        for (TagBean tagBean : tgs) {

            // Seeds the selection by id so convertData can mark the matching tags in the freshly
            // fetched catalogue.
            selecteTags.put(tagBean.id, tagBean);

        }

        seletedColor = getResources().getColor(R.color.text_25ad79);
        normalColor = getResources().getColor(R.color.text_c1c0c1);

        drNormalbg = getResources().getDrawable(R.drawable.shape_3333_app_transparent_text_c1c0c1_2);
        drSeletedbg = getResources().getDrawable(R.drawable.shape_3333_app_transparent_text_25ad79_2);


        initView();

        getData();
    }

    /**
     * Cancels any request still running before starting a new one; both callbacks post to the
     * main-thread handler and do nothing once isDestroy is set.
     */
    private void getData() {
        TogetherCommon.showProgress(activityContext);
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        protocol = TogetherWebAPI.getTagAll(App.app);
        protocol.startTrans(new OnJsonProtocolResult(TagsPageBean.class) {
            @Override
            public void onResult(final Bean bean) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroy) {
                            TogetherCommon.dimissProgres();
                            convertData((TagsPageBean) bean);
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
                            adapter.notifyDataSetChanged();
                        }

                    }
                });

            }
        });
    }

    /**
     * Server beans are new instances, so selection is restored by matching ids against
     * selecteTags; isSelected is only ever set to true here, never cleared.
     */
    private void convertData(TagsPageBean tagsPageBean) {
        itemType.clear();
        itemData.clear();
        for (TagsPageBean.TagsBean tagBean : tagsPageBean.tgs) {
            itemType.add(TYPE_TYPE);
            itemData.add(tagBean.t);
            for (TagBean tgBean : tagBean.tgs) {
                if (selecteTags.containsKey(tgBean.id)) {
                    tgBean.isSelected = true;
                }
            }
            itemType.add(TYPE_MULTIPLE);
            itemData.add(tagBean);
        }

        adapter.notifyDataSetChanged();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview);


        adapter = new BaseAdapter() {
            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
            }

            @Override
            public int getViewTypeCount() {
                // Must match the two type constants 0 and 1, since getItemViewType returns values
                // straight from itemType.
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
                // Heading rows get the title view; every other row gets the chip row for its
                // TagsBean.
                return getItemViewType(position) == TYPE_TYPE ? getTypeView(convertView, getItem(position)) : getTagsView(convertView, getItem(position), getItemViewType(position));
            }
        };

        listview.setAdapter(adapter);
    }

    /**
     * Recycles chip views inside the AutoWrapWidget: existing children are rebound, missing ones
     * are inflated, and surplus ones are hidden. Example: 5 children and 3 tags rebinds children
     * 0–2 and hides 3–4; 5 children and 7 tags reuses 5 and inflates 2.
     */
    private View getTagsView(View convertView, Object item, final int type) {

        SingeChoiceViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_recipe_tag_single_item, null);
            holder = new SingeChoiceViewHolder();
            holder.widget = (AutoWrapWidget) convertView.findViewById(R.id.auto_layout);


            convertView.setTag(holder);
        } else {
            holder = (SingeChoiceViewHolder) convertView.getTag();
        }
        try {
            int childCount = holder.widget.getChildCount();
            final TagsPageBean.TagsBean tagBean = (TagsPageBean.TagsBean) item;
            int tagSize = tagBean.tgs.size();

            for (int i = 0; i < tagSize; i++) {

                final View view;
                // A reused child may have been hidden by an earlier binding with fewer tags, so it
                // is made visible again.
                if (i < childCount) {
                    view = holder.widget.getChildAt(i);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view = View.inflate(App.app, R.layout.v_tag_item, null);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                    holder.widget.addView(view);
                }
                final TagBean bean = tagBean.tgs.get(i);
                TextView textView = (TextView) view.findViewById(R.id.tag_name);
                textView.setText(bean.tn);
                if (bean.isSelected) {
                    textView.setTextColor(seletedColor);
                    textView.setBackgroundDrawable(drSeletedbg);
                } else {
                    textView.setTextColor(normalColor);
                    textView.setBackgroundDrawable(drNormalbg);
                }
                // The listener is replaced on every bind so it captures the group and tag of the
                // current position, not those of a recycled row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTagClick(tagBean, bean, type);
                    }
                });

            }

            if (childCount > tagSize) {
                // Counts down from childCount to tagSize + 1 and hides child i - 1, i.e. every
                // child at index tagSize or above.
                for (int i = childCount; i > tagSize; i--) {
                    holder.widget.getChildAt(i - 1).setVisibility(View.GONE);

                }
            }

        } catch (Exception e) {
            LoggerException(e);
        }
        return convertView;
    }

    /**
     * Refuses to deselect the last selected tag or to select a sixth one. Otherwise it toggles the
     * tag, updates selecteTags, recomputes count from the map size, and redraws every row so chip
     * colours follow isSelected.
     */
    public void onTagClick(TagsPageBean.TagsBean tags, TagBean tagBean, int type) {
        if (count == 1 && tagBean.isSelected) {
            TogetherCommon.showToast(activityContext, "至少选择一个标签", 0);
        } else if (count == 5 && !tagBean.isSelected) {
            TogetherCommon.showToast(activityContext, "最多选择五个标签", 0);
        } else {
            tagBean.isSelected = !tagBean.isSelected;
            if (tagBean.isSelected) {
                selecteTags.put(tagBean.id, tagBean);
            } else {
                selecteTags.remove(tagBean.id);
            }
            count = selecteTags.size();
            adapter.notifyDataSetChanged();
            tv_title.setText(count + " / 5");
        }


    }


    private void LoggerException(Exception e) {
        Logger.w(TAG, e.toString());
    }


    private View getTypeView(View convertView, Object item) {

        TypeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_recipe_tag_type_item, null);
            holder = new TypeViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        try {
            String s = (String)item;
            holder.textView.setText(s);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }


        return convertView;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            tgs.clear();
            // HashMap iteration order decides the saved order, so it need not match the order in
            // which tags were clicked.
            Iterator it =  selecteTags.keySet().iterator();
            while (it.hasNext()){
               String key =it.next().toString();
                tgs.add(selecteTags.get(key));
            }
            // Rebuilds the stored list: the old non-oven tags are removed, the isOven tags are
            // kept, and the new selection is appended before saving.
            ArrayList<TagBean> oldTagBeans = RecipeTagsRepository.getInstance(App.app).getRecipeTags();

            ArrayList<TagBean> delTagBeans = new ArrayList<TagBean>();
            for (int i = 0; i < oldTagBeans.size(); i++) {
                if (!oldTagBeans.get(i).isOven) {
                    delTagBeans.add(oldTagBeans.get(i));
                }
            }
            oldTagBeans.removeAll(delTagBeans);
            oldTagBeans.addAll(tgs);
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
        if (protocol != null) {
            protocol.cancel();
            protocol = null;
        }
        // Pending posted callbacks are dropped along with the cancelled request, so no result
        // touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        tgs.clear();
        selecteTags.clear();
        itemData.clear();
        itemType.clear();
    }

    private static class SingeChoiceViewHolder {
        private AutoWrapWidget widget;
    }

    private static class TypeViewHolder {
        private TextView textView;
    }
}

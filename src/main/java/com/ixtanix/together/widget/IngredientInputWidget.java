/*
 * Edits one ingredient row. The name field offers substring suggestions from a list that a worker
 * thread loads out of the app's assets. The dosage field offers unit suffixes once only digits are
 * typed. Inflation calls initView, which finds the child views and starts the load; refreshView
 * must then bind the bean, create both adapters and attach the focus and text listeners. Every
 * keystroke in either field is copied into the shared ingredientBean and pushed to the
 * onInputListener, so setOnInputListener is needed before the user types. getIngredientBean checks
 * that the row is either fully filled or fully empty before saving.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.IngredientsSuggestBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.TogetherCommon;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 * 用料单项输入
 */
public class IngredientInputWidget extends LinearLayout {
    private EditText ingredient_name, ingredient_dosage;
    private FrameLayout f_tips;
    private ListView amountListView;
    private ListView ingredientListView;
    private BaseAdapter ingredientBaseAdapter, amontBaseAdapter;
    /**
     * Matches currently shown by the name suggestion list. It is emptied and refilled in place and
     * never replaced after construction.
     */
    private ArrayList<String> suggests;
    /**
     * Full suggestion list. It starts empty and the loading thread swaps in a whole new list, so
     * volatile makes the new reference visible to the main thread that searches it.
     */
    private volatile ArrayList<String> ingredients = new ArrayList<>();
    /**
     * Unit suffixes for the dosage list. It holds the eight units while the dosage is all digits
     * and is cleared otherwise.
     */
    private ArrayList<String> amonts = new ArrayList<>();
    private onInputListener inputListener;
    /**
     * Bean edited by this row. refreshView either keeps the caller's bean or, for position -1,
     * replaces it with a new one.
     */
    private RecipeBean.IngredientBean ingredientBean;

    public interface onInputListener {
        void result(View view, RecipeBean.IngredientBean ingredientBean);
    }

    public IngredientInputWidget(Context context) {
        super(context);
        suggests = new ArrayList<>();

    }

    public IngredientInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        suggests = new ArrayList<>();

    }

    public IngredientInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        suggests = new ArrayList<>();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation has finished, so the lookups and the asset load
        // start here rather than in a constructor.
        initView();
    }

    private void initView() {
        ingredient_name = (EditText) findViewById(R.id.ingredient_name);
        ingredient_dosage = (EditText) findViewById(R.id.ingredient_dosage);
        amountListView = (ListView) findViewById(R.id.amont_suggest_list);
        ingredientListView = (ListView) findViewById(R.id.ingredient_suggest_list);
        f_tips = (FrameLayout) findViewById(R.id.f_tips);
        prapareSuggest();
    }

    /**
     * 建议原料
     */
    private void prapareSuggest() {
        // Reads and parses the ingredients asset off the main thread. Until it finishes,
        // ingredients is still the empty list, so anything typed early finds no matches.
        new Thread() {
            @Override
            public void run() {
                IngredientsSuggestBean ingredientsSuggestBean = new IngredientsSuggestBean();
                try {
                    String sgt = FileHelper.getAssetsText(App.app, "ingredients");
                    ingredientsSuggestBean.onParseJson(new JSONObject(sgt));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This assignment sits after the try, so it also runs when reading or parsing
                // throws, publishing whatever the bean holds at that point.
                ingredients = ingredientsSuggestBean.suggests;
            }
    }.start();
}

    /**
     * 编辑框输入搜索
     */
private void searchByEditText(String origin) {
        // Uses a case-sensitive substring match over the full list. For input 红, entries such as
        // 西红柿 and 红枣 would both match.
        ArrayList<String> filter = new ArrayList<>();
        for (String sgt : ingredients) {
        if (sgt.contains(origin)) {
        filter.add(sgt);
        }
        }
        // The matches are copied into the same suggests instance that the adapter reads.
        suggests.clear();
        suggests.addAll(filter);
        // The tips frame is shown only when at least one match exists.
        if (suggests.size() > 0) {
        f_tips.setVisibility(View.VISIBLE);
        } else {
        f_tips.setVisibility(View.GONE);
        }
        // refreshView creates ingredientBaseAdapter before it attaches the watcher that calls this
        // method, so the adapter is set by the time it is used here.
        ingredientBaseAdapter.notifyDataSetChanged();
        }

public void refreshView(final int position,RecipeBean.IngredientBean ingredientBean) {
        this.ingredientBean = ingredientBean;
        // Position -1 marks a new row: the fields are left alone and a fresh bean replaces the one
        // passed in. Any other position fills both fields from the bean. This happens before the
        // watchers below are attached, so it fires neither the listener nor a search.
        if(position != -1){
        ingredient_name.setText(this.ingredientBean.ti);
        ingredient_dosage.setText(this.ingredientBean.dg);
        }else{
        this.ingredientBean = new RecipeBean.IngredientBean();
        }

        // 输入原料提示
        ingredient_name.setOnFocusChangeListener(new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus swaps the lists: the ingredient list shows, the amount list hides, and the
        // cursor moves to the end of the name. Losing focus hides the whole tips frame.
        if (hasFocus) {
        try {
        ingredientListView.setVisibility(View.VISIBLE);
        ingredientBaseAdapter.notifyDataSetChanged();
        amountListView.setVisibility(View.INVISIBLE);
        ingredient_name.setSelection(ingredient_name.getText().toString().length());
        } catch (Exception e) {
        Logger.w(e);
        }
        } else {
        f_tips.setVisibility(View.GONE);
        }

        }
        });

        // A row is inflated fresh on every getView call and convertView is not reused. getItem and
        // getItemId return placeholders, so the click handler indexes suggests by position
        // directly.
        ingredientBaseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
        return suggests.size();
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
        View view = View.inflate(getContext(), R.layout.v_recipe_list_suggests_item, null);

        try {
        String suggest = suggests.get(position);
        // The match is taken against the trimmed input, the same text that searchByEditText
        // filtered with.
        String input = ingredient_name.getEditableText().toString().trim();
        SpannableString spannableString = new SpannableString(suggest);
        int index = suggest.indexOf(input);
        Logger.e("suggest : " + suggest);
        // There are three spans: grey before the match, dark on the typed text, grey after. For
        // suggestion 西红柿 and input 红, index is 1 and the spans cover [0,1), [1,2) and [2,3). If
        // the suggestion does not contain the trimmed input, index is -1, setSpan throws and the catch
        // leaves the row without text.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_959595)), 0, index,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_333333)), index, input.length() + index,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_959595)), input.length() + index,
        suggest.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView s_name = (TextView) view.findViewById(R.id.suggest_name);
        s_name.setText(spannableString);
        } catch (Exception e) {
        Logger.w(e);
        }

        return view;
        }
        };
        ingredientListView = (ListView) findViewById(R.id.ingredient_suggest_list);
        ingredientListView.setAdapter(ingredientBaseAdapter);
        ingredientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The setText below fires the name watcher, which searches again, refills suggests with
        // the chosen name's matches and shows the frame. The clear and hide that follow undo this,
        // so the list closes.
        String ingredient = suggests.get(position);
        ingredient_name.setText(ingredient);
        ingredient_name.setSelection(ingredient.length());
        suggests.clear();
        ingredientBaseAdapter.notifyDataSetChanged();
        f_tips.setVisibility(View.GONE);
        }
        });

        // addTextChangedListener appends rather than replaces, so each call to refreshView adds
        // one more watcher to each field.
        ingredient_name.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both branches store the raw, untrimmed text. inputListener must already be set, or
            // the first keystroke throws.
            if (position == -1) {
                ingredientBean.ti = s.toString();
            } else {
                ingredientBean.ti = s.toString();
            }
            inputListener.result(IngredientInputWidget.this, ingredientBean);
        }

        @Override
        public void afterTextChanged(Editable s) {
        // Blank or whitespace-only text closes the list instead of searching.
        String origin = s.toString().trim();
        if (!TextUtils.isEmpty(origin)) {
        searchByEditText(origin);
        } else {
        f_tips.setVisibility(View.GONE);
        suggests.clear();
        ingredientBaseAdapter.notifyDataSetChanged();
        }
        }
        });

        // 输入用量提示
        ingredient_dosage.setOnFocusChangeListener(new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
        try {
        // Each focus starts with an empty unit list and the frame hidden. Units return only when
        // the dosage text next changes to all digits, so a field that already holds 200 shows no
        // units on focus.
        amonts.clear();
        amountListView.setVisibility(View.VISIBLE);

        if (amonts.size() == 0) {
        f_tips.setVisibility(View.GONE);
        }
        amontBaseAdapter.notifyDataSetChanged();
        ingredientListView.setVisibility(View.INVISIBLE);
        ingredient_dosage.setSelection(ingredient_dosage.getText().toString().length());
        } catch (Exception e) {
        Logger.w(e);
        }
        } else {
        f_tips.setVisibility(View.GONE);
        }
        }
        });

        // Each row shows the current dosage text followed by its unit. With 200 typed, the g row
        // reads 200g.
        amontBaseAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
        return amonts.size();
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
        View view = View.inflate(getContext(), R.layout.v_recipe_list_suggests_item, null);

        final String amont = amonts.get(position);
        TextView s_name = (TextView) view.findViewById(R.id.suggest_name);
        s_name.setText(ingredient_dosage.getEditableText().toString() + amont);

        view.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
        // Choosing a unit writes, for example, 200g into the field. The dosage watcher then sees a
        // non-digit and clears amonts.
        f_tips.setVisibility(View.GONE);
        amountListView.setVisibility(View.GONE);
        ingredient_dosage.setText(ingredient_dosage.getEditableText().toString() + amont);
        ingredient_dosage.setSelection(ingredient_dosage.getText().toString().trim().length());
        }
        });
        return view;
        }
        };

        amountListView.setAdapter(amontBaseAdapter);

        ingredient_dosage.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors the name watcher for the dosage: the raw text goes into dg and the listener
            // is told at once.
            if (position == -1) {
                ingredientBean.dg = s.toString();
            } else {
                ingredientBean.dg = s.toString();
            }
            inputListener.result(IngredientInputWidget.this, ingredientBean);
        }

        @Override
        public void afterTextChanged(Editable s) {
        // Units are added only while amonts is empty. Typing 2 and then 20 adds the eight units
        // once, and the notify just redraws the rows as 20g, 20ml and so on. Text with any other
        // character, such as 1.5 or 20g, clears the list.
        if (s.length() > 0 && TextUtils.isDigitsOnly(s)) {
        if (amonts.isEmpty()) {
        String[] strings = {"g", "ml", "个", "只", "条", "块", "颗", "勺"};
        Collections.addAll(amonts, strings);
        f_tips.setVisibility(View.VISIBLE);
        amountListView.setVisibility(View.VISIBLE);
        }
        } else {
        amonts.clear();
        }
        amontBaseAdapter.notifyDataSetChanged();
        }
        });

        }

public void setOnInputListener(onInputListener listener) {
        this.inputListener = listener;
        }

/**
 * Returns null when exactly one field is filled, after focusing the empty field and showing a
 * toast. A row with both fields empty returns its bean rather than null, so the group accepts it
 * and drops it later. A fully filled row also returns its bean. The checks read the bean, which
 * the watchers keep equal to the field text.
 */
public RecipeBean.IngredientBean getIngredientBean() {
            RecipeBean.IngredientBean bean = null;
            if(!TextUtils.isEmpty(ingredientBean.ti) && TextUtils.isEmpty(ingredientBean.dg)) {
                ingredient_dosage.setFocusable(true);
                ingredient_dosage.setFocusableInTouchMode(true);
                ingredient_dosage.requestFocus();
                ingredient_dosage.requestFocusFromTouch();
                TogetherCommon.showToast((Activity)getContext(), "请输入完整的数据后保存", Toast.LENGTH_SHORT);
            } else if(TextUtils.isEmpty(ingredientBean.ti) && !TextUtils.isEmpty(ingredientBean.dg)) {
                ingredient_name.setFocusable(true);
                ingredient_name.setFocusableInTouchMode(true);
                ingredient_name.requestFocus();
                ingredient_name.requestFocusFromTouch();
                TogetherCommon.showToast((Activity)getContext(), "请输入完整的数据后保存", Toast.LENGTH_SHORT);
            } else if(TextUtils.isEmpty(ingredientBean.ti) && TextUtils.isEmpty(ingredientBean.dg)) {
                return ingredientBean;
            } else {
                bean = ingredientBean;
            }
            return bean;
        }
}

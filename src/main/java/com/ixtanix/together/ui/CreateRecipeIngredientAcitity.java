/*
 * Edits one recipe ingredient, a name and a dosage, and returns it to the caller as the
 * "recipe_ingredient" extra with RESULT_OK. onCreate starts a background load of suggestion names
 * from an asset JSON, reads any existing ingredient from the launch intent, builds the views, then
 * fills the fields. Typing in the name field filters the loaded names by substring into suggests,
 * which one list shows. Typing only digits in the dosage field fills amonts with unit strings for
 * a second list, whose rows append a unit to the typed number. Whichever field has focus decides
 * which list is visible.
 */
package com.ixtanix.together.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.IngredientsSuggestBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.util.FileHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class CreateRecipeIngredientAcitity extends BaseActivity {

    /**
     * The ingredient being edited; null when the intent carried none, in which case confirming
     * creates a new one.
     */
    private RecipeBean.IngredientBean bean;
    private EditText ingredientName, ingredientDosage;
    private ListView ingredientListView, amountListView;
    private BaseAdapter ingredientBaseAdapter, amontBaseAdapter;
    /**
     * ingredients holds every loaded suggestion name and is replaced as a whole by the loader
     * thread; suggests is the filtered subset the name list reads directly; amonts is the unit
     * list the dosage list reads, empty unless the dosage text is all digits.
     */
    private ArrayList<String> ingredients = new ArrayList<>(), suggests = new ArrayList<>(), amonts = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_recipe_ingredient);
        // Loading runs on its own thread, so until it assigns ingredients the list is the empty
        // initial one and searches find nothing.
        prapareSuggest();
        Intent intent = getIntent();
        if (intent != null) {
            bean = (RecipeBean.IngredientBean) intent.getSerializableExtra("recipe_ingredient");
        }
        // initView must run before updateView, which writes into the EditTexts initView looks up;
        // the text set there also fires the watchers initView attaches, so an existing name
        // immediately runs a search.
        initView();
        updateView();
    }

    /**
     * Reads the asset "ingredients" as text, parses it as JSON into an IngredientsSuggestBean and
     * publishes that bean's suggests as ingredients; if reading or parsing throws, the stack trace
     * is printed and the bean's suggests field is still assigned.
     */
    private void prapareSuggest() {
        new Thread() {
            @Override
            public void run() {
                IngredientsSuggestBean ingredientsSuggestBean = new IngredientsSuggestBean();
                try {
                    String body = FileHelper.getAssetsText(App.app, "ingredients");
                    ingredientsSuggestBean.onParseJson(new JSONObject(body));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ingredients = ingredientsSuggestBean.suggests;
            }
        }.start();
    }

    /**
     * Case-sensitive substring match over every loaded name, keeping their order; e.g. text "ab"
     * keeps "cab" and "abc" but not "Ab". Matches are gathered in a new list and then copied into
     * suggests in place, because the adapter reads that same list object.
     */
    private void searchByEditText(String text) {
        ArrayList<String> keys = new ArrayList<>();
        for (String search : ingredients) {
            if (search.contains(text)) {
                keys.add(search);
            }
        }
        suggests.clear();
        suggests.addAll(keys);
        ingredientBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Only for an existing ingredient: fills both fields and puts each cursor at the end of its
     * text.
     */
    private void updateView() {
        if (bean != null) {
            ingredientName.setText(bean.ti);
            ingredientName.setSelection(ingredientName.getText().toString().length());
            ingredientDosage.setText(bean.dg);
            ingredientDosage.setSelection(ingredientDosage.getText().toString().length());
        }
    }

    private void initView() {
        ingredientName = (EditText) findViewById(R.id.ingredient_name);
        ingredientDosage = (EditText) findViewById(R.id.ingredient_dosage);
        // On dosage focus the unit list is emptied and shown while the name list is hidden with
        // INVISIBLE, which keeps its layout space; units return only when the dosage watcher next
        // sees digits.
        ingredientDosage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        amonts.clear();
                        amountListView.setVisibility(View.VISIBLE);
                        amontBaseAdapter.notifyDataSetChanged();
                        ingredientListView.setVisibility(View.INVISIBLE);
                        ingredientDosage.setSelection(ingredientDosage.getText().toString().length());
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            }
        });
        amountListView = (ListView) findViewById(R.id.amont_suggest_list);
        // Each row shows the current dosage text plus one unit, e.g. "200" and "g" give "200g";
        // tapping it writes that text into the field and hides the list. A new row is inflated on
        // every call and convertView is not reused.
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
                View view = View.inflate(getApplicationContext(), R.layout.v_recipe_list_suggests_item, null);
                final String key = amonts.get(position);
                ((TextView) view.findViewById(R.id.suggest_name)).setText(ingredientDosage.getEditableText().toString() + key);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        amountListView.setVisibility(View.GONE);
                        ingredientDosage.setText(ingredientDosage.getEditableText().toString() + key);
                        ingredientDosage.setSelection(ingredientDosage.getText().toString().trim().length());
                    }
                });
                return view;
            }
        };
        amountListView.setAdapter(amontBaseAdapter);
        ingredientName.addTextChangedListener(ingredientTextWatcher);
        ingredientDosage.addTextChangedListener(amontTextWatcher);
        // On name focus the name list is shown and refreshed, and the unit list is hidden.
        ingredientName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        ingredientListView.setVisibility(View.VISIBLE);
                        ingredientBaseAdapter.notifyDataSetChanged();
                        amountListView.setVisibility(View.INVISIBLE);
                        ingredientName.setSelection(ingredientName.getText().toString().length());
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            }
        });
        // Rows color the part of the suggestion that matches the trimmed name text dark and the
        // rest gray; e.g. key "tomato" and target "ma" give index 2, so 0–2 gray, 2–4 dark and 4–6
        // gray. If span setup throws, the exception is logged and the row is returned without
        // text.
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
                View view = View.inflate(getApplicationContext(), R.layout.v_recipe_list_suggests_item, null);
                try {
                    String key = suggests.get(position);
                    String target = ingredientName.getEditableText().toString().trim();
                    SpannableString keyS = new SpannableString(key);
                    int index = key.indexOf(target);
                    Logger.e("suggest : " + key);
                    keyS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_959595)), 0, index,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    keyS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_333333)),
                            index, index + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    keyS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_959595)),
                            index + target.length(), key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) view.findViewById(R.id.suggest_name)).setText(keyS);
                } catch (Exception e) {
                    Logger.w(e);
                }
                return view;
            }
        };
        ingredientListView = (ListView) findViewById(R.id.ingredient_suggest_list);
        ingredientListView.setAdapter(ingredientBaseAdapter);
        // setText fires the name watcher synchronously, which searches again and refills suggests
        // with matches of the chosen name, so clearing suggests has to come after setText for the
        // list to end up empty.
        ingredientListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = suggests.get(position);
                ingredientName.setText(key);
                ingredientName.setSelection(key.length());
                suggests.clear();
                ingredientBaseAdapter.notifyDataSetChanged();
            }
        });
        // Focus is requested last, so the name focus listener finds both lists and both adapters
        // already assigned.
        ingredientName.requestFocus();
    }

    /**
     * Searches with the trimmed name text; blank or whitespace-only text clears the suggestions.
     */
    private TextWatcher ingredientTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String target = s.toString().trim();
            if (!TextUtils.isEmpty(target)) {
                searchByEditText(target);
            } else {
                suggests.clear();
                ingredientBaseAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * The length check is needed because TextUtils.isDigitsOnly is true for empty text. For
     * example, "250" fills the eight units and shows the list, typing more digits keeps the filled
     * list because units are added only when amonts is empty, and "250g" clears it.
     */
    private TextWatcher amontTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0 && TextUtils.isDigitsOnly(s)) {
                if (amonts.isEmpty()) {
                    String[] amontsStrings = new String[]{"g", "ml", "个", "只", "条", "块", "颗", "勺"};
                    Collections.addAll(amonts, amontsStrings);
                    amountListView.setVisibility(View.VISIBLE);
                }
            } else {
                amonts.clear();
            }
            amontBaseAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Confirm writes the trimmed name and dosage into the bean, creating it if needed, returns
        // it as the result and finishes.
        if (item.getItemId() == R.id.action_confirm) {
            Intent intent = new Intent();
            if (bean == null) {
                bean = new RecipeBean.IngredientBean();
            }
            bean.dg = ingredientDosage.getText().toString().trim();
            bean.ti = ingredientName.getText().toString().trim();
            intent.putExtra("recipe_ingredient", bean);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        // Every item, confirm included, still goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

}

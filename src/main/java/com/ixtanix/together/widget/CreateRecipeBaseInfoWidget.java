/*
 * Edits the basic fields of a recipe draft held in a RecipeBean and keeps the screen in step with
 * it. Text watchers write the title and description straight into the bean. Category is picked in
 * a dialog, while ingredients, info tags and oven tags are picked in activities started for a
 * result. The host activity must pass those results to onActivityResult, which updates the bean
 * and calls refreshView to rebuild the ingredient, tag and oven-info views. setActivity and
 * setRecipe must both be called before any click or refresh, because the listeners and refreshView
 * use both. canSubmit and needSave read the same bean to judge whether the draft is complete or
 * worth keeping.
 */
package com.ixtanix.together.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.new_ui.CreateRecipeIngredientNewAcitvity;
import com.ixtanix.together.new_ui.RecipeOvenTagsActivity;
import com.ixtanix.together.respository.RecipeTagsRepository;
import com.ixtanix.together.ui.RecipeTagsActivity;
import com.ixtanix.together.util.TogetherCommon;

import java.util.ArrayList;

public class CreateRecipeBaseInfoWidget extends ScrollView{
    private EditText recipeName;
    private RelativeLayout type;
    private LinearLayout materialGroup;
    private AutoWrapWidget autoLayout;
    private EditText edDescripe;
    private TextView addMaterial;
    private RecipeTypeDialogWidget dialog;

    private TextView categoryName;

    private RecipeBean recipeBean;

    private ArrayList<RecipeBean.IngredientGroupBean> editBeans;
    /**
     * Host used to start the child screens, so their results come back to it and must be forwarded
     * to onActivityResult; onDestroy sets it to null.
     */
    private Activity activity;
    private TextView tv_get_oven_info;
    private RelativeLayout lay_getOvenInfo;
    private AutoWrapWidget lay_ovenInfoShow;

    public CreateRecipeBaseInfoWidget(Context context) {
        super(context);
    }

    public CreateRecipeBaseInfoWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateRecipeBaseInfoWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Children exist only once inflation finishes, so every view lookup and listener is set up
     * here rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setRecipe(RecipeBean bean) {
        this.recipeBean = bean;
    }

    private void initView() {
        categoryName = (TextView)findViewById(R.id.category_name);
        recipeName = (EditText)findViewById(R.id.recipe_name);
        recipeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher can fire before setRecipe, and text typed then is not stored. The
                // title is saved trimmed, so a name made only of spaces becomes empty and fails
                // canSubmit.
                if(recipeBean != null){
                    recipeBean.title = editable.toString().trim();
                }
            }
        });

        type = (RelativeLayout)findViewById(R.id.type);
        type.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                createTypeDialog();
            }
        });

        materialGroup =(LinearLayout) findViewById(R.id.material_group);
        addMaterial =(TextView) findViewById(R.id.add_material);
        addMaterial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the ingredient editor with no extras, so it starts blank; its result
                // returns under request code 10006.
                editBeans = null;
                activity.startActivityForResult(new Intent(activity, CreateRecipeIngredientNewAcitvity.class), 10006);
            }
        });

        autoLayout = (AutoWrapWidget)findViewById(R.id.auto_layout);
        // The tag picker is started under 10007, and onActivityResult reloads the tags from the
        // repository when it returns.
        autoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RecipeTagsActivity.class);
                activity.startActivityForResult(intent,10007);
            }
        });

        edDescripe = (EditText)findViewById(R.id.descripe);
        edDescripe.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(recipeBean != null){
                    // Unlike the title, the description is stored untrimmed, so text made only of
                    // spaces counts as filled in canSubmit and needSave.
                    recipeBean.de = editable.toString();
                }
            }
        });

        tv_get_oven_info = (TextView)findViewById(R.id.tv_get_oven_info);
        lay_getOvenInfo = (RelativeLayout) findViewById(R.id.lay_getOvenInfo);
        lay_ovenInfoShow = (AutoWrapWidget)findViewById(R.id.lay_ovenInfoShow);

        lay_getOvenInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RecipeOvenTagsActivity.class);
                // Oven tags come back under 10010 and are reloaded from the same repository as the
                // ordinary tags.
                activity.startActivityForResult(intent, 10010);
            }
        });
    }

    /**
     * Requires a bean with non-null igds and tgs lists. Setting recipeName's text fires its
     * watcher, which writes the trimmed title back into the bean.
     */
    public void refreshView() {
        recipeName.setText(recipeBean.title);
        edDescripe.setText(recipeBean.de);
        if(recipeBean.rc != null){
            categoryName.setText(recipeBean.rc.n);
        }else {
            categoryName.setText("");
        }

        materialGroup.removeAllViews();
        if(recipeBean.igds.isEmpty()){//添加用料选项
            View view = View.inflate(App.app, R.layout.v_add_ingredient_default, null);
            materialGroup.addView(view);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editBeans = null;
                    activity.startActivityForResult(new Intent(activity, CreateRecipeIngredientNewAcitvity.class), 10006);
                }
            });
        }else{
            // One row per ingredient group. Each row's click sends the whole igds list to the
            // editor, not just the tapped group, so any edit returns the full list.
            for (RecipeBean.IngredientGroupBean bean : recipeBean.igds) {
                // The same layout used for the placeholder is cast here, so its root view must be
                // an IngredientDefaultWidget.
                IngredientDefaultWidget view = (IngredientDefaultWidget)View.inflate(App.app, R.layout.v_add_ingredient_default, null);
                view.refreshView(bean);
                materialGroup.addView(view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, CreateRecipeIngredientNewAcitvity.class);
                        i.putExtra("recipe_ingredient_group", recipeBean.igds);
                        activity.startActivityForResult(i, 10006);
                    }
                });
            }
        }
        if(recipeBean.tgs.isEmpty()){
            // With no tags, the bean's tag list is replaced by the repository's list, so stored
            // tags appear in a new draft.
            recipeBean.tgs = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
        }
        autoLayout.removeAllViews();
        //添加信息标签
        for (TagBean bean : recipeBean.tgs) {
            // Ordinary tags each get a chip; oven tags are skipped here and merged into one line
            // below.
            if(!bean.isOven){
                View view = View.inflate(App.app, R.layout.v_recipe_tag_item, null);
                ((TextView)view.findViewById(R.id.tag_name)).setText(bean.tn);
                autoLayout.addView(view);
            }
        }

        lay_ovenInfoShow.removeAllViews();
        String str = "";
        // Builds a space-separated string of oven tag names. For oven tags "A" and "B", str
        // becomes "A B ", and the trailing space is cut to give "A B".
        for (TagBean tag_bean : recipeBean.tgs){
            if(tag_bean.isOven){
                tv_get_oven_info.setVisibility(View.GONE);
                str += tag_bean.tn + " ";
            }
        }

        if(str.length() > 0){
            str = str.substring(0,str.length()-1);
            lay_ovenInfoShow.setVisibility(View.VISIBLE);
        }else{
            tv_get_oven_info.setVisibility(View.VISIBLE);
            lay_ovenInfoShow.setVisibility(View.GONE);
        }
        // A chip is always added, even when str is empty; in that case the container was just set
        // to GONE, so it stays hidden.
        View view = View.inflate(App.app,R.layout.v_recipe_tag_item,null);
        ((TextView)view.findViewById(R.id.tag_name)).setText(str);
        lay_ovenInfoShow.addView(view);
    }

    /**
     * The dialog is built once and reused. A deselected category in the callback clears rc, and
     * refreshView then blanks the category name.
     */
    private void createTypeDialog() {
        if(dialog == null){
            dialog = new RecipeTypeDialogWidget(activity);
            dialog.setOnCategorySeletedListener(new RecipeTypeDialogWidget.OnCategorySeletedListener() {
                @Override
                public void categorySeleted(CategoryBean b) {
                    dialog.dismiss();
                    if(b.isSelected){
                        recipeBean.rc = b;
                    }else {
                        recipeBean.rc = null;
                    }
                    refreshView();
                }
            });
        }
        // Preselects the current category, which may be null.
        dialog.setCategory(recipeBean.rc);
        dialog.show();
    }

    /**
     * Checks the title, category, ingredients and description in that order, and only the first
     * gap found is reported. For example, with a title but no category, it toasts the category
     * prompt and returns false without checking ingredients. Passing false for isToast checks
     * silently.
     */
    public boolean canSubmit(boolean isToast){
        boolean canSubmit = false;

        if(TextUtils.isEmpty(recipeBean.title)){
            if(isToast){
                showToast("请输入菜谱名字");
            }
        }else if(recipeBean.rc == null) {
            if(isToast){
                showToast("请选择分类");
            }
        }else if(recipeBean.igds.isEmpty()){
            if(isToast){
                showToast("请输入用料");
            }
        }else if(TextUtils.isEmpty(recipeBean.de)){
            if(isToast){
                showToast("请输入方子描述");
            }
        }else {
            canSubmit = true;
        }

        return  canSubmit;
    }

    /**
     * True as soon as any of the four fields is filled in; tags are not taken into account.
     */
    public boolean needSave(){
        if(!TextUtils.isEmpty(recipeBean.title)){
            return true;
        }

        if(recipeBean.rc != null){
            return  true;
        }

        if(!recipeBean.igds.isEmpty()){
            return true;
        }

        return !TextUtils.isEmpty(recipeBean.de);
    }

    private void showToast(String s) {
        TogetherCommon.showToast(activity, s, Toast.LENGTH_SHORT);
    }

    /**
     * Destroys the cached dialog and drops the activity reference, so the widget no longer holds
     * the host.
     */
    public void onDestroy(){
        if(dialog != null){
            dialog.onDestroy();
            dialog = null;
        }
        this.activity = null;
    }


    /**
     * resultCode is not read. 10006 replaces the ingredients only when the result carries a
     * non-null "recipe_ingredient" list, so a result with no data leaves them as they were. 10007
     * and 10010 always reload the tags.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            case 10006: {
                ArrayList<RecipeBean.IngredientGroupBean> groupBeanArrayList = data == null ? null : (ArrayList<RecipeBean.IngredientGroupBean>)data.getSerializableExtra("recipe_ingredient");
                  if (groupBeanArrayList != null){
                      // Replaces the contents of the same list object rather than assigning a new
                      // list, so the list stays the one the row click listeners pass to the
                      // editor.
                      recipeBean.igds.clear();
                      recipeBean.igds.addAll(groupBeanArrayList);
                      refreshView();
                  }
                  break;
            }
            case 10007: {
                recipeBean.tgs = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
                refreshView();
                break;
            }
            case 10010:{
                recipeBean.tgs = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
                refreshView();
            }
            // This break sits after the case block's closing brace but still ends case 10010.
            break;
        }
    }
}

/*
 * Edits the names of the ingredient groups passed in as "recipe_ingredient_group" and returns the
 * edited list under the same key. Each group gets one inflated row. Typing writes the name
 * straight into the shared list, and a delete removes the group and rebuilds every row. Confirming
 * sends the list back with RESULT_OK.
 */
package com.ixtanix.together.new_ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.widget.IngredientGroupItemWidget;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;

import java.util.ArrayList;

public class EditIngredientGroupActivity extends BaseActivity{

    @ViewInject(id = R.id.lay_content)
    private LinearLayout lay_content;

    private ArrayList<RecipeBean.IngredientGroupBean> groupBeanArrayList;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_ingredient);
        groupBeanArrayList = (ArrayList<RecipeBean.IngredientGroupBean>) getIntent().getSerializableExtra("recipe_ingredient_group");


        initView();
    }

    private void initView() {
        // Rows are rebuilt from scratch, so each captured `position` matches the list index again
        // after a deletion.
        lay_content.removeAllViews();
        for (int i =0; i<groupBeanArrayList.size(); i++){
            final int position = i;
            final RecipeBean.IngredientGroupBean groupBean = groupBeanArrayList.get(i);
            final IngredientGroupItemWidget view = (IngredientGroupItemWidget) LayoutInflater.from(this).inflate(R.layout.v_ingredient_group_item, null);
            final EditText ed_name = (EditText) view.findViewById(R.id.ed_name);
            ed_name.setText(groupBeanArrayList.get(i).groupname);
            Button btn_delete = (Button) view.findViewById(R.id.btn_delete);

            // With a single group the delete button is hidden, so the list always keeps at least
            // one group.
            if (groupBeanArrayList.size() == 1)
                btn_delete.setVisibility(View.GONE);

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is removed by object, not by index, and `initView` then redraws
                    // the remaining rows with fresh positions.
                    groupBeanArrayList.remove(groupBean);
                    lay_content.removeView(view);
                    initView();
                }
            });

            ed_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The name is stored on every change, so the list is current whenever confirm
                    // is pressed.
                    groupBeanArrayList.get(position).groupname = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            lay_content.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {// 确定
            Intent intent = new Intent();

            // A missing list is replaced by an empty one, so the caller always receives a list
            // extra.
            if (groupBeanArrayList == null) {
                groupBeanArrayList = new ArrayList<>();
            }

            intent.putExtra("recipe_ingredient_group", groupBeanArrayList);
            setResult(RESULT_OK, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}

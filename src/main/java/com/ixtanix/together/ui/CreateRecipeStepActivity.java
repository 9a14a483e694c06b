/*
 * Shows a recipe draft, loaded from DraftRepository by the "recipe_local_id" extra, as a grid with
 * one basic-info cell followed by one cell per step, and routes taps to the edit screens. onCreate
 * rejects a missing or non-positive id, then builds the grid. onStart reloads the draft each time
 * the activity becomes visible, so changes saved by the edit screens appear on return, and it
 * rebuilds the parallel itemType and itemData lists the adapter reads. The next menu action checks
 * the draft with canSubmit before opening the cover screen; leaving by the back key or home shows
 * a toast first.
 */
package com.ixtanix.together.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.roundedimageview.RoundedImageView;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class CreateRecipeStepActivity extends BaseActivity {

    /**
     * View type values; the adapter reports two types, so these must stay 0 and 1.
     */
    private static final int TYPE_BASIC = 0;
    private static final int TYPE_STEP = 1;
    private RecipeBean recipeBean;
    private long recipeLocalId;
    /**
     * itemType and itemData are parallel: the same index gives a cell's view type and its data, a
     * title String for TYPE_BASIC or a RecipeStepBean for TYPE_STEP.
     */
    private ArrayList<Integer> itemType = new ArrayList<>();
    private ArrayList<Object> itemData = new ArrayList<>();
    private BaseAdapter adapter;
    private final String TAG = CreateRecipeStepActivity.class.getSimpleName();
    private int imageWidth;
    private Drawable drDefaultUserPhoto;
    private RecipeBean sourceBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_recipe_step);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives the default 0, which the check below treats as an error.
            recipeLocalId = intent.getLongExtra("recipe_local_id", 0);
        }
        if (recipeLocalId <= 0) {
            showToast(getResources().getString(R.string.error));
            finish();
        } else {
            sourceBean = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
            // Side length of each square step image: a third of the device width minus the pixel
            // value Device.dip2px returns for 28.
            imageWidth = Device.getInstance(App.app).getDeviceWidth() / 3 - Device.dip2px(App.app, 28);
            drDefaultUserPhoto = getResources().getDrawable(R.drawable.defalut_user_photo);
            initView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here instead of only in onCreate picks up drafts saved by the edit screens
        // opened from this one.
        recipeBean = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
        if (recipeBean == null) {
            showToast(getResources().getString(R.string.error));
            finish();
        } else {
            refreshView();
        }
    }

    /**
     * Position 0 is always the basic-info cell holding the title, followed by the steps in list
     * order; e.g. a draft with 3 steps yields 4 cells.
     */
    private void refreshView() {
        itemData.clear();
        itemType.clear();
        itemType.add(TYPE_BASIC);
        itemData.add(recipeBean.title);
        for (RecipeBean.RecipeStepBean bean : recipeBean.steps) {
            itemType.add(TYPE_STEP);
            itemData.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // Two view types let the grid hand each getView call a convertView of the matching kind,
        // so the tag cast to the holder type holds.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return itemType.size();
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return itemType.get(position);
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
                View view;
                switch (getItemViewType(position)) {
                    case TYPE_BASIC:
                        view = getBasicInfoView(convertView, getItem(position));
                        break;
                    case TYPE_STEP:
                        view = getStepView(convertView, getItem(position));
                        break;
                    default:
                        view = new TextView(App.app);
                        break;
                }
                return view;
            }
        };
        gridView.setAdapter(adapter);
        // Adding a step opens the step editor with only the recipe id, with no step id.
        findViewById(R.id.add_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext,EditRecipeStepActivity.class);
                intent.putExtra("recipe_local_id", recipeLocalId);
                startActivity(intent);
            }
        });
    }

    private static class StepViewHolder {
        private ImageView ivStep;
        private TextView tvDescrip, tvPo;
    }

    /**
     * Reuses the holder stored in the view tag when a view is recycled. The image source prefers
     * iu over local_path, and with neither the drawable is cleared so a recycled cell does not
     * keep the previous step's image.
     */
    private View getStepView(View convertView, Object item) {
        final StepViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(App.app, R.layout.v_create_recipe_type_step_item, null);
            holder = new StepViewHolder();
            holder.ivStep = (ImageView) convertView.findViewById(R.id.step_image);
            holder.tvDescrip = (TextView) convertView.findViewById(R.id.step_descripe);
            holder.tvPo = (TextView) convertView.findViewById(R.id.recipe_step_position);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            holder.ivStep.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (StepViewHolder) convertView.getTag();
        }
        try {
            final RecipeBean.RecipeStepBean bean = (RecipeBean.RecipeStepBean) item;
            if (!TextUtils.isEmpty(bean.iu)) {
                GlideUtil.loadImageView(App.app, bean.iu, holder.ivStep);
            } else if (!TextUtils.isEmpty(bean.local_path)) {
                GlideUtil.loadImageView(App.app, bean.local_path, holder.ivStep);
            } else {
                holder.ivStep.setImageDrawable(null);
            }
            holder.tvDescrip.setText(bean.de);
            holder.tvPo.setText("" + bean.po);
            // A step without a local id gets one built from its position, and the draft is saved
            // before the editor opens so the step can be looked up there by that id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.local_id <= 0) {
                        bean.local_id = RecipeBean.RecipeStepBean.buildLocalId(bean.po);
                        DraftRepository.getInstance(App.app).saveDraft(recipeBean);
                    }
                    Intent intent = new Intent(activityContext,EditRecipeStepActivity.class);
                    intent.putExtra("recipe_local_id", recipeLocalId);
                    intent.putExtra("recipe_step_local_id", bean.local_id);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        return convertView;
    }

    //基础信息
    private static class BasicInfoViewHolder {
        private RoundedImageView userPhoto;
        private TextView userName, recipeName;
    }

    /**
     * Fills the header cell with the current user's photo, using the default drawable as
     * placeholder, the user's name and the draft title; tapping it opens the basic-info editor for
     * this draft.
     */
    private View getBasicInfoView(View convertView, Object item) {
        BasicInfoViewHolder holder;
        if (convertView == null) {
            holder = new BasicInfoViewHolder();
            convertView = View.inflate(App.app, R.layout.v_create_recipe_type_basic_item, null);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.recipeName = (TextView) convertView.findViewById(R.id.recipe_name);
            holder.userPhoto = (RoundedImageView) convertView.findViewById(R.id.user_photo);
            convertView.setTag(holder);
        } else {
            holder = (BasicInfoViewHolder) convertView.getTag();
        }
        try {
            GlideUtil.loadImageView(this,
                    UserInfoInstance.getInstance(App.app).getP(), holder.userPhoto, drDefaultUserPhoto, false);
            holder.userName.setText(UserInfoInstance.getInstance(App.app).getN());
            holder.recipeName.setText(recipeBean.title);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activityContext,EditRecipeBasicInfoActivity.class);
                    intent.putExtra("recipe_local_id", recipeLocalId);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
        return convertView;
    }

    private void showToast(String s) {
        TogetherCommon.showToast(activityContext, s, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        itemData.clear();
        itemData = null;
        itemType.clear();
        itemType = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True once any of the title, rc, the ingredient list or the description has been filled in.
     */
    public boolean needSave() {
        return !TextUtils.isEmpty(recipeBean.title) || recipeBean.rc != null
                || !recipeBean.igds.isEmpty() || !TextUtils.isEmpty(recipeBean.de);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Only moves on to the cover screen, finishing this one, when every check in canSubmit
        // passes.
        if (item.getItemId() == R.id.action_next) {
            if (canSubmit(true)) {
                Intent intent = new Intent(activityContext, CreateCoverActivity.class);
                intent.putExtra("recipe_local_id", recipeLocalId);
                startActivity(intent);
                finish();
            }
        } else if (item.getItemId() == android.R.id.home) {
            TogetherCommon.showToast(activityContext, "食谱已保存至【设置】-【草稿箱】中", Toast.LENGTH_SHORT);
            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Checks the draft in a fixed order and stops at the first failure: title, rc, ingredients,
     * description, then steps. The toast flag only controls the first four messages; step failures
     * always toast. The loop reports the first step with an empty description by its 1-based
     * number, e.g. an empty third step gives index 2 and shows 3.
     */
    public boolean canSubmit(boolean toast) {
        boolean result;
        if (TextUtils.isEmpty(recipeBean.title)) {
            if (toast) {
                showToast("请输入菜谱名字");
            }
            result = false;
        } else if (recipeBean.rc == null) {
            if (toast) {
                showToast("请选择分类");
            }
            result = false;
        } else if (recipeBean.igds.isEmpty()) {
            if (toast) {
                showToast("请输入用料");
            }
            result = false;
        } else if (TextUtils.isEmpty(recipeBean.de)) {
            if (toast) {
                showToast("请输入食谱描述");
            }
            result = false;
        } else if (recipeBean.steps.isEmpty()) {
            TogetherCommon.showToast(activityContext, "请填写步骤", Toast.LENGTH_SHORT);
            result = false;
        } else {
            for (int i = 0; i < recipeBean.steps.size(); i++) {
                if (TextUtils.isEmpty(recipeBean.steps.get(i).de)) {
                    TogetherCommon.showToast(activityContext,
                            "请填写步骤" + (i + 1) + "的描述", Toast.LENGTH_SHORT);
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Shows the toast on the back key and then leaves handling, including finishing, to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TogetherCommon.showToast(activityContext, "食谱已保存至【设置】-【草稿箱】中", Toast.LENGTH_SHORT);
        }
        return super.onKeyDown(keyCode, event);
    }
}

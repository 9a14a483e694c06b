/*
 * Starts a new recipe draft and collects its first-step fields: cover photo, title, oven tags,
 * category and story. The draft lives in `recipe` and is also kept in `DraftRepository` under its
 * local id. It is saved when the screen opens, before each cover upload and before moving on. A
 * picked photo is copied, resized and queued as a `RecipeCoverTask` that carries only the draft
 * and cover ids. A `CoverBean` event then makes the screen reload covers from the stored draft.
 * Leaving with back or home deletes the draft, while passing validation hands the draft's id to
 * `CreateRecipeDetailNewActivity`.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.respository.RecipeTagsRepository;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.upload.RecipeCoverTask;
import com.ixtanix.together.util.upload.UploadRecipeQueue;
import com.ixtanix.together.widget.CreateRecipeCoverWidget;
import com.ixtanix.together.widget.RecipeTypeDialogWidget;
import com.ddtapp.treyo.afinal.annotation.view.ViewInject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.x;

public class CreateRecipeNewActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.rlay_recipe_cover)
    private RelativeLayout rlay_recipe_cover;
    @ViewInject(id = R.id.recipe_cover)
    private CreateRecipeCoverWidget coverWidget;
    @ViewInject(id = R.id.ed_name)
    private EditText ed_name;
    @ViewInject(id = R.id.ed_story)
    private EditText ed_story;
    @ViewInject(id = R.id.tv_clickPic)
    private TextView tv_clickPic;
    @ViewInject(id = R.id.tv_kaoxiang)
    private TextView tv_kaoxiang;
    @ViewInject(id = R.id.tv_fenlei)
    private TextView tv_fenlei;
    private RecipeTypeDialogWidget dialog;

    /**
     * The in-memory draft shared by every handler here; the text watchers write into it directly,
     * and other code reads it only through the copy saved in `DraftRepository`.
     */
    private RecipeBean recipe;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_recipe_new);

        //注册EventBus
        EventBus.getDefault().register(this);

        //初始化Toolbar
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // `getData` must run before `initView`, because `initView` writes `recipe.tgs` and would
        // fail on a null `recipe`.
        getData();
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initView() {
        rlay_recipe_cover.setOnClickListener(this);
        tv_kaoxiang.setOnClickListener(this);
        tv_fenlei.setOnClickListener(this);
        coverWidget.setOnClickListener(this);
        // Tags come from `RecipeTagsRepository`, not from the draft. Oven tag names are joined
        // with spaces and the trailing space is cut off: tags A (oven), B, C (oven) give "A C "
        // and then "A C". With no oven tag the label is left as it was.
        recipe.tgs= RecipeTagsRepository.getInstance(App.app).getRecipeTags();
        if (recipe.tgs!=null){
            String tgsStr="";
            for (TagBean bean:recipe.tgs){
                if (bean.isOven){
                    tgsStr+=bean.tn+" ";
                }
            }
            if (tgsStr.length()>0){
                tgsStr=tgsStr.substring(0, tgsStr.length() - 1);
                tv_kaoxiang.setText(tgsStr);
            }
        }
        ed_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

            @Override
            public void afterTextChanged(Editable s) {
                if (recipe != null){
                    // The title is trimmed, so a name of only spaces is stored as empty and fails
                    // the name check; the story below is stored exactly as typed.
                    recipe.title = s.toString().trim();
                }
                }
        });
        ed_story.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

            @Override
            public void afterTextChanged(Editable s) {
                if (recipe != null){
                    recipe.de = s.toString();
                }
                }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {// 返回
            // The toolbar's home arrow discards the draft before the default handling runs, so an
            // abandoned recipe is not left in the repository.
            DraftRepository.getInstance(App.app).deleteDraft(recipe.getLocalId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key discards the draft the same way as the home arrow does.
            DraftRepository.getInstance(App.app).deleteDraft(recipe.getLocalId());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cover uploads work from the stored draft by id. The covers are re-read here so this screen
     * has what the upload task saved, keeping what was typed meanwhile, then the cover is redrawn.
     */
    @Subscribe
    public void onEventMainThread(final RecipeBean.CoverBean coverBean) {
        // Skips the refresh once the activity is destroyed, so a late upload event does not touch
        // released views.
        if (!isDestroy) {
            recipe.cs = DraftRepository.getInstance(App.app).getRecipe(recipe.local_id).cs;
            coverWidget.refreshView();
        }
    }

    private void getData() {
        recipe = new RecipeBean();
        recipe.buildDraft();

        // 创建封面
        ArrayList<RecipeBean.CoverBean> covers = recipe.cs;
        // One empty cover with a fresh local id is added up front; the validation, picker and
        // upload code all assume `cs.get(0)` is this cover.
        RecipeBean.CoverBean cover = new RecipeBean.CoverBean();
        cover.local_id = RecipeBean.CoverBean.buildLocalId();
        covers.add(cover);
        recipe.cs = covers;

        // 保存草稿
        DraftRepository.getInstance(App.app).saveDraft(recipe);
        coverWidget.setCover(recipe.local_id, recipe.cs.get(0).local_id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Checks run in a fixed order and only the first failing one is shown: cover URL,
                // title, at least one oven tag, category, then story.
                if (StringUtils.isEmpty(recipe.cs.get(0).iu)){
                    TogetherCommon.showToast(activityContext, "请上传食谱封面！", Toast.LENGTH_LONG);
                } else if (StringUtils.isEmpty(recipe.title)) {
                    TogetherCommon.showToast(activityContext, "请输入食谱名称！", Toast.LENGTH_LONG);
                } else if (!hasOvenTag()) {
                    TogetherCommon.showToast(activityContext, "请选择烤箱信息！", Toast.LENGTH_LONG);
                } else if (recipe.rc==null) {
                    TogetherCommon.showToast(activityContext, "请选择食谱分类！", Toast.LENGTH_LONG);
                } else if (StringUtils.isEmpty(recipe.de)) {
                    TogetherCommon.showToast(activityContext, "请输入属于这道烘焙食谱的故事！", Toast.LENGTH_LONG);
                } else {
                    // Only the local id goes to the next screen, so the stored draft is saved
                    // first to carry the current title, story, tags and category.
                    DraftRepository.getInstance(App.app).saveDraft(recipe);
                    Intent intent = new Intent(App.app, CreateRecipeDetailNewActivity.class);
                    intent.putExtra("recipe_local_id", recipe.local_id);
                    startActivity(intent);
                    // Finishing here means this screen's back-key handler does not run, so the
                    // handed-over draft is not deleted.
                    finish();
                }

                break;
            case R.id.rlay_recipe_cover:
            case R.id.recipe_cover:
                // Universal Image Loader, Fresco and xUtils are initialized each time the picker
                // is opened, just before GalleryFinal is called.
                initImageLoader(activityContext);
                initFresco();
                x.Ext.init(getApplication());

                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                //配置功能
                functionConfigBuilder.setMutiSelectMaxSize(1);
                functionConfigBuilder.setEnableEdit(true);
                functionConfigBuilder.setEnableRotate(true);
                functionConfigBuilder.setEnableCrop(true);
                functionConfigBuilder.setEnableCamera(true);
                FunctionConfig functionConfig = functionConfigBuilder.build();

                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
                break;
            case R.id.tv_kaoxiang:
                Intent intent1 = new Intent(activityContext, RecipeOvenTagsActivity.class);
                // The request code 10010 is the one `onActivityResult` checks for oven tag
                // changes.
                startActivityForResult(intent1, 10010);
                break;

            case R.id.tv_fenlei:
                createTypeDialog();
                break;
        }
    }

    /**
     * Returns true as soon as any tag is flagged `isOven`. A null or empty tag list gives false.
     */
    private boolean hasOvenTag() {
        if (recipe.tgs == null) {
            return false;
        }
        for (TagBean bean : recipe.tgs) {
            if (bean.isOven) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建类型对话框
     */
    private void createTypeDialog() {
        // The dialog is built once and reused. Its listener stores the category when it comes back
        // selected and clears it otherwise, then shows its name or an empty label.
        if (dialog == null) {
            dialog = new RecipeTypeDialogWidget(activityContext);
            dialog.setOnCategorySeletedListener(new RecipeTypeDialogWidget.OnCategorySeletedListener() {
                @Override
                public void categorySeleted(CategoryBean categoryBean) {

                    dialog.dismiss();
                    if (categoryBean.isSelected) {
                        recipe.rc = categoryBean;
                    } else {
                        recipe.rc = null;
                    }
                    tv_fenlei.setText(recipe.rc != null ? recipe.rc.n : "");
                }
            });
        }

        // The current category is passed in before showing, so a reopened dialog reflects the last
        // choice or none.
        dialog.setCategory(recipe.rc);
        dialog.show();
    }





    /**
     * Passed to GalleryFinal when opening the picker; the result callback does not check it.
     */
    private final int REQUEST_CODE_GALLERY = 1001;
    private GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
            if (resultList != null) {
                // Once a photo arrives, the "tap to add picture" hint is hidden.
                tv_clickPic.setVisibility(View.GONE);
                for (PhotoInfo potoInfo : resultList) {
                    // The picked file is copied to a temp clip path, and only the copy is resized.
                    // The cover's `local_path` ends up pointing at the copy, not the gallery
                    // original.
                    tempClipPath = getTempClipPath();
                    RecipeBean.CoverBean cover = recipe.cs.get(0);
                    cover.local_path= potoInfo.getPhotoPath();
                    FileHelper.copyFile(cover.local_path, tempClipPath);
                    cover.local_path = tempClipPath;
                    BitmapTools.resizeRecipePic(cover.local_path);
                    uploadImage(0);
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(CreateRecipeNewActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Runs loader threads two steps below normal priority, so image work yields to the UI
        // thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        //初始化ImageLoader
        ImageLoader.getInstance().init(config.build());
    }

    private void initFresco() {
        // ARGB_8888 keeps full colour and alpha at 4 bytes per pixel.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this).setBitmapsConfig(Bitmap.Config.ARGB_8888).build();
        Fresco.initialize(this, imagePipelineConfig);
    }

    /**
     * 上传食谱封面图
     *
     * @param position
     */
    private void uploadImage(final int position) {
        RecipeBean.CoverBean coverBean = recipe.cs.get(position);
        // Saving before queueing matters, because the task gets only ids and reads the cover's
        // local path from the stored draft.
        DraftRepository.getInstance(App.app).saveDraft(recipe);
        UploadRecipeQueue.upload(new RecipeCoverTask(App.app, recipe.getLocalId(), coverBean.local_id));
        Logger.d("recipe", recipe.getLocalId() + "");
        // After a photo is chosen, the cover container switches to full width with height wrapping
        // its content (FILL_PARENT equals MATCH_PARENT).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rlay_recipe_cover.setLayoutParams(params);
        coverWidget.refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 10006 (ingredient groups copied into `igds`), 10007 (non-oven tag
        // names shown in the category label) and 10010 (oven tag names shown in the oven label,
        // only on RESULT_OK).
        switch (requestCode) {
            case 10006:{

                ArrayList<RecipeBean.IngredientGroupBean> groups = (ArrayList<RecipeBean.IngredientGroupBean>) data.getSerializableExtra("recipe_ingredient");
                if (groups != null) {
                    recipe.igds.clear();
                    recipe.igds.addAll(groups);
                }
            }
            case 10007: {
                recipe.tgs= RecipeTagsRepository.getInstance(App.app).getRecipeTags();
                String tgsStr="";
                for (TagBean bean:recipe.tgs){
                    if (!bean.isOven){
                        tgsStr+=bean.tn+" ";
                    }
                }
                if (tgsStr.length()>0){
                    tgsStr=tgsStr.substring(0, tgsStr.length() - 1);
                    tv_fenlei.setText(tgsStr);
                }
            }
            case 10010: {
                if(resultCode == RESULT_OK){
                    recipe.tgs= RecipeTagsRepository.getInstance(App.app).getRecipeTags();
                    String tgsStr="";
                    for (TagBean bean:recipe.tgs){
                        if (bean.isOven){
                            tgsStr+=bean.tn+" ";
                        }
                    }
                    if (tgsStr.length()>0){
                        tgsStr=tgsStr.substring(0, tgsStr.length() - 1);
                        tv_kaoxiang.setText(tgsStr);
                    }
                }
            }
        }
    }
}

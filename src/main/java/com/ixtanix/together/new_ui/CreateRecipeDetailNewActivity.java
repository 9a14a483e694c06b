/*
 * Edits one recipe draft, loaded from DraftRepository by the "recipe_local_id" extra and held in
 * the recipe field, which every handler changes in place. Text watchers, the category dialog,
 * gallery callbacks and activity results all write into that bean, and both list adapters are
 * built over its igds and steps lists. The draft is saved on the home button, on the back key,
 * before each image upload and before preview or submit. Picked images are copied to a temp path,
 * resized and queued on UploadRecipeQueue, and the Bean events that come back over EventBus
 * refresh the cover widget and the step list. Submit runs canSubmit and posts the recipe; a recipe
 * with an empty id then gets a feed post before its draft is deleted and HomeActivity opens.
 */
package com.ixtanix.together.new_ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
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

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.adapter.RecipeIngredientListAdapter;
import com.ixtanix.together.adapter.RecipeStepListAdapter;
import com.ixtanix.together.bean.CategoryBean;
import com.ixtanix.together.bean.JustID;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.listener.OnClickInterface2;
import com.ixtanix.together.listener.OnClickInterface3;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.respository.RecipeTagsRepository;
import com.ixtanix.together.ui.HomeActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.ui.RecipeTagsActivity;
import com.ixtanix.together.ui.SearchRecipeActivity;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.util.itemtouchhelper.FullyLinearLayoutManager;
import com.ixtanix.together.util.itemtouchhelper.MyScrollview;
import com.ixtanix.together.util.itemtouchhelper.SimpleItemTouchHelperCallback;
import com.ixtanix.together.util.upload.RecipeCoverTask;
import com.ixtanix.together.util.upload.RecipeStepTask;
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

/**
 * The activity is the click listener for every button it wires in initView, and onClick dispatches
 * on the view id.
 */
public class CreateRecipeDetailNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * GalleryFinal request code for the cover picture, matched in mOnHanlderResultCallback.
	 */
	private final int REQUEST_CODE_GALLERY=1001;
	/**
	 * GalleryFinal request code for one picture on an existing step, which is written into
	 * stepTempBean.
	 */
	private final int REQUEST_CODE_STEP_ONE=1002;
	/**
	 * GalleryFinal request code for up to ten pictures, each turned into a new step.
	 */
	private final int REQUEST_CODE_STEP_MUTI=1003;
	@ViewInject(id = R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(id = R.id.scrollView)
	private MyScrollview scrollView;
	@ViewInject(id = R.id.rlay_recipe_cover)
	private RelativeLayout rlay_recipe_cover;
	@ViewInject(id = R.id.tv_clickPic)
	private TextView tv_clickPic;
	@ViewInject(id = R.id.recipe_cover)
	private CreateRecipeCoverWidget coverWidget;

	@ViewInject(id = R.id.ed_name)
	private EditText ed_name;
	/**
	 * Bound to the same R.id.edit_tag as edit_tag below; this name is used where the plain tag
	 * chips are rebuilt.
	 */
	@ViewInject(id = R.id.edit_tag)
	private LinearLayout autoLayout;

	@ViewInject(id = R.id.ed_story)
	private EditText ed_story;
    /**
     * Same view as autoLayout; this name is used only to attach the click that opens
     * RecipeTagsActivity.
     */
    @ViewInject(id = R.id.edit_tag)
    private LinearLayout edit_tag;


	@ViewInject(id = R.id.tv_tgs_tips)
	private TextView tv_tgs_tips;
	@ViewInject(id = R.id.tv_kaoxiang)
	private TextView tv_kaoxiang;
	@ViewInject(id = R.id.tv_fenlei)
	private TextView tv_fenlei;
	/**
	 * The draft under edit. It is null until getData runs, and initView, the adapters and every
	 * handler dereference it, so getData must come first.
	 */
	private RecipeBean recipe;

	/**
	 * Read from the intent with a default of 0; any value of 0 or less makes onCreate finish at
	 * once.
	 */
	private long recipeLocalId;
	@ViewInject(id = R.id.tv_add_ingredient_group)
	private TextView tv_add_newIngredient;
	@ViewInject(id = R.id.tv_edit_ingredient_group)
	private TextView tv_edit_ingredient;
	@ViewInject(id = R.id.tv_clear_ingredient)
	private TextView tv_clear_ingredient;
	@ViewInject(id = R.id.recycler_ingredient)
	private RecyclerView recycler_ingredient;
	/**
	 * Replaced each time the ingredient adapter is rebuilt. The drag listeners read this field
	 * when a drag starts, so they always reach the current helper.
	 */
	private ItemTouchHelper mItemTouchHelper;
	private RecipeIngredientListAdapter ingredientListAdapter;
	@ViewInject(id = R.id.tv_add_step)
	private TextView tv_add_step;
	@ViewInject(id = R.id.tv_add_recipeStep_multiple)
	private TextView tv_add_step_mulit;
	@ViewInject(id = R.id.tv_add_step1)
	private TextView tv_add_step1;
	@ViewInject(id = R.id.tv_edit_step_finish)
	private TextView tv_edit_step_finish;
	@ViewInject(id = R.id.tv_edit_step)
	private TextView tv_edit_step;
	@ViewInject(id = R.id.tv_edit_step_finish1)
	private TextView tv_edit_step_finish1;
	@ViewInject(id = R.id.tv_edit_step1)
	private TextView tv_edit_step1;
	@ViewInject(id = R.id.tv_edit_ingredient_finish)
	private TextView tv_edit_ingredient_finish;
	@ViewInject(id = R.id.recycler_step)
	private RecyclerView recycler_step;
	/**
	 * Same pattern as mItemTouchHelper, for the step list.
	 */
	private ItemTouchHelper mItemTouchHelper_step;
	private RecipeStepListAdapter stepListAdapter;
	/**
	 * The feed post in flight; tongbuFeed cancels and drops any earlier one before starting a new
	 * one.
	 */
	private Protocol uploadFeedProtocol;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_create_recipe_detail_new);
		// Registered before the id check, so even the early-finish path is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		Intent i = getIntent();
		if (i != null) {
			recipeLocalId = i.getLongExtra("recipe_local_id", 0);
		}
		// A missing extra leaves recipeLocalId at 0, which lands here: an error toast, then finish
		// without building any views.
		if (recipeLocalId <= 0) {
			showToast(getResources().getString(R.string.error));
			finish();
		} else {

			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			// getData loads recipe, and initView reads recipe.igds and recipe.steps, so this order
			// cannot be swapped.
			getData();
			initView();
		}
	}
	/**
	 * Short-duration toast through TogetherCommon with the activity context.
	 */
	private void showToast(String mes) {
		TogetherCommon.showToast(activityContext, mes, Toast.LENGTH_SHORT);
	}
	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so events stop reaching this activity once it
		// is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private void initView() {
		rlay_recipe_cover.setOnClickListener(this);
		tv_kaoxiang.setOnClickListener(this);
		tv_fenlei.setOnClickListener(this);
		coverWidget.setOnClickListener(this);

       	edit_tag.setOnClickListener(this);

        tv_add_newIngredient.setOnClickListener(this);
		tv_edit_ingredient.setOnClickListener(this);
		tv_edit_ingredient_finish.setOnClickListener(this);
		tv_clear_ingredient.setOnClickListener(this);

		tv_add_step_mulit.setOnClickListener(this);
        tv_add_step.setOnClickListener(this);
        tv_edit_step_finish.setOnClickListener(this);
        tv_edit_step.setOnClickListener(this);
        tv_add_step1.setOnClickListener(this);
        tv_edit_step_finish1.setOnClickListener(this);
        tv_edit_step1.setOnClickListener(this);
        // The adapter is handed recipe.igds itself, so changes made through it land in the draft.
        ingredientListAdapter = new RecipeIngredientListAdapter(new RecipeIngredientListAdapter.OnDragStartListener() {
			@Override
			public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
				mItemTouchHelper.startDrag(viewHolder);
			}
		}, recipe.igds);
		recycler_ingredient.setAdapter(ingredientListAdapter);
		FullyLinearLayoutManager layoutManager2 = new FullyLinearLayoutManager(activityContext);
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager2.setSmoothScrollbarEnabled(true);
		recycler_ingredient.setLayoutManager(layoutManager2);
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(ingredientListAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(recycler_ingredient);
		// A recipe with no steps gets one blank step at position 0 with bid "0", so the step list
		// is never empty on first show; this blank step still needs a picture and a description
		// before canSubmit passes.
		if(recipe.steps.size()==0) {
			RecipeBean.RecipeStepBean stepBean = new RecipeBean.RecipeStepBean();
			stepBean.po = 0;
			stepBean.bid = "0";
			stepBean.local_id = RecipeBean.RecipeStepBean.buildLocalId(stepBean.po);
			recipe.steps.add(0, stepBean);
		}
		// onClickInterface is what the adapter calls when a step's picture is tapped; it opens the
		// gallery with REQUEST_CODE_STEP_ONE.
		stepListAdapter = new RecipeStepListAdapter(new RecipeStepListAdapter.OnDragStartListener() {
			@Override
			public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
				mItemTouchHelper_step.startDrag(viewHolder);
			}
		}, recipe.steps,onClickInterface);
		// Remembers the step in stepTempBean and opens SearchRecipeActivity with code 10011;
		// onActivityResult then writes the chosen recipe id into that step's bid.
		stepListAdapter.setListenter(new OnClickInterface2() {
			@Override
			public void result(Object object) {
				stepTempBean = (RecipeBean.RecipeStepBean) object;
				Intent i = new Intent(activityContext, SearchRecipeActivity.class);
				startActivityForResult(i, 10011);
			}
		});
		// Re-queues the upload for one step, identified only by the draft id and the step's
		// local_id.
		stepListAdapter.setReUploadListenter(new OnClickInterface3() {
			@Override
			public void result(Object object) {
				UploadRecipeQueue.upload(new RecipeStepTask(App.app, recipeLocalId, ((RecipeBean.RecipeStepBean) object).local_id));
				stepListAdapter.notifyDataSetChanged();
			}
		});
		recycler_step.setHasFixedSize(true);
		recycler_step.setAdapter(stepListAdapter);
		FullyLinearLayoutManager layoutManager3 = new FullyLinearLayoutManager(activityContext);
		layoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager3.setSmoothScrollbarEnabled(true);
		recycler_step.setLayoutManager(layoutManager3);
		SimpleItemTouchHelperCallback callback2 = new SimpleItemTouchHelperCallback(stepListAdapter);
		mItemTouchHelper_step = new ItemTouchHelper(callback2);
		mItemTouchHelper_step.attachToRecyclerView(recycler_step);


		ed_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				//s 改变以后的值

				if (recipe != null)
					recipe.title = s.toString().trim();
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
				//s 改变以后的值

				if (recipe != null)
					recipe.de = s.toString();
			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		// The home arrow saves the draft and shows the drafts notice, then falls through to the
		// default handling.
		if (mi.getItemId() == android.R.id.home) {
			TogetherCommon.showToast(activityContext, "食谱已保存至【设置】-【草稿箱】中", 0);
			DraftRepository.getInstance(App.app).saveDraft(recipe);
		}
		return super.onOptionsItemSelected(mi);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back saves the draft before super handles the key; other keys pass straight through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DraftRepository.getInstance(App.app).saveDraft(recipe);
			TogetherCommon.showToast(activityContext, "食谱已保存至【设置】-【草稿箱】中", 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Called for every Bean posted on the default EventBus, which this activity joins in onCreate.
	 * Only what the upload changed is taken: the stored covers, or the uploaded step's picture
	 * state, so what was typed meanwhile stays. The isDestroy check stops it from touching views
	 * after the activity has ended.
	 */
	@Subscribe
	public void onEventMainThread(Bean mbean) {
		if (!isDestroy) {
			if (mbean instanceof RecipeBean.CoverBean){
				recipe.cs = DraftRepository.getInstance(App.app).getRecipe(recipe.local_id).cs;
				Logger.d("step", "add cover");
				coverWidget.refreshView();
			} else if (mbean instanceof RecipeBean.RecipeStepBean) {
				Logger.d("step", "add step");
				RecipeBean.RecipeStepBean uploaded = (RecipeBean.RecipeStepBean) mbean;
				// A null result means no step in the recipe has that local_id, and then only the
				// list refresh below happens.
				RecipeBean.RecipeStepBean step = recipe.getStepByLocalId(uploaded.local_id);
				if (step != null) {
					step.iu = uploaded.iu;
					step.upload_state = uploaded.upload_state;
					step.local_path = uploaded.local_path;
				}
				// The adapter gets the same recipe.steps list it already holds, then redraws.
				stepListAdapter.setData(recipe.steps);
				stepListAdapter.notifyDataSetChanged();

			}
		}
	}
	/**
	 * Seeds RecipeTagsRepository with three default tags (ids "1", "4" and "14") only when it
	 * holds none; recipe.tgs itself is not touched here. It then builds one chip per non-oven tag
	 * of the recipe.
	 */
	private void initData() {


		// 初始化默认标签
		if (RecipeTagsRepository.getInstance(App.app).getRecipeTags() == null ||RecipeTagsRepository.getInstance(App.app).getRecipeTags().isEmpty()) {
			ArrayList<TagBean> tgs = new ArrayList<TagBean>();
			TagBean tgBean = new TagBean();
			tgBean.id = "1";
			tgBean.tn = "初级";
			tgs.add(tgBean);

			tgBean = new TagBean();
			tgBean.id = "4";
			tgBean.tn = "10分钟";
			tgs.add(tgBean);

			tgBean = new TagBean();
			tgBean.id = "14";
			tgBean.tn = "全部人群";
			tgs.add(tgBean);


			RecipeTagsRepository.getInstance(App.app).saveRecipeTag(tgs);
		}



        // getData clears and rebuilds these same chips right after this call.
        autoLayout.removeAllViews();
        TagBean tag = null;
        for (int index = 0; index < recipe.tgs.size(); index++) {
            tag = recipe.tgs.get(index);
            if (tag.isOven)
                continue;
            View v = View.inflate(App.app, R.layout.v_recipe_tag_item, null);
            ((TextView) v.findViewById(R.id.tag_name)).setText(tag.tn);
            autoLayout.addView(v);
        }




	}

	/**
	 * Loads the draft, runs initData, then copies each recipe field into its view.
	 */
	private void getData() {
		recipe = DraftRepository.getInstance(App.app).getRecipe(recipeLocalId);
		// 初始化数据
		initData();
		// The cover widget is bound only when a cover entry exists; otherwise it keeps its empty
		// state until one is picked.
		if (recipe.cs.size() > 0) {
			coverWidget.setCover(recipe.local_id, recipe.cs.get(0).local_id);
			coverWidget.refreshView();
		}
		ed_name.setText(recipe.title);
		ed_story.setText(recipe.de);

        autoLayout.removeAllViews();
        TagBean tag = null;

        // The tips text is hidden whenever any tag exists, oven tags included, even if none of
        // them becomes a chip.
        if (recipe.tgs.size() > 0) {
			tv_tgs_tips.setVisibility(View.GONE);
			for (int index = 0; index < recipe.tgs.size(); index++) {
				tag = recipe.tgs.get(index);
				if (tag.isOven)
					continue;
				View v = View.inflate(App.app, R.layout.v_recipe_tag_item, null);
				((TextView) v.findViewById(R.id.tag_name)).setText(tag.tn);
				autoLayout.addView(v);
			}
        } else {
            tv_tgs_tips.setVisibility(View.VISIBLE);
        }


		// Joins the oven tag names with spaces and cuts the trailing one; for example "A" and "B"
		// give "A B " and then "A B". With no oven tags the label keeps its layout text.
		String s = "";
		for (int index = 0; index < recipe.tgs.size(); index++) {
			tag = recipe.tgs.get(index);
			if (!tag.isOven)
				continue;
			s += tag.tn + " ";
		}
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 1);
			tv_kaoxiang.setText(s);
		}

		if (recipe.rc != null) {
			tv_fenlei.setText(recipe.rc.n);
		} else {
			tv_fenlei.setText("#食谱分类#");
		}

		// Posted so the heights are read after layout; the form then scrolls past the cover block
		// and the name block.
		scrollView.post(new Runnable() {
			public void run() {
				scrollToPosition(rlay_recipe_cover.getHeight()+findViewById(R.id.lay_editName).getHeight());
			}
		});
	}

	/**
	 * Goes through handler, so the scroll runs after the messages already queued on the main
	 * thread.
	 */
	private void scrollToPosition(final int position) {
		handler.post(new Runnable() {
			public void run() {
				scrollView.setSmoothScrollingEnabled(true);
				scrollView.smoothScrollTo(0,position);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.rlay_recipe_cover:{
                // Each gallery opening first sets up ImageLoader, Fresco and xUtils again, then
                // opens GalleryFinal with one picture at most and edit, rotate, crop and camera
                // on.
                initImageLoader(activityContext);
                initFresco();
                x.Ext.init(getApplication());
                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                functionConfigBuilder.setMutiSelectMaxSize(1);
                functionConfigBuilder.setEnableEdit(true);
                functionConfigBuilder.setEnableRotate(true);
                functionConfigBuilder.setEnableCrop(true);
                functionConfigBuilder.setEnableCamera(true);
                FunctionConfig functionConfig = functionConfigBuilder.build();
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
            }
				break;
			// Same flow as the cover container: a tap on the cover widget itself also picks the
			// cover.
			case R.id.recipe_cover:{
                initImageLoader(activityContext);
                initFresco();
                x.Ext.init(getApplication());
                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                functionConfigBuilder.setMutiSelectMaxSize(1);
                functionConfigBuilder.setEnableEdit(true);
                functionConfigBuilder.setEnableRotate(true);
                functionConfigBuilder.setEnableCrop(true);
                functionConfigBuilder.setEnableCamera(true);
                FunctionConfig functionConfig = functionConfigBuilder.build();
                GalleryFinal.openGalleryMuti(REQUEST_CODE_GALLERY, functionConfig, mOnHanlderResultCallback);
            }
				break;
            case R.id.tv_kaoxiang:{
                // Oven tags are chosen in RecipeOvenTagsActivity; its result comes back as 10010.
                Intent i = new Intent(activityContext, RecipeOvenTagsActivity.class);
                activityContext.startActivityForResult(i, 10010);
            }
                break;
			case R.id.tv_fenlei:
                createTypeDialog();
				break;
            case R.id.edit_tag: {
                // Plain tags are chosen in RecipeTagsActivity; its result comes back as 10007.
                Intent i = new Intent(activityContext, RecipeTagsActivity.class);
                activityContext.startActivityForResult(i, 10007);
            }
                break;
			case R.id.tv_clear_ingredient:{
				// Cleared in place, so the adapter and recipe keep sharing one list.
				recipe.igds.clear();
				ingredientListAdapter.setData(recipe.igds);
				ingredientListAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.tv_add_ingredient_group:{
				for (int i = 0; i <recipe.igds.size(); i++) {
					Logger.d("size",i+"--"+recipe.igds.get(i).groupname);
				}
				// Appends a group named "默认分组" holding one empty ingredient; canSubmit rejects it
				// until that ingredient gets its ti and dg.
				RecipeBean.IngredientGroupBean groupBean = new RecipeBean.IngredientGroupBean();
				groupBean.groupname="默认分组";
				RecipeBean.IngredientBean ingredientBean = new RecipeBean.IngredientBean();
				groupBean.items.add(groupBean.items.size(),ingredientBean);
				recipe.igds.add(recipe.igds.size(),groupBean);
				for (int i = 0; i <recipe.igds.size(); i++) {
					Logger.d("size",i+"--"+recipe.igds.get(i).groupname);
				}
				// A new adapter is built over the same recipe.igds list. mItemTouchHelper is
				// rebuilt over the new adapter.
				ingredientListAdapter = new RecipeIngredientListAdapter(new RecipeIngredientListAdapter.OnDragStartListener() {
					@Override
					public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
						mItemTouchHelper.startDrag(viewHolder);
					}
				}, recipe.igds);
				recycler_ingredient.setAdapter(ingredientListAdapter);
				mItemTouchHelper.attachToRecyclerView(null);
				mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(ingredientListAdapter));
				mItemTouchHelper.attachToRecyclerView(recycler_ingredient);
			}
				break;
			case R.id.tv_edit_ingredient_group:{
				// Edit mode swaps the add and edit buttons for the finish button; the one-pixel
				// scroll comes before the full redraw.
				ingredientListAdapter.setIsEdite(true);
				tv_edit_ingredient.setVisibility(View.GONE);
				tv_add_newIngredient.setVisibility(View.GONE);
				tv_edit_ingredient_finish.setVisibility(View.VISIBLE);
				recycler_ingredient.smoothScrollBy(1,0);
				ingredientListAdapter.notifyDataSetChanged();
			}
			break;
			case R.id.tv_edit_ingredient_finish:{
				ingredientListAdapter.setIsEdite(false);
				tv_edit_ingredient.setVisibility(View.VISIBLE);
				tv_add_newIngredient.setVisibility(View.VISIBLE);
				tv_edit_ingredient_finish.setVisibility(View.GONE);
				recycler_ingredient.smoothScrollBy(1,0);
				ingredientListAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.tv_add_recipeStep_multiple: {
				initImageLoader(activityContext);
                initFresco();
                x.Ext.init(getApplication());
                FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
                // Up to ten pictures; each becomes a new step in mOnHanlderResultCallback.
                functionConfigBuilder.setMutiSelectMaxSize(10);
                functionConfigBuilder.setEnableEdit(true);
                functionConfigBuilder.setEnableRotate(true);
                functionConfigBuilder.setEnableCrop(true);
                functionConfigBuilder.setEnableCamera(true);
                FunctionConfig functionConfig = functionConfigBuilder.build();
                GalleryFinal.openGalleryMuti(REQUEST_CODE_STEP_MUTI, functionConfig, mOnHanlderResultCallback);
			}
				break;
			case R.id.tv_add_step1:{
				// Appends a blank step whose po equals the step count before the add, so with
				// three steps it gets po 3 and a local_id built from 3.
				RecipeBean.RecipeStepBean stepBean = new RecipeBean.RecipeStepBean();
				stepBean.bid = "0";
				stepBean.po = recipe.steps.size();
				stepBean.local_id = RecipeBean.RecipeStepBean.buildLocalId(stepBean.po);
				recipe.steps.add(recipe.steps.size(),stepBean);
				// Saved before the adapter is rebuilt; the new adapter and drag helper replace the
				// old ones the same way the ingredient group add does.
				DraftRepository.getInstance(App.app).saveDraft(recipe);
				stepListAdapter = new RecipeStepListAdapter(new RecipeStepListAdapter.OnDragStartListener() {
					@Override
					public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
						mItemTouchHelper_step.startDrag(viewHolder);
					}
				}, recipe.steps,onClickInterface);
				stepListAdapter.setListenter(new OnClickInterface2() {
					@Override
					public void result(Object object) {
						stepTempBean = (RecipeBean.RecipeStepBean) object;
						Intent i = new Intent(activityContext, SearchRecipeActivity.class);
						startActivityForResult(i, 10011);
					}
				});
				stepListAdapter.setReUploadListenter(new OnClickInterface3() {
					@Override
					public void result(Object object) {
						UploadRecipeQueue.upload(new RecipeStepTask(App.app, recipeLocalId, ((RecipeBean.RecipeStepBean) object).local_id));
						stepListAdapter.notifyDataSetChanged();
					}
				});
				recycler_step.setAdapter(stepListAdapter);
				mItemTouchHelper_step.attachToRecyclerView(null);
				mItemTouchHelper_step = new ItemTouchHelper(new SimpleItemTouchHelperCallback(stepListAdapter));
				mItemTouchHelper_step.attachToRecyclerView(recycler_step);
				// The target offset is far beyond the form's own heights, so the new step at the
				// end comes into view.
				scrollToPosition(10000000);
			}

				break;
			// Switches the same buttons as tv_edit_step, not the ones with the 1 suffix.
			case R.id.tv_edit_step1:{
				tv_edit_step.setVisibility(View.GONE);
				tv_add_step.setVisibility(View.GONE);
				tv_add_step_mulit.setVisibility(View.GONE);
				tv_edit_step_finish.setVisibility(View.VISIBLE);
				stepListAdapter.setIsEdit(true);
				recycler_step.smoothScrollBy(1,0);
				stepListAdapter.notifyDataSetChanged();
			}
				break;
			// Mirrors tv_edit_step_finish, restoring the plain add, multi-add and edit buttons.
			case R.id.tv_edit_step_finish1:{
				tv_edit_step.setVisibility(View.VISIBLE);
				tv_add_step.setVisibility(View.VISIBLE);
				tv_add_step_mulit.setVisibility(View.VISIBLE);
				tv_edit_step_finish.setVisibility(View.GONE);
				stepListAdapter.setIsEdit(false);
				recycler_step.smoothScrollBy(1,0);
				stepListAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.tv_add_step:{
				// Same body as tv_add_step1: a blank step at the end, a saved draft, a rebuilt
				// adapter and drag helper, then a scroll to the end.
				RecipeBean.RecipeStepBean stepBean = new RecipeBean.RecipeStepBean();
				stepBean.bid = "0";
				stepBean.po = recipe.steps.size();
				stepBean.local_id = RecipeBean.RecipeStepBean.buildLocalId(stepBean.po);
				recipe.steps.add(recipe.steps.size(),stepBean);
				DraftRepository.getInstance(App.app).saveDraft(recipe);
				stepListAdapter = new RecipeStepListAdapter(new RecipeStepListAdapter.OnDragStartListener() {
					@Override
					public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
						mItemTouchHelper_step.startDrag(viewHolder);
					}
				}, recipe.steps,onClickInterface);
				stepListAdapter.setListenter(new OnClickInterface2() {
					@Override
					public void result(Object object) {
						stepTempBean = (RecipeBean.RecipeStepBean) object;
						Intent i = new Intent(activityContext, SearchRecipeActivity.class);
						startActivityForResult(i, 10011);
					}
				});
				stepListAdapter.setReUploadListenter(new OnClickInterface3() {
					@Override
					public void result(Object object) {
						UploadRecipeQueue.upload(new RecipeStepTask(App.app, recipeLocalId, ((RecipeBean.RecipeStepBean) object).local_id));
						stepListAdapter.notifyDataSetChanged();
					}
				});
				recycler_step.setAdapter(stepListAdapter);
				mItemTouchHelper_step.attachToRecyclerView(null);
				mItemTouchHelper_step = new ItemTouchHelper(new SimpleItemTouchHelperCallback(stepListAdapter));
				mItemTouchHelper_step.attachToRecyclerView(recycler_step);
				scrollToPosition(10000000);
			}
				break;
			case R.id.tv_edit_step:{
				tv_edit_step.setVisibility(View.GONE);
				tv_add_step.setVisibility(View.GONE);
				tv_add_step_mulit.setVisibility(View.GONE);
				tv_edit_step_finish.setVisibility(View.VISIBLE);
				stepListAdapter.setIsEdit(true);
				recycler_step.smoothScrollBy(1,0);
				stepListAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.tv_edit_step_finish:{
				tv_edit_step.setVisibility(View.VISIBLE);
				tv_add_step.setVisibility(View.VISIBLE);
				tv_add_step_mulit.setVisibility(View.VISIBLE);
				tv_edit_step_finish.setVisibility(View.GONE);
				stepListAdapter.setIsEdit(false);
				recycler_step.smoothScrollBy(1,0);
				stepListAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.btn_review_recipe:// 预览食谱
				// The preview screen gets only the local id, so it reads the draft canSubmit has
				// just saved.
				if (canSubmit()) {
					Intent i = new Intent(activityContext, RecipeDetailActivity.class);
					i.putExtra("recipe_review", true);
					i.putExtra("recipe_local_id", recipeLocalId);
					startActivity(i);
				}
				break;
			case R.id.btn_send_recipe:// 提交食谱
				// upload runs only after every check in canSubmit has passed.
				if (canSubmit()) {
					upload();
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Saves first, so the preview screen, which is given only recipe_local_id, sees the current
	 * edits. Checks run in order and the first failure shows its toast. A recipe with no cover
	 * entry gets the cover toast.
	 */
	private boolean canSubmit() {
		DraftRepository.getInstance(App.app).saveDraft(recipe);
		if (recipe.cs.isEmpty() || StringUtils.isEmpty(recipe.cs.get(0).iu)) {
			TogetherCommon.showToast(activityContext, "请上传食谱封面！", 1);
			return false;
		} else if (StringUtils.isEmpty(recipe.title)) {
			TogetherCommon.showToast(activityContext, "请输入食谱名称！", 1);
			return false;
		} else if (recipe.tgs.size()<=0) {
			TogetherCommon.showToast(activityContext, "请选择烤箱信息！", 1);
			return false;
		} else if (recipe.rc == null) {
			TogetherCommon.showToast(activityContext, "请选择食谱分类！", 1);
			return false;
		} else if (StringUtils.isEmpty(recipe.de)) {
			TogetherCommon.showToast(activityContext, "请输入属于这道烘焙食谱的故事！", 1);
			return false;
		}
		// An empty ingredient list passes; each group present needs a name and at least one item,
		// and each item needs both ti and dg.
		for (RecipeBean.IngredientGroupBean groupBean : recipe.igds) {
			if (StringUtils.isEmpty(groupBean.groupname)) {
				TogetherCommon.showToast(activityContext, "食材分组名称不能为空，请检查！", 0);
				return false;
			}
			if (groupBean.items.size()==0){
				TogetherCommon.showToast(activityContext, "请输入完整的食材数据！", 0);
				return false;
			}
			for (RecipeBean.IngredientBean bean : groupBean.items) {
				if (StringUtils.isEmpty(bean.ti) || StringUtils.isEmpty(bean.dg)) {
					TogetherCommon.showToast(activityContext, "请输入完整的食材数据！", 0);
					return false;
				}

			}


		}
		// Each step needs an iu, which onEventMainThread copies in from upload events, and a
		// description; a step whose picture has not finished uploading fails here.
		for (RecipeBean.RecipeStepBean recipeStepBean : recipe.steps) {
			if (StringUtils.isEmpty(recipeStepBean.iu)) {
				TogetherCommon.showToast(activityContext, "有未上传成功食谱步骤图片，请重试！", 0);
				return false;
			}
			if (StringUtils.isEmpty(recipeStepBean.de)) {
				TogetherCommon.showToast(activityContext, "食谱步骤描述未填写，请填写完整后重试",0);
				return false;
			}
		}

		return true;
	}

	private void upload() {
		// Saved once more before the post; TogetherWebAPI gets the bean itself.
		DraftRepository.getInstance(App.app).saveDraft(recipe);
		Logger.d("result", "mes:开始提交" + recipe.toString());
		Protocol p = TogetherWebAPI.getUploadRecipe(App.app, recipe);
		TogetherCommon.showProgress(activityContext);
		p.startTrans(new OnJsonProtocolResult(JustID.class) {
			@Override
			public void onResult(Bean mbean) {
				JustID bean = (JustID) mbean;
				// Only errcode "0" counts as success; a null bean or any other code just dismisses
				// the progress with no message.
				TogetherCommon.dimissProgres();
				if (bean != null && bean.errcode.equals("0")) {
					Logger.d("result", "mes:" + bean.msg);
					String id = bean.id;
					// A recipe with no server id gets a feed post using the id returned here; one
					// that already has an id is done, so its draft is deleted and the screen
					// closes.
					if (TextUtils.isEmpty(recipe.id)) {
						TogetherCommon.showToast(activityContext, ((DamaiBaseBean) mbean).msg + "~正在同步到动态~", 0);
						tongbuFeed(id);
					} else {
						DraftRepository.getInstance(App.app).deleteDraft(recipe.getLocalId());
						TogetherCommon.showToast(activityContext, ((DamaiBaseBean) mbean).msg, 0);
						finish();
					}
				}

			}

			@Override
			public void onException(final Exception e) {
				Logger.d("result", "mes:" + e.toString());
				// The failure is shown through handler on the main thread and skipped once the
				// activity is destroyed.
				CreateRecipeDetailNewActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext, e, 0);
						}
					}
				});
			}
		});
	}

	private void tongbuFeed(String id) {
		TogetherCommon.showProgress(activityContext);
		if (uploadFeedProtocol != null) {
			uploadFeedProtocol.cancel();
			uploadFeedProtocol = null;
		}
		ArrayList<UploadImageBean> uploadImageBeans = new ArrayList<UploadImageBean>();
		UploadImageBean bean = new UploadImageBean();
		// canSubmit made sure cs is not empty and that its first entry has an iu, so the feed
		// reuses the cover image.
		bean.iu = this.recipe.cs.get(0).iu;
		uploadImageBeans.add(bean);

		// The feed post carries the story text, the cover image and the new recipe id, with the
		// fixed argument "1".
		uploadFeedProtocol = TogetherWebAPI.uploadNewFeed(App.app, recipe.de, uploadImageBeans, id, "1");
		uploadFeedProtocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(Bean mbean) {
				final DamaiBaseBean result = (DamaiBaseBean) mbean;
				CreateRecipeDetailNewActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							// On failure the draft and the screen stay, so the user can submit
							// again; a non-null result shows its msg.
							if (result == null || !"0".equals(result.errcode)) {
								if (result != null)
									TogetherCommon.showToast(activityContext, result.msg, 0);
								return;
							}
							TogetherCommon.showToast(activityContext, "已同步到动态~", Toast.LENGTH_LONG);
							// The draft is deleted only after both posts have succeeded;
							// HomeActivity opens with intent extra 0.
							DraftRepository.getInstance(App.app).deleteDraft(recipe.getLocalId());
							startActivity(new Intent(activityContext, HomeActivity.class).putExtra("intent", 0));
							finish();
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				CreateRecipeDetailNewActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroy) {
							TogetherCommon.dimissProgres();
							TogetherCommon.showExceptionToast(activityContext, e, 0);
						}
					}
				});
			}
		});

	}
	/**
	 * Built once on first use and reused afterwards.
	 */
	private RecipeTypeDialogWidget dialog;

	private void createTypeDialog() {
		if (dialog == null) {
			dialog = new RecipeTypeDialogWidget(activityContext);
			dialog.setOnCategorySeletedListener(new RecipeTypeDialogWidget.OnCategorySeletedListener() {
				@Override
				public void categorySeleted(CategoryBean bean) {
					dialog.dismiss();
					// A bean that comes back unselected clears the category, and the label falls
					// back to its placeholder.
					if (bean.isSelected) {
						recipe.rc = bean;
					} else {
						recipe.rc = null;
					}
					if (recipe.rc != null) {
						tv_fenlei.setText(recipe.rc.n);
					} else {
						tv_fenlei.setText("#食谱分类#");
					}
				}
			});
		}
		// The current category is passed before each show, so the dialog reflects it.
		dialog.setCategory(recipe.rc);
		dialog.show();
	}

	private void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Thread.NORM_PRIORITY is 5, so the loader threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with files named by MD5.
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO means the most recently requested image is loaded first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		config.writeDebugLogs();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	private void initFresco() {
        /*图片加载框架*/
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setBitmapsConfig(Bitmap.Config.ARGB_8888)
				.build();
		// Called before each gallery opening, together with initImageLoader and x.Ext.init.
		Fresco.initialize(this, config);

    }



	GalleryFinal.OnHanlderResultCallback mOnHanlderResultCallback = new GalleryFinal.OnHanlderResultCallback() {
		@Override
		public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
			// A cover result with an existing cover reuses that entry and its local_id, changing
			// only the file; otherwise a new entry is appended and bound to the widget. In both
			// cases the picture is copied to a fresh temp path and the copy is resized.
			if (reqeustCode == REQUEST_CODE_GALLERY) {

				// A null list changes nothing, and the hint text stays visible.
				if (resultList != null ) {
					tv_clickPic.setVisibility(View.GONE);
					for (PhotoInfo potoInfo : resultList) {
						if (recipe.cs.size()>0){
							tempClipPath = getTempClipPath();
							RecipeBean.CoverBean bean = recipe.cs.get(0);
							bean.local_path = potoInfo.getPhotoPath();
							FileHelper.copyFile(bean.local_path, tempClipPath);
							bean.local_path = tempClipPath;
							BitmapTools.resizeRecipePic(tempClipPath);
							// The cover is always index 0, which uploadImage saves and queues.
							uploadImage(0);
						}else {
							tempClipPath = getTempClipPath();
							RecipeBean.CoverBean bean = new RecipeBean.CoverBean();
							bean.local_id = RecipeBean.CoverBean.buildLocalId();
							bean.local_path = potoInfo.getPhotoPath();
							FileHelper.copyFile(bean.local_path, tempClipPath);
							bean.local_path = tempClipPath;
							BitmapTools.resizeRecipePic(bean.local_path);
							recipe.cs.add(bean);
							coverWidget.setCover(recipe.local_id, bean.local_id);
							uploadImage(0);
						}
                    }
				}
			}
			else if (reqeustCode == REQUEST_CODE_STEP_ONE) {
				// Writes into the step remembered by onClickInterface; the draft is saved before
				// the task is queued, and the task is handed only the ids, not the bean.
				for (PhotoInfo potoInfo : resultList) {
					stepTempBean.local_path = potoInfo.getPhotoPath();
					tempClipPath = getTempClipPath();
					FileHelper.copyFile(stepTempBean.local_path, tempClipPath);
					stepTempBean.local_path = tempClipPath;
					BitmapTools.resizeRecipePic(stepTempBean.local_path);
					DraftRepository.getInstance(App.app).saveDraft(recipe);
					UploadRecipeQueue.upload(new RecipeStepTask(App.app, recipeLocalId, stepTempBean.local_id));
					stepListAdapter.notifyDataSetChanged();
				}

			}
			else if (reqeustCode == REQUEST_CODE_STEP_MUTI) {
				// Each picture becomes a step with po set to the count at that moment; with two
				// steps and three pictures, po runs 2, 3 and 4.
				for (PhotoInfo potoInfo : resultList) {
					tempClipPath = getTempClipPath();
					RecipeBean.RecipeStepBean bean = new RecipeBean.RecipeStepBean();
					bean.po = recipe.steps.size();
					bean.local_path = potoInfo.getPhotoPath();
					FileHelper.copyFile(bean.local_path, tempClipPath);
					bean.local_path = tempClipPath;
					bean.bid="0";
					bean.local_id = RecipeBean.RecipeStepBean.buildLocalId(bean.po);
					recipe.steps.add(recipe.steps.size(),bean);
					BitmapTools.resizeRecipePic(bean.local_path);
					// Saved and queued per picture, so each task has a saved draft that already
					// holds its step.
					DraftRepository.getInstance(App.app).saveDraft(recipe);
					UploadRecipeQueue.upload(new RecipeStepTask(App.app, recipeLocalId, bean.local_id));
				}
				// One redraw after the loop; the adapter holds recipe.steps, so all new steps
				// show.
				stepListAdapter.notifyDataSetChanged();
			}
		}

		@Override

		public void onHanlderFailure(int requestCode, String errorMsg) {
			// Shows GalleryFinal's own message; the recipe is left unchanged.
			Toast.makeText(activityContext, errorMsg, Toast.LENGTH_SHORT).show();
		}

	};


	/**
	 * Handed to every step adapter; it remembers the tapped step in stepTempBean, then opens the
	 * gallery for one picture with REQUEST_CODE_STEP_ONE.
	 */
	OnClickInterface onClickInterface = new OnClickInterface() {
		@Override
		public void result(Object object) {
			stepTempBean = (RecipeBean.RecipeStepBean) object;
			initImageLoader(activityContext);
            initFresco();
            x.Ext.init(getApplication());
            FunctionConfig.Builder functionConfigBuilder = new FunctionConfig.Builder();
            functionConfigBuilder.setMutiSelectMaxSize(1);
            functionConfigBuilder.setEnableEdit(true);
            functionConfigBuilder.setEnableRotate(true);
            functionConfigBuilder.setEnableCrop(true);
            functionConfigBuilder.setEnableCamera(true);
            FunctionConfig functionConfig = functionConfigBuilder.build();
            GalleryFinal.openGalleryMuti(REQUEST_CODE_STEP_ONE, functionConfig, mOnHanlderResultCallback);
		}
	};
	/**
	 * Created with the activity on the main thread, and used to run network callbacks and scrolls
	 * there.
	 */
	private Handler handler = new Handler();

	/**
	 * 上传食谱封面
	 */
	private void uploadImage(int position) {
		// Callers always pass 0. The draft is saved before the cover task is queued with the draft
		// id and the cover's local_id; the container then switches to wrap-content height before
		// the widget redraws.
		RecipeBean.CoverBean cb = recipe.cs.get(position);
		DraftRepository.getInstance(App.app).saveDraft(recipe);
		UploadRecipeQueue.upload(new RecipeCoverTask(App.app, recipe.getLocalId(), cb.local_id));
		Logger.d("recipe", "" + recipe.getLocalId());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rlay_recipe_cover.setLayoutParams(lp);
		coverWidget.refreshView();
	}


	/**
	 * The step last tapped for a picture or for a linked recipe; read by the REQUEST_CODE_STEP_ONE
	 * result and by the 10011 result.
	 */
	private RecipeBean.RecipeStepBean stepTempBean;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		// No case before 10011 ends in a break, so a 10006 result also runs the 10007, 10010 and
		// 10011 blocks, and a 10007 result also runs 10010 and 10011. resultCode is checked only
		// in the 10011 block.
		switch (requestCode) {
			case 10006:{
				// Replaces the contents in place, so the ingredient adapter still shows the same
				// list; a null extra leaves the ingredients as they were.
				ArrayList<RecipeBean.IngredientGroupBean> igds = (ArrayList<RecipeBean.IngredientGroupBean>) i.getSerializableExtra("recipe_ingredient");
				if (igds != null) {
					recipe.igds.clear();
					recipe.igds.addAll(igds);
				}
			}
			case 10007:{
				// recipe.tgs becomes the repository's list, oven and plain tags together, and the
				// plain ones are drawn again as chips.
				recipe.tgs = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
				autoLayout.removeAllViews();
				TagBean tag = null;
				for (int index = 0; index < recipe.tgs.size(); index++) {
					tag = recipe.tgs.get(index);
					if (tag.isOven)
						continue;
					View v = View.inflate(App.app, R.layout.v_recipe_tag_item, null);
					((TextView) v.findViewById(R.id.tag_name)).setText(tag.tn);
					autoLayout.addView(v);
				}
			}
			case 10010:{
				// The same repository list is read again, and the oven tags are joined into the
				// label as in getData; with none, the label keeps its old text.
				recipe.tgs = RecipeTagsRepository.getInstance(App.app).getRecipeTags();
				TagBean tag=null;
				String s = "";
				for (int index=0; index<recipe.tgs.size(); index++) {
					tag = recipe.tgs.get(index);
					if (!tag.isOven)
						continue;
					s += tag.tn + " ";
				}
				if (s.length() >0) {
					s=s.substring(0, s.length() - 1);
					tv_kaoxiang.setText(s);
				}
			}
			case 10011:
				// Only resultCode 100 carries a picked recipe, whose id becomes the remembered
				// step's bid.
				if (resultCode == 100) {
					RecipeSimpleBean sbean = (RecipeSimpleBean) i.getSerializableExtra("data");
					stepTempBean.bid = sbean.id;
					stepListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}



}

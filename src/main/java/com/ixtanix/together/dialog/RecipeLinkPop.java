/*
 * Full-screen translucent popup previewing a linked recipe: title, author name and photo, a list
 * of ingredients and steps, and a button that opens the full recipe screen by id. The list is
 * driven by two parallel lists, itemType and itemData, which converData fills together so the same
 * index gives a row's type and its data. The anonymous adapter reads both and dispatches getView
 * by type to one builder per row kind. A tap released outside the panel's rectangle closes the
 * popup.
 */
package com.ixtanix.together.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.UserPhotoWidget;

import java.util.ArrayList;

public class RecipeLinkPop extends PopupWindow {
	private View view;
	private RecipeBean bean;
	private Context context;
	
	private TextView tv_title;
	private TextView tv_name;
	private UserPhotoWidget photoWidget;
	private ListView listView;
	private Button btn_showInfo;
	
	private BaseAdapter adapter;
	/**
	 * Row type ids used by the adapter. getItemViewType returns them unchanged, so each id must
	 * stay below getViewTypeCount.
	 */
	private static final int TYPE_TYPE = 1;
	private static final int TYPE_INGRIDIENT_GROUP = 2;
	private static final int TYPE_INGRIDIENT_WHITE = 3;
	private static final int TYPE_INGRIDIENT_GRAY = 4;
	private static final int TYPE_INGRIDIENT_LINE = 5;
	private static final int TYPE_STEP_ITEM = 6;
	
	/**
	 * Parallel lists: itemType.get(i) and itemData.get(i) describe the same row, so they must
	 * always be added to and cleared together.
	 */
	private ArrayList<Integer> itemType = new ArrayList<Integer>();
	private ArrayList<Object> itemData = new ArrayList<Object>();
	public RecipeLinkPop(final Context context ,final RecipeBean recipeBean) {
	
		view = LayoutInflater.from(context).inflate(R.layout.pop_recipe_link, null);
		this.bean = recipeBean;
		this.context = context;
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(recipeBean.title);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		// recipeBean.u must be non-null, since its name and photo are read here.
		tv_name.setText(recipeBean.u.n);
		photoWidget = (UserPhotoWidget) view.findViewById(R.id.user_photo);
		photoWidget.refershView(recipeBean.u);
		listView = (ListView) view.findViewById(R.id.list);
		btn_showInfo = (Button) view.findViewById(R.id.btn_showInfo);
		btn_showInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RecipeDetailActivity.class);
				intent.putExtra("recipe_id", recipeBean.id);
				context.startActivity(intent);
			}
		});
		
		
		adapter = new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = null;
				// Gray and white ingredient rows share one builder and layout but keep separate
				// type ids, so the ListView recycles them in separate pools. Unknown types get a
				// bare TextView.
				switch (getItemViewType(position)) {
				case TYPE_TYPE:
					view = getTypeView(convertView, getItem(position));
					break;
				case TYPE_INGRIDIENT_GROUP:
					view = getIngridentGroup(convertView, getItem(position));
					break;
				case TYPE_INGRIDIENT_WHITE:
					view = getIngridentWhiteView(convertView, getItem(position));
					break;
				case TYPE_INGRIDIENT_GRAY:
					view = getIngridentWhiteView(convertView, getItem(position));
					break;
				case TYPE_STEP_ITEM:
					view = getStepItemView(convertView, getItem(position));
					break;
				default:
					view = new TextView(App.app);
					break;
				}
				return view;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return itemData.get(position);
			}
			
			@Override
			public int getCount() {
				return itemData.size();
			}
			// Must be larger than the largest type id, 6, because ListView expects getItemViewType
			// to return values from 0 up to this count minus one.
			@Override
			public int getViewTypeCount() {
				return 7;
			}
			
			@Override
			public int getItemViewType(int position) {
				return itemType.get(position);
			}
		};
		listView.setAdapter(adapter);
		// The rows are filled after setAdapter, so the notifyDataSetChanged call in converData
		// reaches an attached adapter.
		converData(recipeBean);
		this.setContentView(view);// 设置视图
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗体的高
		this.setFocusable(true);// 设置弹出窗体可点击
		this.setAnimationStyle(android.R.style.Animation_Dialog);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置半透明背景
		this.setBackgroundDrawable(dw);
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's bounds come from its top, left, width and height at touch time, and
				// a release beyond any of the four edges dismisses. Example: with left 40 and
				// width 1000, x 1060 is past 1040 and closes the popup.
				int height = view.findViewById(R.id.pop_view).getHeight();
				int width = view.findViewById(R.id.pop_view).getWidth();
				int height1 = view.findViewById(R.id.pop_view).getTop();
				int width1 = view.findViewById(R.id.pop_view).getLeft();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height1) {
						dismiss();
					}
					if (y > height + height1) {
						dismiss();
					}
					if (x < width1) {
						dismiss();
					}
					if (x > width + width1) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Rebuilds the rows from scratch and then notifies the adapter. It adds one header row holding
	 * the whole recipe, then a label row and the item rows for each ingredient group, then one row
	 * per step. Example: one group "Sauce" with 3 items and 2 steps gives types 1, 2, 4, 3, 4, 6,
	 * 6, with the label "Sauce（3）". igds, each group's items and steps must be non-null.
	 */
	private void converData(RecipeBean recipeBean) {
		itemType.clear();
		itemData.clear();
		itemType.add(TYPE_TYPE);
		itemData.add(recipeBean);
		for (int i = 0; i < recipeBean.igds.size(); i++) {
			itemType.add(TYPE_INGRIDIENT_GROUP);
			itemData.add(recipeBean.igds.get(i).groupname + "（" + recipeBean.igds.get(i).items.size() + "）");
			for (int j = 0; j < recipeBean.igds.get(i).items.size(); j++) {
				// Even positions within a group, starting at 0, are gray and odd ones white, so
				// each group starts again with gray.
				if (j % 2 == 0) {
					itemType.add(TYPE_INGRIDIENT_GRAY);
				} else {
					itemType.add(TYPE_INGRIDIENT_WHITE);
				}
				itemData.add(recipeBean.igds.get(i).items.get(j));
			}
		}
		for (RecipeBean.RecipeStepBean step : recipeBean.steps) {
			itemType.add(TYPE_STEP_ITEM);
			itemData.add(step);
		}
		adapter.notifyDataSetChanged();
	}
	
	private static class IngridentGroupViewHolder {
		private TextView groupName;
	}
	private static class IngridentWhiteViewHolder {
		private TextView ingrident;
		private TextView dosage;
	}
	private static class StepViewHolder {
		private TextView position;
		private ImageView img;
		private TextView descripe;
		private LinearLayout lay_linkRecipe;
	}

	/**
	 * Inflates a fresh header bar on every call rather than reusing convertView.
	 */
	private View getTypeView(View convertView, Object item) {
		convertView = View.inflate(App.app, R.layout.v_recipe_detail_bar, null);
		return convertView;
	}
	
	private View getIngridentGroup(View convertView, Object item) {
		IngridentGroupViewHolder holder;
		// Holder pattern: the holder is stored as the row's tag when the row is inflated and read
		// back when the ListView recycles it. Recycled rows always come from the same view type.
		if (convertView == null) {
			holder = new IngridentGroupViewHolder();
			convertView = View.inflate(App.app, R.layout.item_ingredient_title_show, null);
			holder.groupName = (TextView) convertView.findViewById(R.id.tv_groupName);
			convertView.setTag(holder);
		} else {
			holder = (IngridentGroupViewHolder) convertView.getTag();
		}
		holder.groupName.setText(item.toString());
		return convertView;
	}
	
	private View getIngridentWhiteView(View convertView, Object item) {
		IngridentWhiteViewHolder holder;
		if (convertView == null) {
			holder = new IngridentWhiteViewHolder();
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_ingrident_white, null);
			holder.ingrident = (TextView) convertView.findViewById(R.id.igrident);
			holder.dosage = (TextView) convertView.findViewById(R.id.dosage);
			convertView.setTag(holder);
		} else {
			holder = (IngridentWhiteViewHolder) convertView.getTag();
		}
		// A row whose data is not an IngredientBean is logged and returned with whatever text the
		// recycled view already held.
		try {
			RecipeBean.IngredientBean bean = (RecipeBean.IngredientBean) item;
			holder.ingrident.setText(bean.ti);
			holder.dosage.setText(bean.dg);
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}
	private View getStepItemView(View convertView, Object item) {
		StepViewHolder holder;
		if (convertView == null) {
			holder = new StepViewHolder();
			convertView = View.inflate(App.app, R.layout.v_recipe_detail_step, null);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.img = (ImageView) convertView.findViewById(R.id.step_img);
			holder.descripe = (TextView) convertView.findViewById(R.id.descripe);
			holder.lay_linkRecipe = (LinearLayout) convertView.findViewById(R.id.show_linkRecipe);
			convertView.setTag(holder);
		} else {
			holder = (StepViewHolder) convertView.getTag();
		}
		try {
			RecipeBean.RecipeStepBean bean = (RecipeBean.RecipeStepBean) item;
			// Shows the step's own number over the recipe's total step count; for example, po 2 in
			// a 5-step recipe reads as step 2/5.
			holder.position.setText("步骤" + bean.po + "/" + this.bean.steps.size());
			// A non-empty remote image URL is used first; otherwise the local file path is loaded.
			if (!TextUtils.isEmpty(bean.iu)) {
				GlideUtil.loadImageView(context, bean.iu, holder.img);
			} else {
				GlideUtil.loadImageView(context, bean.local_path, holder.img);
			}
			holder.descripe.setText(bean.de);
			// The link-to-recipe area is always hidden in this preview.
			holder.lay_linkRecipe.setVisibility(View.GONE);
		} catch (Exception e) {
			Logger.w(e);
		}
		return convertView;
	}
}

/*
 * Builds each page of a recipe pager from one RecipeSimpleBean: the author's photo and name, the
 * title, the first cover image and a single-line row of tags. The tags are rewritten into a list
 * for this page only, with bracketed ids, and categories 5 and 6 collapse into one tag. The
 * container's existing children are reused before new ones are inflated. Tapping the page opens
 * RecipeDetailActivity, and tapping a tag opens OvenRecipeResultActivity with that tag's bracketed
 * id and name.
 */
package com.ixtanix.together.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeSimpleBean;
import com.ixtanix.together.bean.TagBean;
import com.ixtanix.together.ui.OvenRecipeResultActivity;
import com.ixtanix.together.ui.RecipeDetailActivity;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.widget.AutoWrapWidget;
import com.ixtanix.together.widget.UserPhotoWidget;

import java.util.ArrayList;

public class RecipeTotalItemAdapter extends RecyclingPagerAdapter{
	
	private Context context;
	
	private ArrayList<RecipeSimpleBean> totalBeanArrayList;

	public RecipeTotalItemAdapter(Context context, ArrayList<RecipeSimpleBean> totalBeanArrayList) {
		this.context = context;
		this.totalBeanArrayList = totalBeanArrayList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		View view = null;
		// A fresh layout is inflated on every call and convertView is not used, so childCount
		// below is whatever the new container already holds.
		view = View.inflate(context, R.layout.v_recipe_total_item, null);		
		ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		UserPhotoWidget userPhotoWidget = (UserPhotoWidget) view.findViewById(R.id.user_photo);
		userPhotoWidget.refershView(totalBeanArrayList.get(position).u);
		
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(totalBeanArrayList.get(position).title);
		TextView tv_name = (TextView) view.findViewById(R.id.name);
		tv_name.setText(totalBeanArrayList.get(position).u.n);
		// Only the first entry of cs supplies the image, so cs must hold at least one element or
		// get(0) throws.
		GlideUtil.loadImageView(App.app, totalBeanArrayList.get(position).cs.get(0).iu, imgView);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, RecipeDetailActivity.class);
				intent.putExtra("recipe_id", totalBeanArrayList.get(position).id);
				context.startActivity(intent);
			}
		});
		
		AutoWrapWidget widget = (AutoWrapWidget) view.findViewById(R.id.container);
		widget.setSingLine(true);
		// Copying the bean's tag list means the set, removeAll and add calls below change only
		// this page's list, not the bean.
		ArrayList<TagBean> tgs = new ArrayList<TagBean>(totalBeanArrayList.get(position).tgs);
		int tagSize = tgs.size();
		int childCount = widget.getChildCount();
		TagBean tempTag = new TagBean();
		String id = "";
		String name = "";
		ArrayList<TagBean> delTgs = new ArrayList<TagBean>();
		// Tags of category 5 and 6 are merged into a single tag
		for (int i = 0; i < tagSize; i++) {
			if(tgs.get(i).cid == 5 || tgs.get(i).cid == 6) {
				if(StringUtils.isEmpty(id)) {
					id = tgs.get(i).id;
				} else {
					id = id + "," + tgs.get(i).id ;
				}
				
				// Each name is added with a leading space, so tags "A" then "C" give " A C".
				name = name + " " + tgs.get(i).tn;
				delTgs.add(tgs.get(i));
			} else {
				// Every other tag gets its id wrapped in brackets, e.g. "12" becomes "[12]", in
				// a copy of the tag placed in this page's list.
				TagBean wrappedTag = new TagBean();
				wrappedTag.id = "[" + tgs.get(i).id + "]";
				wrappedTag.tn = tgs.get(i).tn;
				tgs.set(i, wrappedTag);
			}
		}
		if(delTgs.size() > 0 ) {
			// Example: cid 5 id "3" tn "A", cid 1 id "12" tn "B", cid 6 id "7" tn "C" ends as
			// {"[12]","B"} followed by the merged {"[3,7]"," A C"}, which is always appended last.
			tgs.removeAll(delTgs);
			tempTag.id = "[" + id +  "]";
			tempTag.tn = name;
			tgs.add(tempTag);
			Logger.d("tgs", tgs.toString());
			// tagSize must be refreshed because the list's size changed, and the fill loop below
			// iterates on it.
			tagSize = tgs.size();
		}
		
		for (int i = 0; i < tagSize; i++) {
			View view1 = null;
			if (i < childCount) {
				view1 = widget.getChildAt(i);
				view1.setVisibility(View.VISIBLE);
			} else {
				view1 = View.inflate(App.app, R.layout.v_recipe_detail_tag_item, null);
				widget.addView(view1);
			}
			final TagBean tagBean = tgs.get(i);
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OvenRecipeResultActivity.class);
					intent.putExtra("category_id", tagBean.id);
					intent.putExtra("category_name", tagBean.tn);
					context.startActivity(intent);
				}
			});
			TextView textView = (TextView) view1.findViewById(R.id.tag_name);
			textView.setText("#" + tagBean.tn + "#");
			
		}
		// Children past the last tag are set to GONE so they take no space in the row.
		if (childCount > tagSize) {
			for (int i = childCount - 1; i >= tagSize; i--) {
				widget.getChildAt(i).setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public int getCount() {
		return totalBeanArrayList.size();
	}
	
}

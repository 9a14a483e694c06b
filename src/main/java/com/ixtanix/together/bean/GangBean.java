/*
 * Describes one group. onParseJson runs the base parse and logs the response, then builds the
 * creator through ReflectionFactory.create and appends one TagsPageBean.TagsBean per "tags"
 * element.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GangBean extends DamaiBaseBean {
	public int id;
	public String name;
	/**
	 * Stays null until a "tags" key is seen, unlike the other list fields in these beans, which
	 * start empty; callers must null-check it.
	 */
	public ArrayList<TagsPageBean.TagsBean> tags;
	public UserSimpleBean creator;//创建者
	public String desc;
	public String create_time;//创建时间
	public String logo;
	public String bg;
	public int members;//成员人数
	public String pb;
	public int feeds;
	public String shareimg;
	public int power;
	public int pos;
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("result", result.toString());
		if(result.has("creator")){
			this.creator = ReflectionFactory.create(result.getJSONObject("creator"), UserSimpleBean.class);
		}
		if(result.has("tags")){
			JSONArray tags = result.getJSONArray("tags");
			// Created lazily, so a repeat parse on the same instance appends to the existing tags
			// instead of replacing them.
			if(this.tags == null){
				this.tags = new ArrayList<TagsPageBean.TagsBean>();
			}
			for(int i = 0; i < tags.length(); i++){
				this.tags.add(ReflectionFactory.create(tags.getJSONObject(i), TagsPageBean.TagsBean.class));
			}
		}
	}
	
}

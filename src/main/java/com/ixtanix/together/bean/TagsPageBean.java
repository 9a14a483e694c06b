/*
 * Parses a page of tag groups. The page's "tgs" array yields TagsBean groups, and each group's own
 * "tgs" array yields TagBean items through ReflectionFactory.create. Both levels use the same key
 * name, and each level reads it from its own object.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsPageBean extends DamaiBaseBean {

	private static final long serialVersionUID = -529033869133009183L;
	public ArrayList<TagsBean> tgs = new ArrayList<TagsBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		if(result.has("tgs")){
			JSONArray array = result.getJSONArray("tgs");
			for (int i = 0; i < array.length(); i++) {
				TagsBean tagsBean = new TagsBean();
				tagsBean.onParseJson(array.getJSONObject(i));
				tgs.add(tagsBean);
			}
		}
	}

	/**
	 * One tag group; a group without "tgs" keeps an empty list.
	 */
	static public class TagsBean extends DamaiBaseBean {
		private static final long serialVersionUID = 9173736199794069285L;
		public String t;
		public ArrayList<TagBean> tgs = new ArrayList<>();

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
			if (result.has("tgs")) {
				JSONArray array = result.getJSONArray("tgs");
				for (int i = 0; i < array.length(); i++) {
					tgs.add(ReflectionFactory.create(array.getJSONObject(i), TagBean.class));
				}
			}
		}
	}
}

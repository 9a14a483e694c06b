/*
 * Parses a collection list: each "cs" element becomes a MailCollectBean, which in turn builds its
 * recipe from "r" and its user from "u" when present. Lists start empty, and nested beans stay
 * null for missing keys.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailCollectsBean extends DamaiBaseBean {
	private static final long serialVersionUID = 352815153014799272L;
	
	public ArrayList<MailCollectBean> cs = new ArrayList<MailCollectBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		if(result.has("cs")){
			// The local named styles holds the "cs" array.
			JSONArray styles = result.getJSONArray("cs");
			for(int i = 0; i < styles.length(); i++){
				MailCollectBean bean = new MailCollectBean();
				bean.onParseJson(styles.getJSONObject(i));
				cs.add(bean);
			}
		}
	}
	
	/**
	 * Per-item record: r is parsed before u, and t is not assigned in this override.
	 */
	public static class MailCollectBean extends Bean{
		public UserSimpleBean u;
		public RecipeSimpleBean r;
		public String t;
		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
			if(result.has("r")){
				r = new RecipeSimpleBean();
				r.onParseJson(result.getJSONObject("r"));
			}
			if(result.has("u")){
				u = new UserSimpleBean();
				u.onParseJson(result.getJSONObject("u"));
			}
		}
	}

}

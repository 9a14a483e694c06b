/*
 * Parses a feed list: each object in the "fs" array becomes a FeedSimpleBean, appended to feeds in
 * array order, and an absent "fs" leaves feeds empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedSimplesBean extends DamaiBaseBean{
	private static final long serialVersionUID = 3710069432024511797L;
	public ArrayList<FeedSimpleBean> feeds = new ArrayList<FeedSimpleBean>();
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		
		if(result.has("fs")){
			JSONArray feeds = result.getJSONArray("fs");
			for(int i = 0; i < feeds.length(); i++){
				// Parsed by calling its protected onParseJson directly, which works because both
				// classes share a package.
				FeedSimpleBean bean = new FeedSimpleBean();
				bean.onParseJson(feeds.getJSONObject(i));
				this.feeds.add(bean);
			}
		}
	}
	
	
}

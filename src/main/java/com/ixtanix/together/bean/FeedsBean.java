/*
 * Parses a topic feed page. The "feeds" array becomes FeedDetailBean entries, "group" becomes a
 * GangBean and "hd" becomes a RecipeHomeBean.HeaderBean, each only when its key exists, so missing
 * parts stay null or empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsBean extends DamaiBaseBean {
	private static final long serialVersionUID = 4355123499384723039L;
	public ArrayList<FeedDetailBean> feeds = new ArrayList<FeedDetailBean>();
	public GangBean gangBean;
	public RecipeHomeBean.HeaderBean header;

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("result", "topic_feeds:" + result.toString());
		if(result.has("feeds")){
			JSONArray arr = result.getJSONArray("feeds");
			for(int i=0;i<arr.length();i++){
				FeedDetailBean bean = new FeedDetailBean();
				bean.onParseJson(arr.getJSONObject(i));
				feeds.add(bean);
			}
		}
		if(result.has("group")){
			Logger.d("result", "group:" + result.getString("group").toString());
			gangBean = new GangBean();
			gangBean.onParseJson(result.getJSONObject("group"));
		}
		// header is created only when "hd" is present, so callers must null-check it just as they
		// must gangBean.
		if(result.has("hd")){
			header = new RecipeHomeBean.HeaderBean();
			header.onParseJson(result.getJSONObject("hd"));
		}
	}
}

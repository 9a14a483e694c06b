/*
 * Parses a group's feed page: every "feeds" element becomes a GangFeedBean in order, and "group"
 * becomes a GangBean, each only when its key is present. The response and the group value are
 * logged under the "imgs" tag before use.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GangAllFeedBean extends DamaiBaseBean {
	public ArrayList<GangFeedBean> feeds = new ArrayList<GangFeedBean>();
	public GangBean gangBean;
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("imgs", "gang---"+result.toString());
		if (result.has("feeds")) {
			// The local named imgs holds the "feeds" array.
			JSONArray imgs = result.getJSONArray("feeds");
			for (int i = 0; i < imgs.length(); i++) {
				GangFeedBean feed = new GangFeedBean();
				feed.onParseJson(imgs.getJSONObject(i));
				this.feeds.add(feed);
			}
		}
		
		if(result.has("group")){
			Logger.d("imgs", "gang---"+result.getString("group"));
			gangBean = new GangBean();
			gangBean.onParseJson(result.getJSONObject("group"));
		}
	}

}

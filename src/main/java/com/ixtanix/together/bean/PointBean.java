/*
 * Parses a response whose "list" array becomes FeedDetailBean entries in feeds; this method
 * assigns none of the other fields.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointBean extends DamaiBaseBean {
	public ArrayList<FeedDetailBean> feeds = new ArrayList<FeedDetailBean>();
	public String title;
	public String cover;
	public String content;
	public String type;
	public int no;

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		// Elements are appended in array order; a missing "list" leaves feeds empty, and a
		// non-object element makes getJSONObject throw.
		if (result.has("list")) {
			JSONArray jsonArray = result.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonFeed = jsonArray.getJSONObject(i);
				FeedDetailBean bean = new FeedDetailBean();
				bean.onParseJson(jsonFeed);
				feeds.add(bean);
			}
		}
	}
}

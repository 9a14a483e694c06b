/*
 * Holds one group feed post. After the base parse it builds the author from "u" through
 * ReflectionFactory.create and appends one FeedDetailBean.FeedImg per "imgs" element, logging each
 * raw value first.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GangFeedBean extends DamaiBaseBean {
	/**
	 * Filled from the "u" key, not from a key matching the field name; it stays null when "u" is
	 * absent.
	 */
	public UserSimpleBean gangFeedUBean;
	public String time;
	public String c;
	public String url;
	public String rCount;
	public String lCount;
	public int id;
	public String rn;
	public boolean isPraise = false;
	/**
	 * Starts empty and is only appended to, so a second parse of the same instance adds the images
	 * again.
	 */
	public ArrayList<FeedDetailBean.FeedImg> imgs = new ArrayList<FeedDetailBean.FeedImg>();
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		if (result.has("u")) {
			Logger.d("imgs", "u" + result.getString("u"));
			this.gangFeedUBean = ReflectionFactory.create(result.getJSONObject("u"),
					UserSimpleBean.class);
		}
		if (result.has("imgs")) {
			Logger.d("imgs", result.getString("imgs"));
			JSONArray imgs = result.getJSONArray("imgs");
			for (int i = 0; i < imgs.length(); i++) {
				this.imgs.add(ReflectionFactory.create(imgs.getJSONObject(i),
						FeedDetailBean.FeedImg.class));
			}
		}
	}

}

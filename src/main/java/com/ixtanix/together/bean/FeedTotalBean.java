/*
 * Reads the "is" array into FeedDetailBean entries, one per element in order, each parsed by its
 * own onParseJson; with no "is" key the list stays empty after the base parse.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedTotalBean extends DamaiBaseBean {
	public ArrayList<FeedDetailBean> is = new ArrayList<FeedDetailBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		
		if(result.has("is")){
			JSONArray arr = result.getJSONArray("is");
			for(int i=0;i<arr.length();i++){
				FeedDetailBean bean = new FeedDetailBean();
				bean.onParseJson(arr.getJSONObject(i));
				is.add(bean);
			}
		}
	}	
}

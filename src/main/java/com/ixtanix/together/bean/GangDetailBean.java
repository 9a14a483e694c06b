/*
 * Parses a group detail response into an optional feed, the group and an unread count, each set
 * only when its key is present. Otherwise feedBean and gangBean stay null and unread stays 0.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.util.StringUtils;

import org.json.JSONObject;

public class GangDetailBean extends DamaiBaseBean {
	public GangFeedBean feedBean;
	public GangBean gangBean;
	public int unread;
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		
		Logger.d("bang_result", result.toString());
		if (result.has("feed")) {
			// Skips an empty "feed" value before treating it as an object.
			if(!StringUtils.isEmpty(result.getString("feed"))&&(result.getString("feed")!="null")){
				Logger.d("imgs", result.getString("feed"));
			feedBean = new GangFeedBean();
			feedBean.onParseJson(result.getJSONObject("feed"));
			}
		}
		
		if(result.has("group")){
			Logger.d("imgs", result.getString("group"));
			gangBean = new GangBean();
			gangBean.onParseJson(result.getJSONObject("group"));
		}
		if(result.has("unread")){
			unread = result.getInt("unread");
		}
	}
	
}

/*
 * Ad record whose override only runs the base parse and logs the response; imgUrl, linkUrl and
 * localUrl are not assigned in this class.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import org.json.JSONObject;

/**
 * 主页广告bean
 */
public class HomeAdBean extends DamaiBaseBean{
	public String imgUrl;
	public String linkUrl;
	public String localUrl;
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("homead", "homead:"+result.toString());

	}
	
}

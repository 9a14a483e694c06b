/*
 * Holds one id; its override only calls the base parse and adds nothing.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class JustID extends DamaiBaseBean {
	public String id;

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
	}

}

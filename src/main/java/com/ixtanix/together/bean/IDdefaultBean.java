/*
 * Id-only result whose override runs the base parse and logs the response under "reportId"; id is
 * not assigned here.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import org.json.JSONObject;

public class IDdefaultBean extends DamaiBaseBean {
	public String id;

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("reportId", result.toString());
	}

}

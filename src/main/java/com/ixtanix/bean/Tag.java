/*
 * A tag whose id and tn are filled by name from a JSON object through the inherited parse.
 */
package com.ixtanix.bean;

import org.json.JSONObject;

public class Tag extends DamaiBaseBean{
	 
	public  String id;
	public  String tn;
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
	}

}

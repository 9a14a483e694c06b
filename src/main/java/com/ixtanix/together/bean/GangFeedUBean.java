/*
 * Flat record of string and int fields whose override only calls the base parse, so it adds no
 * parsing of its own.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class GangFeedUBean extends DamaiBaseBean {

	public int id;
	public String fs;
	public String ct;
	public String p;
	public String group;
	public String store;
	public String t;
	public String cid;
	public String n;
	public String fc;
	public String s;
	public String m;
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
	}

}

/*
 * Holds one mission's fields. Its parse only delegates to the superclass, so this file assigns
 * none of them; MissionAllBean and MissionCurrentListBean create and parse one per array element.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class MissionBean extends DamaiBaseBean {

	public String id;
	public String type;
	public String day_limit;
	public String icon;
	public String title;
	public String desc;
	public String pic;
	public String url;
	public String condition;
	public String timestamp;
	public String start_date;
	public String end_date;
	public int status;
	public int count;
	public int current;

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
	}

}

/*
 * Logs the raw response before the base parse, then fills list with one UserSimpleBean per "list"
 * element; type is not assigned here.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店人流来源
 * 
 */
public class HomeStoreADBean extends DamaiBaseBean {

	public String type;

	/**
	 * Empty, not null, when "list" is absent.
	 */
	public ArrayList<UserSimpleBean> list = new ArrayList<UserSimpleBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		Logger.d("storead", "storead:" + result.toString());
		super.onParseJson(result);
		if (result.has("list")) {
			JSONArray array = result.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				UserSimpleBean b = new UserSimpleBean();
				b.onParseJson(array.getJSONObject(i));
				list.add(b);
			}
		}
	}
}

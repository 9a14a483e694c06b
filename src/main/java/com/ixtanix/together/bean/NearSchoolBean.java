/*
 * Parses a store listing made of an optional featured store and a list of stores. The "adShop"
 * object fills the eagerly created adshop in place, and each "list" element contributes its nested
 * "s" object as a new StoreDetailBean.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearSchoolBean extends DamaiBaseBean {

	/**
	 * Never null: without "adShop" it remains an unparsed StoreDetailBean.
	 */
	public StoreDetailBean adshop = new StoreDetailBean();
	public ArrayList<StoreDetailBean> list = new ArrayList<StoreDetailBean>();
	public String url;

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		if (result.has("adShop")) {
			Logger.d("adShop", result.getString("adShop"));
			adshop.onParseJson(result.getJSONObject("adShop"));
		}
		if (result.has("list")) {
			JSONArray arry = result.getJSONArray("list");
			for (int i = 0; i < arry.length(); i++) {
				StoreDetailBean bean = new StoreDetailBean();
				// Each element must wrap its store in an "s" object; if that key is missing,
				// getJSONObject throws and the parse stops there.
				bean.onParseJson(arry.getJSONObject(i).getJSONObject("s"));
				list.add(bean);
			}
		}

	}

}

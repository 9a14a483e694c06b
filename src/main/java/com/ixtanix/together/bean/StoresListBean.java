/*
 * Parses a list of stores from the "sts" array, building one StoreDetailBean per element in array
 * order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoresListBean extends DamaiBaseBean{


	private static final long serialVersionUID = 275658178056365588L;

	public ArrayList<StoreDetailBean> sts = new ArrayList<StoreDetailBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		if(result.has("sts")){
			JSONArray array = result.getJSONArray("sts");
			for (int i = 0; i < array.length(); i++) {
				StoreDetailBean storeDetailBean = new StoreDetailBean();
				// Each element must hold an "s" object or getJSONObject throws, and only that
				// inner object reaches StoreDetailBean.
				storeDetailBean.onParseJson(array.getJSONObject(i).getJSONObject("s"));
				sts.add(storeDetailBean);
			}
		}
	}





}

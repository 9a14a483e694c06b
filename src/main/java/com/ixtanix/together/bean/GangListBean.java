/*
 * Turns the "groups" array into GangBean objects, one per element in array order, by calling each
 * bean's onParseJson directly; without "groups" the list stays empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GangListBean extends DamaiBaseBean {
	public ArrayList<GangBean> gangs = new ArrayList<GangBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		if (result.has("groups")) {
			JSONArray arryStep = result.getJSONArray("groups");
			for (int i = 0; i < arryStep.length(); i++) {
				JSONObject object = arryStep.getJSONObject(i);
				GangBean bean = new GangBean();
				bean.onParseJson(object);
				gangs.add(bean);
			}
		}
	}

}

/*
 * Parses the "missions" array into MissionBean objects appended to missions in array order,
 * logging each element with its index just before it is parsed.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionAllBean extends DamaiBaseBean {

	public ArrayList<MissionBean> missions = new ArrayList<MissionBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		// An absent "missions" key leaves the list empty; a non-object element makes getJSONObject
		// throw.
		if (result.has("missions")) {
			JSONArray arry = result.getJSONArray("missions");
			for (int i = 0; i < arry.length(); i++) {
				Logger.d("mission", i + arry.getString(i));
				MissionBean bean = new MissionBean();
				bean.onParseJson(arry.getJSONObject(i));

				missions.add(bean);
			}
		}
	}

}

/*
 * Splits a "missions" object into three lists, first, limit and done, each filled from the array
 * of the same name with one MissionBean per element. The whole response is logged before parsing.
 * Each group is read on its own, so a missing group simply leaves its list empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionCurrentListBean extends DamaiBaseBean {

	public ArrayList<MissionBean> first = new ArrayList<MissionBean>();
	public ArrayList<MissionBean> limit = new ArrayList<MissionBean>();
	public ArrayList<MissionBean> done = new ArrayList<MissionBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("missions", result.toString());
		// Here "missions" has to be an object holding the three arrays, not an array as in
		// MissionAllBean; an array value makes getJSONObject throw.
		if (result.has("missions")) {
			JSONObject objectMissions = result.getJSONObject("missions");
			if (objectMissions.has("first")) {
				JSONArray arry = objectMissions.getJSONArray("first");
				for (int i = 0; i < arry.length(); i++) {
					MissionBean bean = new MissionBean();
					bean.onParseJson(arry.getJSONObject(i));

					first.add(bean);
				}
			}
			// The three blocks differ only in key and target list, so a change to one parse step
			// belongs in all three.
			if (objectMissions.has("limit")) {
				JSONArray arry = objectMissions.getJSONArray("limit");
				for (int i = 0; i < arry.length(); i++) {
					MissionBean bean = new MissionBean();
					bean.onParseJson(arry.getJSONObject(i));

					limit.add(bean);
				}
			}
			if (objectMissions.has("done")) {
				JSONArray arry = objectMissions.getJSONArray("done");
				for (int i = 0; i < arry.length(); i++) {
					MissionBean bean = new MissionBean();
					bean.onParseJson(arry.getJSONObject(i));

					done.add(bean);
				}
			}
		}

	}

}

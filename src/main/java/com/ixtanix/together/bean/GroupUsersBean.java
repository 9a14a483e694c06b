/*
 * Builds users from the "users" array by creating a UserSimpleBean per element and parsing it in
 * place; if the key is missing the list stays empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupUsersBean extends DamaiBaseBean {

	public ArrayList<UserSimpleBean> users = new ArrayList<UserSimpleBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		if (result.has("users")) {
			JSONArray usereArray = result.getJSONArray("users");
			for (int i = 0; i < usereArray.length(); i++) {
				UserSimpleBean bean = new UserSimpleBean();
				bean.onParseJson(usereArray.getJSONObject(i));
				users.add(bean);
			}
		}
	}

}

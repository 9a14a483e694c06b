/*
 * Parses a top-level JSON array rather than an object by overriding DamaiArryBaseBean's array
 * overload. Each element becomes a GroupNewUser, appended to users in order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupNewUserBean extends DamaiArryBaseBean {

	public ArrayList<GroupNewUser> users = new ArrayList<GroupNewUser>();

	/**
	 * Per-element record: only user is built here, from the nested "user" object, and it stays
	 * null when that key is missing.
	 */
	public static class GroupNewUser extends DamaiBaseBean {
		
		public int id;
		public UserSimpleBean user;
		public String reason;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);

			Logger.d("result", "result:" + result.toString());
			
			if(result.has("user")){
				user = new UserSimpleBean();
				user.onParseJson(result.getJSONObject("user"));
				
			}
		}

	}
	
	@Override
	protected void onParseJson(JSONArray result) throws Exception {
		super.onParseJson(result);
		Logger.d("result", "result:" + result.toString());
		// Every element must be an object, because getJSONObject throws on anything else and that
		// aborts the whole parse.
		JSONArray listArray = result;
		for (int i = 0; i < listArray.length(); i++) {
			JSONObject object = listArray.getJSONObject(i);
			GroupNewUser bean = new GroupNewUser();
			bean.onParseJson(object);
			users.add(bean);
		}

	}

}

/*
 * Turns the "cs" array of a response, element by element and in order, into MailOfficialBean
 * entries appended to cs; the entries do no parsing of their own beyond the superclass call.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailOfficialsBean extends DamaiBaseBean {

	private static final long serialVersionUID = 352815153014799272L;
	public ArrayList<MailOfficialBean> cs = new ArrayList<MailOfficialBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		// When "cs" is absent the list stays empty rather than null, so callers can iterate it
		// without a check.
		if (result.has("cs")) {
			JSONArray arry = result.getJSONArray("cs");
			for (int i = 0; i < arry.length(); i++) {
				MailOfficialBean bean = new MailOfficialBean();
				bean.onParseJson(arry.getJSONObject(i));
				cs.add(bean);
			}
		}

	}

	public static class MailOfficialBean extends Bean {

		public String t;
		public String i;
		public String n;
		public String c;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			// Only the superclass parse runs here; this method assigns none of the entry's fields.
			super.onParseJson(result);
		}

	}
}

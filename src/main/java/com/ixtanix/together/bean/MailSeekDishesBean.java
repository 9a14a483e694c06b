/*
 * Parses a "cs" array into MailSeekDishBean entries, each of which builds two nested beans: a
 * DishDetailBean from "d" and a UserSimpleBean from "u". The outer parse runs the base parse
 * first, then walks the array in order and appends each parsed entry to cs.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailSeekDishesBean extends DamaiBaseBean {

	private static final long serialVersionUID = 7907137013253594366L;
	public ArrayList<MailSeekDishBean> cs = new ArrayList<MailSeekDishBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		if (result.has("cs")) {
			JSONArray arry = result.getJSONArray("cs");
			for (int i = 0; i < arry.length(); i++) {
				MailSeekDishBean bean = new MailSeekDishBean();
				bean.onParseJson(arry.getJSONObject(i));
				cs.add(bean);
			}
		}

	}

	public static class MailSeekDishBean extends Bean {

		public String t;
		public DishDetailBean d;
		public UserSimpleBean u;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
			// d and u are parsed independently, so either one can be null while the other is set;
			// readers must check both.
			if (result.has("d")) {
				d = new DishDetailBean();
				d.onParseJson(result.getJSONObject("d"));
			}
			if (result.has("u")) {
				u = new UserSimpleBean();
				u.onParseJson(result.getJSONObject("u"));
			}
		}

	}
}

/*
 * Parses a follow-notification list: after the base parse, each object in the "cs" array becomes a
 * MailFollowBean appended to cs, and each entry parses its own nested "u" object into a
 * UserSimpleBean.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailFollowsBean extends DamaiBaseBean {
	private static final long serialVersionUID = 7275772761668743381L;
	public ArrayList<MailFollowBean> cs = new ArrayList<MailFollowBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		// A missing "cs" key leaves cs empty, not null; entries are appended in array order, so
		// parsing twice into one bean doubles the list.
		if (result.has("cs")) {
			JSONArray arry = result.getJSONArray("cs");
			for (int i = 0; i < arry.length(); i++) {
				MailFollowBean bean = new MailFollowBean();
				bean.onParseJson(arry.getJSONObject(i));
				cs.add(bean);
			}
		}

	}

	public static class MailFollowBean extends Bean {

		public String t;
		public UserSimpleBean u;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
			// Without a "u" key, u stays null.
			if (result.has("u")) {
				u = new UserSimpleBean();
				u.onParseJson(result.getJSONObject("u"));
			}
		}

	}
}

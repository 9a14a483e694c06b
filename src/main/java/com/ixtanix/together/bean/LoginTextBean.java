/*
 * Skips the base parse entirely and hands the JSON and this bean to
 * ReflectionFactory.fillProperty, the only step in this class that can populate t.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.ReflectionFactory;

import org.json.JSONObject;

public class LoginTextBean extends DamaiBaseBean {
	private static final long serialVersionUID = -5995978704325881367L;
	
	public String t;
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		ReflectionFactory.fillProperty(result, this);
	}
}

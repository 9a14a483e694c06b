/*
 * Plain holder of a title, comment, url, text and channel, filled only through the inherited Bean
 * parsing.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

import org.json.JSONObject;

public class ActionTextBean extends Bean {

	private static final long serialVersionUID = 844157048995272436L;

	public String title, comment, url, text;
	public int channel;
	
	@Override
	protected void onParseJson(final JSONObject json) throws Exception {
		super.onParseJson(json);
	}
	
}

/*
 * Turns the "ms" array of a response into MessageBean entries kept in messages, in array order.
 * The outer parse runs the base parse, logs the whole response, then builds and parses one
 * MessageBean per element. The entries only call the superclass parse, so this file's code assigns
 * none of their fields.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesBean extends DamaiBaseBean {
	
	
	public ArrayList<MessageBean> messages = new ArrayList<MessagesBean.MessageBean>();
	
	
	
	public static class MessageBean extends Bean{

		public String id;
		public String content;
		public String userid;
		public String type;
		public String create_time;
		public String nickname_from;
		public String head_pic_from;
		public String userid_from;
		public String object_id;
		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
		}
		
	}
	
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		
		Logger.d("result", "result:"+result);
		// The JSON key is "ms" although the list is named messages; if the key is missing, the
		// list stays empty.
		if(result.has("ms")){
			JSONArray arr = result.getJSONArray("ms");
			for (int i = 0; i < arr.length(); i++) {
				MessageBean bean = new MessageBean();
				bean.onParseJson(arr.getJSONObject(i));
				messages.add(bean);
			}
		}
	}
}

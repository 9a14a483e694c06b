/*
 * Parses a comment list: the base parse runs, the response is logged, and each object in the "cs"
 * array becomes a CommentBean appended to comments. CommentBean's own parse only calls the
 * superclass, so this file's code sets none of its fields.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentsBean extends DamaiBaseBean {
	public ArrayList<CommentBean> comments = new ArrayList<CommentBean>();

	public static class CommentBean extends Bean {

		public String id;
		public String userid_from;
		public String userid;
		public String content;
		public String type;
		public String r;
		public String create_time;
		public String nickname_from;
		public String head_pic_from;
		public String object_id;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {

			super.onParseJson(result);
		}

	}

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		Logger.d("result", "result:" + result);
		// The key is "cs" although the list is named comments; without it comments stays empty.
		if (result.has("cs")) {
			JSONArray arr = result.getJSONArray("cs");
			for (int i = 0; i < arr.length(); i++) {
				CommentBean bean = new CommentBean();
				bean.onParseJson(arr.getJSONObject(i));
				comments.add(bean);
			}
		}
	}
}

/*
 * Parses an ms array into FeedMsgBean items, each carrying fid, c, t and a nested UserSimpleBean
 * author taken from u. Elements are appended in array order. A missing ms key leaves the list
 * empty, and a missing u key leaves the author null.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedMsgsBean extends DamaiBaseBean {

	private static final long serialVersionUID = 2093298646965290253L;
	
	public static class FeedMsgBean extends Bean{

		private static final long serialVersionUID = 7492189841429339934L;
		public String fid;
		public String c;
		public String t;
		public UserSimpleBean u;
		
		@Override
		protected void onParseJson(JSONObject json) throws Exception {
			super.onParseJson(json);
			// u is parsed through UserSimpleBean's own onParseJson, not through reflection.
			if(json.has("u")){
				u = new UserSimpleBean();
				u.onParseJson(json.getJSONObject("u"));
			}
				
		}
		
	}
	
	public ArrayList<FeedMsgBean> ms = new ArrayList<FeedMsgBean>();
	
	@Override
	protected void onParseJson(JSONObject json) throws Exception {
		super.onParseJson(json);
		if(json.has("ms")){
			final JSONArray cookArr = json.getJSONArray("ms");
			for(int i=0;i<cookArr.length();i++){
				FeedMsgBean cookBean = new FeedMsgBean();
				cookBean.onParseJson(cookArr.getJSONObject(i));
				ms.add(cookBean);
			}
		}
	}
	

}

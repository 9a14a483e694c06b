/*
 * Parses one feed post that may be wrapped in fd. It fills its scalar fields by reflection, then
 * builds the author, the image list, the follower list and the replies. fs is accepted either as
 * an array or as a single object. The reply list r comes either from a single best reply or from
 * the r array, and when r is present it replaces the best reply.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedDetailBean extends DamaiBaseBean {

	private static final long serialVersionUID = 1595847599076944117L;
	/**
	 * One reply: after the inherited parse, it builds the p and r users by reflection when they
	 * are present.
	 */
	public static class ReplayBean extends Bean{
		private static final long serialVersionUID = 3466962060095987183L;
		public String id;
		public String c;
		public int best;
		public String rc;
		public UserSimpleBean p,r;
		
		@Override
		protected void onParseJson(JSONObject json) throws Exception {
			super.onParseJson(json);
			Logger.d("replay","replay:"+json.toString());
			if(json.has("p"))
				p = ReflectionFactory.create(json.getJSONObject("p"), UserSimpleBean.class);
			if(json.has("r"))
				r = ReflectionFactory.create(json.getJSONObject("r"), UserSimpleBean.class);
		}
	}
	/**
	 * Image with w, h and i, filled by reflection from one element of imgs.
	 */
	public static class FeedImg extends Bean{
		private static final long serialVersionUID = -1294871107246394834L;
		public int w,h;
		public  String i;
	}
	
	public ArrayList<FeedImg> imgs = new ArrayList<FeedImg>();
	public ArrayList<UserSimpleBean> fs = new ArrayList<UserSimpleBean>();
	/**
	 * After a parse it holds either the best reply or the replies from the r array, never both.
	 */
	public ArrayList<ReplayBean> r = new ArrayList<ReplayBean>();
	public UserSimpleBean u;
	public String id;
	public String c;
	public String time;
	public int is_zan;
	public String lCount;
	public String rCount;
	public String rid;
	public String rn;
	public String video;
	public String url;
	public int role;
	public int top;
	public long duration;
	public int level;
	public int solve;

	@Override
	protected void onParseJson(final JSONObject json) throws Exception {
		super.onParseJson(json);
		Logger.d("feed_result","feed:"+json.toString());
		JSONObject object = json;
		// Works for wrapped and bare posts, and every later read goes through object.
		if(json.has("fd"))
			object = json.getJSONObject("fd");
		ReflectionFactory.fillProperty(object, this);
		if(object.has("u"))
			u = ReflectionFactory.create(object.getJSONObject("u"), UserSimpleBean.class);
		if(object.has("imgs")){
			final JSONArray arr1 = object.getJSONArray("imgs");
			for(int i=0;i<arr1.length();i++){
				final JSONObject d = arr1.getJSONObject(i);
				FeedImg fi = ReflectionFactory.create(d, FeedImg.class);
				imgs.add(fi);
			}
		}
		if(object.has("fs")){
			Logger.d("fs",object.get("fs").toString());
			// getJSONArray throws when fs is a single object, and the catch then reads it as one
			// object, so fs ends with one user. If the array form fails partway, the users already
			// added stay, and the object read in the catch throws as well.
			try{
				JSONArray array = object.getJSONArray("fs");
				for(int i = 0;i<array.length();i++){
					fs.add(ReflectionFactory.create(array.getJSONObject(i), UserSimpleBean.class));
				}
			}catch(Exception e){
				JSONObject array = object.getJSONObject("fs");
				fs.add(ReflectionFactory.create(array, UserSimpleBean.class));
			}
		}
		// getJSONObject throws if best is not an object, which ends the parse.
		if(object.has("best")){
			Logger.d("replay",object.getString("best"));
			JSONObject bestObj = object.getJSONObject("best");
			ReplayBean replayBean = new ReplayBean();
			replayBean.onParseJson(bestObj);
			r.add(replayBean);
		}
		// When r is present, clear drops any best reply added above. For example, a post with best
		// and three r entries ends with three replies.
		if(object.has("r")){//他人回复
			r.clear();
			JSONArray array = object.getJSONArray("r");
			for(int i=0;i<array.length();i++){
				ReplayBean replayBean = new ReplayBean();
				replayBean.onParseJson(array.getJSONObject(i));
				r.add(replayBean);
			}
		}
	}
}

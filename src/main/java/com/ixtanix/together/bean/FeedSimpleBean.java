/*
 * Holds one feed entry with its author, image list and nested reply and image types. onParseJson
 * runs the base parse, then builds the author and each image through ReflectionFactory.create;
 * when a key is absent, that part is left null or empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedSimpleBean extends DamaiBaseBean{
	private static final long serialVersionUID = 3219777470852611778L;
	public String id;//id
	public UserSimpleBean u;//用户
	public String rid;//菜谱id
	public String rn;//菜谱名
	public String c;//内容
	public String lCount;//点赞数量
	public String rCount;//回复数量
	public String time;//发表时间
	public String video;//视频地址
	public long duration;//视频时长（秒）
	public int is_zan;//点赞状态
	/**
	 * Starts empty rather than null and is only appended to, so parsing the same instance twice
	 * keeps both image sets.
	 */
	public ArrayList<FeedImg> imgs = new ArrayList<FeedSimpleBean.FeedImg>();
	public boolean isPraise = false;
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		
		if(result.has("u")){
			this.u = ReflectionFactory.create(result.getJSONObject("u"), UserSimpleBean.class);
		}
		if(result.has("imgs")){
			JSONArray imgs = result.getJSONArray("imgs");
			for(int i = 0; i < imgs.length(); i++){
				this.imgs.add(ReflectionFactory.create(imgs.getJSONObject(i), FeedImg.class));
			}
		}
	}

	/**
	 * Reply record: p and r are built from their nested objects only when present and stay null
	 * otherwise; c and rc are not assigned in this override.
	 */
	public static class ReplayBean extends Bean{
		private static final long serialVersionUID = 3466962060095987183L;
		public UserSimpleBean p;//回复
		public UserSimpleBean r;//被回复
		public String c;//内容
		public String rc;//内容

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
			if(result.has("p")){
				this.p = ReflectionFactory.create(result.getJSONObject("p"), UserSimpleBean.class);
			}
			if(result.has("r")){
				this.r = ReflectionFactory.create(result.getJSONObject("r"), UserSimpleBean.class);
			}
		}
	
	}
	

	/**
	 * Declares no parse override, so it parses exactly as Bean does.
	 */
	public static class FeedImg extends Bean{
		private static final long serialVersionUID = -1294871107246394834L;
		public String h;
		public String i;
		public String w;
	}
	
	
}

/*
 * Parses a two-level list: each "igds" entry becomes a FoodsBean, and each FoodsBean turns its own
 * "list" array into FoodsTipsBean entries, so data flows top-down through nested onParseJson
 * calls. Missing keys leave the lists empty, and no, title, cover and desc are not assigned in
 * these overrides.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodEvaluationBean extends DamaiBaseBean{

	public String no;
	public ArrayList<FoodsBean> foodsBeenList= new ArrayList<FoodsBean>();


	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		if(result.has("igds")){
			JSONArray arr = result.getJSONArray("igds");
			for(int i=0;i<arr.length();i++){
				FoodsBean bean = new FoodsBean();
				bean.onParseJson(arr.getJSONObject(i));
				foodsBeenList.add(bean);
			}
		}
	}


	/**
	 * Inner level, built once for each "igds" element by the outer parse.
	 */
	public static class FoodsBean extends Bean
	{
		public String title;
		public String cover;
		public ArrayList<FoodsTipsBean>  foodsTipsBeenList= new ArrayList<FoodsTipsBean>();


		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
			if(result.has("list")){
				JSONArray arr = result.getJSONArray("list");
				for(int i=0;i<arr.length();i++){
					FoodsTipsBean bean = new FoodsTipsBean();
					bean.onParseJson(arr.getJSONObject(i));
					foodsTipsBeenList.add(bean);
				}
			}
		}
	}

	/**
	 * Its override only defers to Bean, so it parses exactly as the base class does.
	 */
	public static class FoodsTipsBean extends Bean
{
	public String title;
	public String desc;



	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
	}
}





}

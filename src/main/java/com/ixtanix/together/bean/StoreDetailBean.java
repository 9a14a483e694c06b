/*
 * Parses one store record from JSON. The base class handles the object first, then an optional "s"
 * wrapper is unwrapped and the result is handed to ReflectionFactory.fillProperty together with
 * this bean. The "tes", "ds" and "ius" arrays then become nested beans in their lists, and a
 * missing key leaves that list empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDetailBean extends DamaiBaseBean{

	private static final long serialVersionUID = -2960476676867221876L;
	public String id; 
	public String n; 
	public String bs;  
	public double pc;  
	public String pb; 
	public String city;
	public String lon;  
	public String lat; 
	public String lo;  
	public int ve; 
	public String userid; 
	public String iu;
	public ArrayList<StoreTelBean> tes = new ArrayList<StoreTelBean>();
	public ArrayList<StoreDesBean> ds = new ArrayList<StoreDesBean>();
	public ArrayList<StoreImgBean> ius = new ArrayList<StoreImgBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("result", result.toString());
		// The unwrap happens after super.onParseJson, so the base parse sees the outer object,
		// while fillProperty and the array lookups see the inner "s" object when there is one.
		if(result.has("s")){
			result = result.getJSONObject("s");
		}
		ReflectionFactory.fillProperty(result, this);
		if(result.has("tes")){
			JSONArray array = result.getJSONArray("tes");
			// Entries are appended, so parsing twice into the same instance duplicates them;
			// org.json's getJSONObject throws if an element is not an object.
			for (int i = 0; i < array.length(); i++) {
				tes.add(ReflectionFactory.create(array.getJSONObject(i), StoreTelBean.class));
			}
		}
		if(result.has("ds")){
			JSONArray array = result.getJSONArray("ds");
			for (int i = 0; i < array.length(); i++) {
				StoreDesBean storeDesBean = new StoreDesBean();
				storeDesBean.onParseJson(array.getJSONObject(i));
				// This is set after the entry's own parse, so it overrides any parsed value;
				// positions are 1-based, e.g. the third entry gets po 3.
				storeDesBean.po = i + 1;
				ds.add(storeDesBean);
			}
		}
		if(result.has("ius")){
			JSONArray array = result.getJSONArray("ius");
			for (int i = 0; i < array.length(); i++) {
				ius.add(ReflectionFactory.create(array.getJSONObject(i), StoreImgBean.class));
			}
		}
	}

	public static class StoreTelBean extends DamaiBaseBean{

		private static final long serialVersionUID = 6215443317679116880L;
		public String te;

	}

	//商户介绍 再多个商户描述条目  排序相关
		static public class StoreDesBean extends DamaiBaseBean{

			private static final long serialVersionUID = 6215443317679116880L;
			public String d; //商户描述
			public int po;

			@Override
			public void onParseJson(JSONObject result) throws Exception {
				super.onParseJson(result);
			}

		}

		static public class StoreImgBean extends DamaiBaseBean{

			private static final long serialVersionUID = 6215443317679116880L;
			public String iu;
		}
}

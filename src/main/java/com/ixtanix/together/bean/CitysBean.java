/*
 * Parses a city response that may be wrapped first in a cs object and then in an hcs object. It
 * fills this bean's fields by reflection from the innermost object and then parses the optional
 * scs object found there. SelectedCitysBean holds the rcs list of cities and the scs list of
 * groups, and each SelectedCityBean carries a label l with its own cities. CityBean entries are
 * always built through ReflectionFactory.create, not through their own parse step.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitysBean extends DamaiBaseBean {

	public String v;
	public SelectedCitysBean selectedCitysBean;
	/**
	 * Built from the scs object. rcs and scs are filled independently, and either may be absent.
	 */
	public static class SelectedCitysBean extends DamaiBaseBean{

		private static final long serialVersionUID = 6663303433381136981L;
		public ArrayList<CityBean> rcs = new ArrayList<CityBean>();
		public ArrayList<SelectedCityBean> scs = new ArrayList<SelectedCityBean>();
		
		@Override
		public void onParseJson(JSONObject json) throws Exception {
			super.onParseJson(json);
			
			if(json.has("rcs")){
				final JSONArray arr1 = json.getJSONArray("rcs");
				for (int i = 0; i < arr1.length(); i++) {
					final JSONObject d = arr1.getJSONObject(i);
					rcs.add(ReflectionFactory.create(d, CityBean.class));
				}
			}
			
			if(json.has("scs")){
				final JSONArray arr2 = json.getJSONArray("scs");
				for (int i = 0; i < arr2.length(); i++) {
					SelectedCityBean scb = new SelectedCityBean();
					final JSONObject d = arr2.getJSONObject(i);
					scb.onParseJson(d);
					scs.add(scb);
				}
			}
		}
	}
	
	/**
	 * One group of cities under label l, filled from its cs array in array order.
	 */
	public static class SelectedCityBean extends DamaiBaseBean{
		public String l;
		public ArrayList<CityBean> cs = new ArrayList<CityBean>();
		
		@Override
		protected void onParseJson(final JSONObject json) throws Exception {
			super.onParseJson(json);
			
			if(json.has("cs")){
				final JSONArray arr1 = json.getJSONArray("cs");
				for (int i = 0; i < arr1.length(); i++) {
					final JSONObject d = arr1.getJSONObject(i);
					CityBean cb = ReflectionFactory.create(d, CityBean.class);
					cs.add(cb);
				}
			}
		}
	}
	
	/**
	 * Widened to public so outside callers can start the parse.
	 */
	@Override
	public void onParseJson(JSONObject json) throws Exception {
		super.onParseJson(json);
		
		// Unwrapping runs in order. If the input has cs holding hcs holding v and scs, then json
		// becomes the cs object, then its hcs object, and both fillProperty and the scs check read
		// that innermost object. Either wrapper may be missing.
		if(json.has("cs"))
			json = json.getJSONObject("cs");
		if(json.has("hcs"))
			json = json.getJSONObject("hcs");
		// The inherited parse received the outer object, while this call fills this bean's fields
		// from the unwrapped one.
		ReflectionFactory.fillProperty(json, this);
		
		if(json.has("scs")){
			// Stays null when scs is absent, so readers must check for null.
			selectedCitysBean = new SelectedCitysBean();
			selectedCitysBean.onParseJson(json.getJSONObject("scs"));
		}
	}

}

/*
 * Runs the inherited parse, then turns the optional cs array into CategoryBean objects and appends
 * them to cs in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorysBean extends DamaiBaseBean{

	private static final long serialVersionUID = -8522568211559465833L;
	
	public String nv;
	public ArrayList<CategoryBean> cs = new ArrayList<CategoryBean>();
	
	@Override
    public void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
        // A missing cs key leaves the list empty. Because cs is never cleared, parsing twice
        // appends duplicates.
        if(json.has("cs")){
        	final JSONArray arr1 = json.getJSONArray("cs");
			for (int i = 0; i < arr1.length(); i++) {
				CategoryBean  categoryBean = new CategoryBean();
				final JSONObject d = arr1.getJSONObject(i);
				categoryBean.onParseJson(d);
				cs.add(categoryBean);
			}
        }
    }

}

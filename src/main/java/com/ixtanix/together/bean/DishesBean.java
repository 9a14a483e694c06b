/*
 * Parses the optional ds array into DishDetailBean objects in array order. Each element is passed
 * whole, so it may carry its own d wrapper.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DishesBean extends DamaiBaseBean{

	private static final long serialVersionUID = -5492471273533269718L;
	
	public ArrayList<DishDetailBean> ds = new ArrayList<DishDetailBean>();
	
	@Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
        if (json.has("ds")) {
            final JSONArray dishArr = json.getJSONArray("ds");
            for(int i=0;i<dishArr.length();i++){
            	DishDetailBean dishBean = new DishDetailBean();
            	// DishDetailBean's onParseJson is protected but reachable here because both
            	// classes share a package.
            	dishBean.onParseJson(dishArr.getJSONObject(i));
            	ds.add(dishBean);
            }
        }
    }

}

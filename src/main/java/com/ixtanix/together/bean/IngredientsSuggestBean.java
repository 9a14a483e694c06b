/*
 * Collects the strings of the "shicai" array into suggests, in order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IngredientsSuggestBean extends DamaiBaseBean{
	private static final long serialVersionUID = 3385092769697773842L;
	public ArrayList<String> suggests = new ArrayList<String>();
	
	@Override
	public void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		// There is no has() check here, so a missing "shicai" key makes getJSONArray throw; the
		// key is required. The override is public, unlike its siblings.
		JSONArray array = result.getJSONArray("shicai");
		for(int i = 0; i < array.length(); i++){
			suggests.add(array.getString(i));
		}
	}
	
}

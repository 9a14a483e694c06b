/*
 * Parses the "cs" array of a response into RecipeSimpleBean entries, logging the full response
 * first and appending entries in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeByTagsBean extends DamaiBaseBean {

	private static final long serialVersionUID = -5214359199440602281L;
	public ArrayList<RecipeSimpleBean> cs = new ArrayList<RecipeSimpleBean>();

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		Logger.d("result", "result" + result.toString());

		// Without "cs" the list stays empty; each element has to be an object or getJSONObject
		// throws.
		if (result.has("cs")) {
			JSONArray arry = result.getJSONArray("cs");
			for (int i = 0; i < arry.length(); i++) {
				RecipeSimpleBean bean = new RecipeSimpleBean();
				bean.onParseJson(arry.getJSONObject(i));
				cs.add(bean);
			}
		}

	}

}

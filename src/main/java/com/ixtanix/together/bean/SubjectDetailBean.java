/*
 * Parses a subject: after the base parse, each "rs" element is unwrapped from its "r" key and
 * parsed into a RecipeBean, kept in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectDetailBean extends DamaiBaseBean{

	private static final long serialVersionUID = 8185178381213817942L;
	
	public String iu;   //专题图片
    public String title; //专题名称
    public ArrayList<RecipeBean> rs = new ArrayList<RecipeBean>();
    
    @Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		
		// Without "rs" the list stays empty, and an element lacking "r" makes getJSONObject throw.
		if(result.has("rs")){
			JSONArray array = result.getJSONArray("rs");
			for (int i = 0; i < array.length(); i++) {
				RecipeBean recipeBean = new RecipeBean();
				recipeBean.onParseJson(array.getJSONObject(i).getJSONObject("r"));
				rs.add(recipeBean);
			}
		}
	}

    
}

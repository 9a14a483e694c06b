/*
 * Parses search results: logs the raw JSON, then turns each object in the "cs" array into a
 * RecipeSimpleBean appended to cs.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeSearchListBean extends DamaiBaseBean {

    private static final long serialVersionUID = -5214359199440602281L;

    /**
     * Unlike RecipeCommentsBean.cs, this cs holds recipe summaries; it stays empty when the
     * response lacks a cs key.
     */
    public ArrayList<RecipeSimpleBean> cs = new ArrayList<RecipeSimpleBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        Logger.d("result", "result" + json.toString());
        if (json.has("cs")) {
            JSONArray array = json.getJSONArray("cs");
            for (int i = 0; i < array.length(); i++) {
                RecipeSimpleBean bean = new RecipeSimpleBean();
                bean.onParseJson(array.getJSONObject(i));
                cs.add(bean);
            }
        }
    }

}

/*
 * Collects recipe summaries from both the "rs" and "rcs" arrays of a response into the single rs
 * list, logging the raw JSON first.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeListBean extends DamaiBaseBean {

    private static final long serialVersionUID = -5214359199440602281L;

    public ArrayList<RecipeSimpleBean> rs = new ArrayList<RecipeSimpleBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        Logger.d("result", "result" + json.toString());
        if (json.has("rs")) {
            JSONArray array = json.getJSONArray("rs");
            for (int i = 0; i < array.length(); i++) {
                RecipeSimpleBean bean = new RecipeSimpleBean();
                bean.onParseJson(array.getJSONObject(i));
                rs.add(bean);
            }
        }
        // rcs items are appended to the same rs list after the rs items: with 2 in rs and 3 in
        // rcs, rs ends with 5 entries, indices 0 and 1 coming from rs.
        if (json.has("rcs")) {
            JSONArray array = json.getJSONArray("rcs");
            for (int i = 0; i < array.length(); i++) {
                RecipeSimpleBean bean = new RecipeSimpleBean();
                bean.onParseJson(array.getJSONObject(i));
                rs.add(bean);
            }
        }
    }

}

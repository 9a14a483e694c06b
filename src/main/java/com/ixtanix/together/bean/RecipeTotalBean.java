/*
 * Parses a response whose "is" array holds recipe summaries, building one RecipeSimpleBean per
 * element with its own onParseJson.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeTotalBean extends DamaiBaseBean {

    public ArrayList<RecipeSimpleBean> is = new ArrayList<RecipeSimpleBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // Without an is key the list stays empty; entries keep the array's order.
        if (json.has("is")) {
            JSONArray listArray = json.getJSONArray("is");
            for (int i = 0; i < listArray.length(); i++) {
                RecipeSimpleBean detailBean = new RecipeSimpleBean();
                detailBean.onParseJson(listArray.getJSONObject(i));
                is.add(detailBean);
            }

        }

    }

}

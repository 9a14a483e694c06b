/*
 * Builds a list of RecipeReplayBean from the "r" array, parsing each element with
 * RecipeReplayBean.onParseJson in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeReplayListBean extends DamaiBaseBean {

    public ArrayList<RecipeReplayBean> r = new ArrayList<RecipeReplayBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // Without an r key the list stays empty; a non-object element makes getJSONObject throw.
        if (json.has("r")) {
            JSONArray array = json.getJSONArray("r");
            for (int i = 0; i < array.length(); i++) {
                RecipeReplayBean bean = new RecipeReplayBean();
                bean.onParseJson(array.getJSONObject(i));
                r.add(bean);
            }
        }
    }

}

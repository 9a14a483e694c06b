/*
 * Holds recipe summaries parsed from an "rcs" array, plus a title string rrt.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeNewestBean extends DamaiBaseBean {

    public ArrayList<RecipeSimpleBean> rcs = new ArrayList<RecipeSimpleBean>();

    public String rrt;

    /**
     * rrt gets a fixed Chinese default at construction, so it is non-null even before onParseJson
     * runs.
     */
    public RecipeNewestBean() {
        rrt = "最新食谱";
    }

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);

        // An absent rcs key leaves the list empty.
        if (json.has("rcs")) {
            JSONArray array = json.getJSONArray("rcs");
            for (int i = 0; i < array.length(); i++) {
                RecipeSimpleBean bean = new RecipeSimpleBean();
                bean.onParseJson(array.getJSONObject(i));
                rcs.add(bean);
            }
        }
    }


}

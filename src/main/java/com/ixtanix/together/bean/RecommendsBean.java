/*
 * Parses the "rc" array into RecommendBean entries, each handed to its own onParseJson, which only
 * calls the base parse.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendsBean extends DamaiBaseBean {

    public ArrayList<RecommendBean> recommendBeens = new ArrayList<>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);

        // There is no has check here: a response without rc makes getJSONArray throw, and the
        // exception leaves onParseJson.
        JSONArray jsonArray = json.getJSONArray("rc");
        for (int i = 0; i < jsonArray.length(); i++) {
            RecommendBean bean = new RecommendBean();
            bean.onParseJson(jsonArray.getJSONObject(i));
            recommendBeens.add(bean);
        }
    }

    public static class RecommendBean extends Bean {
        public int id;
        public int p;
        public String n;
        /**
         * isChecked is not read by either parse method in this file, so it starts false.
         */
        public boolean isChecked;

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);
        }
    }

}

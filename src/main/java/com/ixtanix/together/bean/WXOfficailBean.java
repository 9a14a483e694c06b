/*
 * Parses a top-level JSON array of official account entries into officailBeens, one OfficailBean
 * per element in order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;
import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信公众号列表
*/
public class WXOfficailBean extends DamaiArryBaseBean {

    public ArrayList<OfficailBean> officailBeens = new ArrayList<>();

    @Override
    protected void onParseJson(JSONArray result) throws Exception {
        super.onParseJson(result);
        // There is no key lookup here, so every element must be a JSON object or getJSONObject
        // throws; an empty array gives an empty list.
        for (int i = 0; i < result.length(); i++) {
            OfficailBean category = new OfficailBean();
            category.onParseJson(result.getJSONObject(i));
            officailBeens.add(category);
        }
    }

    /**
     * Static nested class with four string fields; its override only delegates.
     */
    static public class OfficailBean extends DamaiBaseBean {
        public String id;
        public String name;
        public String cover;
        public String title;

        @Override
        protected void onParseJson(JSONObject result) throws Exception {
            super.onParseJson(result);
        }
    }
}

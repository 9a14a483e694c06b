/*
 * Parses a top-level JSON array into Wxarticle entries, one per element in order; every element
 * must be a JSON object or getJSONObject throws.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 微信公众号详情列表
 */
public class WXOfficailDetialBean extends DamaiArryBaseBean {

    public ArrayList<Wxarticle> wxarticles = new ArrayList<>();

    @Override
    protected void onParseJson(JSONArray result) throws Exception {
        super.onParseJson(result);
        for (int i = 0; i < result.length(); i++) {
            Wxarticle category = new Wxarticle();
            category.onParseJson(result.getJSONObject(i));
            wxarticles.add(category);
        }
    }
}

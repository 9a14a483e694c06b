/*
 * Holds an id, t and url, with parsing left entirely to the inherited onParseJson.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class BiaoQianBean extends DamaiBaseBean {
    public String id;
    public String t;
    public String url;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }

}

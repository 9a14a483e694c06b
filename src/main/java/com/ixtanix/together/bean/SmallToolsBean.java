/*
 * Bean with img, t and url fields whose onParseJson only delegates to the base parse.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class SmallToolsBean extends DamaiBaseBean {

    public String img;
    public String t;
    public String url;

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}

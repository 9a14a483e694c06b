/*
 * Holds the fields of one entry in the ads list that ADsBean builds. Its parse step only calls the
 * inherited onParseJson, so that method decides how the fields are filled.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class AD extends DamaiBaseBean {
    public String id;
    public String dr;
    public String iu;
    public String ju;
    public int position;
    public String eft;
    public String ept;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}

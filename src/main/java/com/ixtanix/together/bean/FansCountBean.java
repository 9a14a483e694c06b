/*
 * Holds three counts kept as strings, with parsing left to the inherited onParseJson, so callers
 * convert them to numbers themselves.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class FansCountBean extends DamaiBaseBean {
    public String beFollowedCount;
    public String sendCount;
    public String possibleCount;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}

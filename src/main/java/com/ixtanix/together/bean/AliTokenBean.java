/*
 * Carries an access key, secret, token and expiry values. Its parse step only calls the inherited
 * onParseJson, so that method fills the fields.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class AliTokenBean extends DamaiBaseBean {
    public String accesskey;
    public String accesskeysecret;
    public String token;
    public String expiration;
    public long expire;
    public long st;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}

package com.ixtanix.together.wxapi;

import com.ixtanix.core.api.bean.Bean;

import org.json.JSONObject;

/**
 * WeChat's answer to the access-token request made with the sign-in code.
 */
public class WXOAuthBean extends Bean {
    private static final long serialVersionUID = 1L;

    public String access_token;
    public String openid;
    public String expires_in;

    @Override
    public void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
    }
}

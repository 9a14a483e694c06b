package com.ixtanix.together.wxapi;

import com.ixtanix.core.api.bean.Bean;

import org.json.JSONObject;

/**
 * WeChat's user info. errocode holds WeChat's errcode and stays null when the request succeeded.
 */
public class WXUserBean extends Bean {
    private static final long serialVersionUID = 1L;

    public String unionid;
    public String nickname;
    public String sex;
    public String headimgurl;
    public String errocode;

    @Override
    public void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
        if (result.has("errcode")) {
            errocode = result.getString("errcode");
        }
    }
}

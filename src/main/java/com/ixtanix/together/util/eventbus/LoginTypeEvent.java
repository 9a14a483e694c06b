/*
 * Event that says how the user chose to log in, by a type string such as LOGIN_BY_WEIXIN or
 * LOGIN_BY_PHONE. For the WeChat route it can also carry the SendAuth response.
 */
package com.ixtanix.together.util.eventbus;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class LoginTypeEvent {

    /**
     * Stays null unless setLoginAuth is called, as with a phone login.
     */
    private SendAuth.Resp authResp;
    public String loginType;

    public static final String LOGIN_BY_WEIXIN = "login_by_weixin"; // 用微信登录
    public static final String LOGIN_BY_PHONE = "login_by_phone";   // 用手机登录

    public LoginTypeEvent() {
    }

    public LoginTypeEvent(String type) {
        loginType = type;
    }

    public void setLoginType(String type) {
        loginType = type;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginAuth(SendAuth.Resp authResp) {
        this.authResp = authResp;
    }

    public SendAuth.Resp getAuthResp() {
        return authResp;
    }

}

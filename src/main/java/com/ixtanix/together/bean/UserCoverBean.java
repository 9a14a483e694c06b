/*
 * Holds a user's cover image URL in uc; the parse override only delegates to the base class.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

/**
 * 用户个人封面信息
 */
public class UserCoverBean extends DamaiBaseBean {


    private static final long serialVersionUID = -632818441710766017L;
    public String uc;//封面url


    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
    }

}

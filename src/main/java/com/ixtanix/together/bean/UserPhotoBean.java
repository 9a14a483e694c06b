/*
 * Holds a user's avatar URL in up; the parse override only delegates to the base class.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

/**
 * 用户头像信息
 */
public class UserPhotoBean extends DamaiBaseBean {

    public String up;//头像url



    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
    }

}

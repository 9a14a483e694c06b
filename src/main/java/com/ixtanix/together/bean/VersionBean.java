/*
 * Version record whose fields are left to the base class parse; the override adds a debug log of
 * the raw JSON after delegating.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import org.json.JSONObject;

/**
 * 版本信息
 */
public class VersionBean extends DamaiBaseBean {

    public int id;
    public String code;
    public String type;
    public String minversion;
    public String url;
    public String desc;

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
        Logger.d("version", "version:" + result.toString());
    }
}

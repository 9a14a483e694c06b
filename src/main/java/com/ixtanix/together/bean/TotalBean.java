/*
 * Record of string fields; its parse override only delegates to the base class and sets nothing
 * itself.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

/**
 * 续点续传总类
 */
public class TotalBean extends DamaiBaseBean {

    public String id;
    public String url; //url
    public String tp; //地址
    public String cid;//用户id+id
    public String ts;
    public String t;//自定义类型
    public String co;//自定义内容
    public String rc;
    public String oa;

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
    }
}

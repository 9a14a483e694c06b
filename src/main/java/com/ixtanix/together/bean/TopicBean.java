/*
 * Topic record whose fields are left to the base class parse; the override only adds a debug log
 * of the raw JSON after delegating.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import org.json.JSONObject;

/**
 * 话题bean
*/
public class TopicBean extends DamaiBaseBean {

    public int id;
    public String desc; //描述
    public String zcr; //作者

    public String fans; //粉丝
    public String reads; //阅读数
    public String feeds; //动态
    public String title; //标题
    public String icon; //编辑话题头像

    public String bg_icon; //编辑话题图标

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
        // The log comes after the base parse, so an exception there skips it.
        Logger.d("result", result.toString());
    }

}

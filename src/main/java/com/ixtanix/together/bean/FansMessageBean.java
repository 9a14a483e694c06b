/*
 * Holds one message record, with type, content, send time and receive number kept as strings,
 * filled only through the inherited onParseJson.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import org.json.JSONObject;

public class FansMessageBean extends DamaiBaseBean {
    public String type;
    public String content;
    public String send_time;
    public String type_name;
    public String recive_num;
    public String id;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}

/*
 * Turns a top-level JSON array into FansMessageBean objects in array order, after the inherited
 * array parsing.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;

public class FansMessageListBean extends DamaiArryBaseBean {

    public ArrayList<FansMessageBean> messages = new ArrayList<FansMessageBean>();

    @Override
    protected void onParseJson(JSONArray json) throws Exception {
        super.onParseJson(json);
        // An empty array gives an empty list. A non-object element makes getJSONObject throw and
        // stops the parse, keeping the messages added so far.
        for (int i = 0; i < json.length(); i++) {
            FansMessageBean messageBean = new FansMessageBean();
            messageBean.onParseJson(json.getJSONObject(i));
            messages.add(messageBean);
        }

    }
}

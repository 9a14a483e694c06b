/*
 * Holds one chosen item with its text, images, position and a nested list of ChosenListBean
 * entries read from the optional list array. The whole incoming JSON is logged at debug level
 * before the list is parsed.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChosenBean extends DamaiBaseBean {
    public int id;
    public String title;
    public String content;
    public String start_time;
    public String cover;
    public String small_cover;
    public int x;
    public int y;
    /**
     * Filled by onParseJson in array order and never cleared, so a second parse appends.
     */
    public ArrayList<ChosenListBean> list = new ArrayList<ChosenListBean>();
    public int no;
    /**
     * Never assigned in this class.
     */
    public String locaImg;
    public String subContent;
    public int pos;
    public String url;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
        Logger.d("chosen", "chosen:" + json);
        // Without a list key the list stays empty, and getJSONArray throws if the key holds
        // something other than an array.
        if (json.has("list")) {
            final JSONArray dishArr = json.getJSONArray("list");
            for (int i = 0; i < dishArr.length(); i++) {
                // ChosenListBean is an inner, non-static class, so this new binds the element to
                // the current ChosenBean.
                ChosenListBean chosenBeanList = new ChosenListBean();
                chosenBeanList.onParseJson(dishArr.getJSONObject(i));
                list.add(chosenBeanList);
            }
        }
    }

    /**
     * Each instance holds a reference to its enclosing ChosenBean and can only be created through
     * one. Its fields are filled only by the inherited Bean parsing.
     */
    public class ChosenListBean extends Bean {
        public String img;
        public String desc;
        public String title;
        public String localImg;
        public String url;
        public String subDesc;

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);

        }
    }
}

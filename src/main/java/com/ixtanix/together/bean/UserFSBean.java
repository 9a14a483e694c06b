/*
 * Parses a list of users into fs, reading entries from both the "fs" and "us" arrays of one
 * response. Each entry is a UserFBean that holds an optional nested UserSimpleBean and a list of
 * image strings. possibleCount and beFollowedCount are not set by the code here.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟随自己的人 关注
 */
public class UserFSBean extends DamaiBaseBean {

    private static final long serialVersionUID = -905594550691843160L;

    public String possibleCount;

    public String beFollowedCount;

    public ArrayList<UserFBean> fs = new ArrayList<UserFBean>();

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);

        if (result.has("fs")) {
            JSONArray array = result.getJSONArray("fs");
            for (int i = 0; i < array.length(); i++) {
                UserFBean userFBean = new UserFBean();
                userFBean.onParseJson(array.getJSONObject(i));
                fs.add(userFBean);
            }
        }
        // These entries go into the same list after the "fs" ones: 2 "fs" items and 3 "us" items
        // give five entries, with the "fs" ones at indices 0 and 1.
        if (result.has("us")) {
            JSONArray array = result.getJSONArray("us");
            for (int i = 0; i < array.length(); i++) {
                UserFBean userFBean = new UserFBean();
                userFBean.onParseJson(array.getJSONObject(i));
                fs.add(userFBean);
            }
        }
    }

    static public class UserFBean extends DamaiBaseBean {

        private static final long serialVersionUID = -2841532567386789767L;
        public UserSimpleBean u;
        public int f;
        public int re;
        public ArrayList<String> imgs = new ArrayList<String>();

        @Override
        protected void onParseJson(JSONObject result) throws Exception {
            super.onParseJson(result);
            // u stays null when the key is absent, so callers must check it.
            if (result.has("u")) {
                u = new UserSimpleBean();
                u.onParseJson(result.getJSONObject("u"));
            }
            if (result.has("imgs")) {
                JSONArray array = result.getJSONArray("imgs");
                // Image strings keep their array order.
                for (int i = 0; i < array.length(); i++) {
                    imgs.add(array.getString(i));
                }
            }
        }
    }
}

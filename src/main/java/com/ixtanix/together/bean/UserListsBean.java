/*
 * Parses a top-level JSON array into fs, one UserListBean per element in order. Each entry holds
 * an optional nested UserSimpleBean, a list of image strings and two ints.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟随自己的人 关注
 */
public class UserListsBean extends DamaiArryBaseBean {

    private static final long serialVersionUID = -905594550691843160L;

    public ArrayList<UserListBean> fs = new ArrayList<UserListBean>();

    @Override
    protected void onParseJson(JSONArray result) throws Exception {
        super.onParseJson(result);
        Logger.d("result", result.toString());
        // The root array is read without any key, so every element must be a JSON object or
        // getJSONObject throws; an empty array leaves fs empty.
        JSONArray array = result;
        for (int i = 0; i < array.length(); i++) {
            UserListBean userFBean = new UserListBean();
            userFBean.onParseJson(array.getJSONObject(i));
            fs.add(userFBean);
        }
    }

    static public class UserListBean extends DamaiBaseBean {

        private static final long serialVersionUID = -2841532567386789767L;
        public UserSimpleBean u;
        public int f;
        public int re;
        public ArrayList<String> imgs = new ArrayList<String>();

        @Override
        protected void onParseJson(JSONObject result) throws Exception {
            super.onParseJson(result);
            // u stays null when "u" is absent, and the raw object is logged only when it is
            // present.
            if (result.has("u")) {
                Logger.d("user", "user:" + result.toString());
                u = new UserSimpleBean();
                u.onParseJson(result.getJSONObject("u"));
            }
            if (result.has("imgs")) {
                JSONArray array = result.getJSONArray("imgs");
                // Entries are appended, so a second parse on the same instance duplicates them.
                for (int i = 0; i < array.length(); i++) {
                    imgs.add(array.getString(i));
                }
            }
        }
    }
}

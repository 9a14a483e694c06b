/*
 * Parses a "ds" array of entries, each wrapping a DishDetailBean under "d", and keeps them in
 * array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeekDishesBean extends DamaiBaseBean {

    private static final long serialVersionUID = -5382819102643639877L;

    public ArrayList<SeekDishBean> ds = new ArrayList<SeekDishesBean.SeekDishBean>();

    /**
     * Entry of ds: d is parsed with DishDetailBean.onParseJson before
     * ReflectionFactory.fillProperty is given the same JSON and this entry.
     */
    public static class SeekDishBean extends Bean {

        public String st;

        public DishDetailBean d;

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);
            // d stays null when the entry has no d key.
            if (json.has("d")) {
                d = new DishDetailBean();
                d.onParseJson(json.getJSONObject("d"));
            }
            ReflectionFactory.fillProperty(json, this);
        }

    }

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // A missing ds key leaves the list empty; each element must be a JSON object.
        if (json.has("ds")) {
            JSONArray array = json.getJSONArray("ds");
            for (int i = 0; i < array.length(); i++) {
                SeekDishBean bean = new SeekDishBean();
                bean.onParseJson(array.getJSONObject(i));
                ds.add(bean);
            }
        }
    }

}

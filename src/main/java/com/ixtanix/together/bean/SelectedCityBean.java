/*
 * Parses the "cs" array of a selected-city response into CityBean entries created with
 * ReflectionFactory.create and appended in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.CityBean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedCityBean extends DamaiBaseBean {

    public String l;

    public ArrayList<CityBean> cs = new ArrayList<CityBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // Without cs the list stays empty; l is not set by this method and is left to the base
        // parse or other code.
        if (json.has("cs")) {
            JSONArray array = json.getJSONArray("cs");
            for (int i = 0; i < array.length(); i++) {
                CityBean bean = ReflectionFactory.create(array.getJSONObject(i), CityBean.class);
                cs.add(bean);
            }
        }
    }

}

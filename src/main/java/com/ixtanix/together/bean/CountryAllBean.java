/*
 * Parses the country-code JSON into letter groups, each holding its list of countries, kept in the
 * order the server sends them.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The country-code list, grouped by initial letter:
 * {"countrys":[{"l":"A","countryArr":[{"id":"93","name":"..."}]}]}.
 */
public class CountryAllBean extends Bean {

    public ArrayList<CountrysBean> countrysBeanArrayList = new ArrayList<CountrysBean>();

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        JSONArray groups = result.getJSONArray("countrys");
        for (int i = 0; i < groups.length(); i++) {
            JSONObject g = groups.getJSONObject(i);
            // The group is built from its own object first; its countries are then added one by
            // one from countryArr.
            CountrysBean group = ReflectionFactory.create(g, CountrysBean.class);
            JSONArray arr = g.getJSONArray("countryArr");
            for (int j = 0; j < arr.length(); j++) {
                group.countryArr.add(ReflectionFactory.create(arr.getJSONObject(j), CountryBean.class));
            }
            // Results are appended, so parsing twice into one bean repeats the groups.
            countrysBeanArrayList.add(group);
        }
    }
}

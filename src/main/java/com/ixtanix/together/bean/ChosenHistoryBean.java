/*
 * Parses a cooks array into ChosenBean objects, and each of those also parses its own nested list.
 * After each element is parsed, its JSON is logged at debug level.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChosenHistoryBean extends DamaiBaseBean {
    public ArrayList<ChosenBean> chosenBeanArrayList = new ArrayList<ChosenBean>();

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);

        // A missing cooks key leaves the list empty, and getJSONArray throws if the key holds
        // something other than an array.
        if (json.has("cooks")) {
            JSONArray array = json.getJSONArray("cooks");
            for (int i = 0; i < array.length(); i++) {
                ChosenBean chosenBean = new ChosenBean();
                chosenBean.onParseJson(array.getJSONObject(i));
                // Fetches the element a second time just to log it.
                Logger.d("cooks", array.getJSONObject(i).toString());
                chosenBeanArrayList.add(chosenBean);
            }
        }
    }
}

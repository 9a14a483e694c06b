/*
 * Parses the optional ads array of a response into AD objects, after the inherited parse has run
 * on the whole object.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADsBean extends DamaiBaseBean {
    public ArrayList<AD> ads = new ArrayList<AD>();

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
        // A missing ads key leaves the list empty instead of throwing.
        if (json.has("ads")) {
            final JSONArray arr = json.getJSONArray("ads");
            for (int i = 0; i < arr.length(); i++) {
                AD ad = new AD();
                final JSONObject d = arr.getJSONObject(i);
                // AD declares onParseJson protected, and this class can call it because both
                // classes are in the same package.
                ad.onParseJson(d);
                ads.add(ad);
            }
        }
    }
}

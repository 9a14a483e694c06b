/*
 * Parses a JSON array response into ShopConsume entries, one per element, through the array-based
 * base parse of DamaiArryBaseBean.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;
import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopConsumeBean extends DamaiArryBaseBean {


    public ArrayList<ShopConsume> shopConsumes = new ArrayList<>();


    @Override
    protected void onParseJson(JSONArray json) throws Exception {
        super.onParseJson(json);
        Logger.d("result", "result" + json);
        JSONArray array = json;
        // Every element must be a JSON object, or getJSONObject throws and the parse stops; an
        // empty array leaves shopConsumes empty.
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            ShopConsume shopConsume = new ShopConsume();
            shopConsume.onParseJson(obj);
            shopConsumes.add(shopConsume);
        }

    }

    /**
     * Non-static inner class, so each ShopConsume is bound to the ShopConsumeBean that created it.
     */
    public class ShopConsume extends DamaiBaseBean {

        public int id;
        public String name;
        public String amount;

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);

        }
    }

}

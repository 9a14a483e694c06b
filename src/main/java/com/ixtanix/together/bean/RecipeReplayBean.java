/*
 * Parses one reply, building the users under p and r as UserSimpleBean instances through
 * ReflectionFactory.create.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.ReflectionFactory;
import com.ixtanix.together.util.StringUtils;

import org.json.JSONObject;

public class RecipeReplayBean extends DamaiBaseBean {

    public String c;

    public String id;

    public UserSimpleBean r;

    public UserSimpleBean p;

    public String t;

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        if (json.has("p")) {
            p = ReflectionFactory.create(json.getJSONObject("p"), UserSimpleBean.class);
        }
        if (json.has("r")) {
            // r is fetched as a string first so an empty value is skipped, leaving r null instead
            // of letting getJSONObject throw on a non-object.
            if (!StringUtils.isEmpty(json.getString("r"))) {
                r = ReflectionFactory.create(json.getJSONObject("r"), UserSimpleBean.class);
            }
        }


    }


}

/*
 * Parses one comment entry from JSON, accepting it either flat or wrapped under a "c" key, and
 * builds the commenter cu as a UserSimpleBean.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import org.json.JSONObject;

public class RecipeCommentDetailBean extends DamaiBaseBean {

    private static final long serialVersionUID = 1103989716183543839L;

    public String cc;

    public UserSimpleBean cu;

    public String id;

    public String iu;

    public int sc;

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        Logger.e("douguo_com", "-------onParse----------");
        // When the payload is wrapped, every later step, including fillProperty and cu, reads the
        // inner "c" object instead of the outer one.
        if (json.has("c")) {
            json = json.getJSONObject("c");
        }
        ReflectionFactory.fillProperty(json, this);

        if (json.has("cu")) {
            cu = new UserSimpleBean();
            cu.onParseJson(json.getJSONObject("cu"));
        }

    }

}

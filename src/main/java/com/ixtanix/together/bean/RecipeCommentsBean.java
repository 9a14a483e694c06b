/*
 * Turns a "cs" JSON array into a list of RecipeCommentDetailBean, one per element, each parsed by
 * that bean's own onParseJson.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeCommentsBean extends DamaiBaseBean {

    private static final long serialVersionUID = 5799059226852890197L;

    public ArrayList<RecipeCommentDetailBean> cs = new ArrayList<RecipeCommentDetailBean>();

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // A missing cs key leaves the list empty; each element must be a JSON object, or
        // getJSONObject throws out of the parse.
        if (json.has("cs")) {
            JSONArray array = json.getJSONArray("cs");
            for (int i = 0; i < array.length(); i++) {
                RecipeCommentDetailBean bean = new RecipeCommentDetailBean();
                bean.onParseJson(array.getJSONObject(i));
                cs.add(bean);
            }
        }
    }

}

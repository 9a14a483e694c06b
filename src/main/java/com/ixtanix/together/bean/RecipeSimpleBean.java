/*
 * Summary of one recipe, reused by the list, search, home and total beans. The base parse runs
 * first; then covers from "cs", tags from "tgs" and the author from "u" are built with
 * ReflectionFactory.create.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeSimpleBean extends DamaiBaseBean {

    private static final long serialVersionUID = -6291915842721627235L;

    public String id;

    public String title;

    public ArrayList<RecipeBean.CoverBean> cs = new ArrayList<RecipeBean.CoverBean>();

    public int v;

    public ArrayList<TagBean> tgs = new ArrayList<TagBean>();

    public UserSimpleBean u;

    public int s;

    public int ib;

    public int sc;

    public int re;

    public int cc;

    public int fvc;

    public String status;

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // Each cover and tag element must be a JSON object; missing keys leave cs and tgs empty
        // rather than null.
        if (json.has("cs")) {
            JSONArray array = json.getJSONArray("cs");
            for (int i = 0; i < array.length(); i++) {
                RecipeBean.CoverBean bean = ReflectionFactory.create(array.getJSONObject(i), RecipeBean.CoverBean.class);
                cs.add(bean);
            }
        }

        if (json.has("tgs")) {
            JSONArray array = json.getJSONArray("tgs");
            for (int i = 0; i < array.length(); i++) {
                TagBean bean = ReflectionFactory.create(array.getJSONObject(i), TagBean.class);
                tgs.add(bean);
            }
        }

        // u stays null when the key is absent, so code reading the author needs a null check.
        if (json.has("u")) {
            u = ReflectionFactory.create(json.getJSONObject("u"), UserSimpleBean.class);
        }

    }


}

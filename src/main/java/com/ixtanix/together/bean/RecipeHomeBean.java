/*
 * Parses the recipe home payload into nested beans. The top-level parse builds a HeaderBean from
 * "hd", a recipe list from "rs" and groups of TotalBean from "cs". HeaderBean then fills its own
 * lists, a GangDetailBean and BiaoQianBean tags from its keys. Most keys are optional, but a
 * present "cs" object must carry both "newest" and "list". Lists are only appended to, so parsing
 * twice into one instance accumulates entries.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeHomeBean extends DamaiBaseBean {

    private static final long serialVersionUID = -4962150726851834188L;

    public HeaderBean header;

    public String rrt;

    public ArrayList<RecipeSimpleBean> rs = new ArrayList<RecipeSimpleBean>();

    /**
     * Groups of TotalBean: index 0 holds the "newest" group and each later index holds one inner
     * array of "list", in order.
     */
    public ArrayList<ArrayList<TotalBean>> cs = new ArrayList<ArrayList<TotalBean>>();

    /**
     * Header section of the home payload, parsed from the "hd" object by the outer onParseJson;
     * each list is filled only when its key is present.
     */
    public static class HeaderBean extends Bean {

        private static final long serialVersionUID = 5110852448006238708L;

        public String crt;

        public String rdt;

        public String rut;

        public ArrayList<Banner> tb = new ArrayList<RecipeHomeBean.Banner>();

        public ArrayList<CategoryBean> cts = new ArrayList<CategoryBean>();

        public ArrayList<UserSimpleBean> us = new ArrayList<UserSimpleBean>();

        public ArrayList<DishDetailBean> ds = new ArrayList<DishDetailBean>();

        public ArrayList<RecipeSimpleBean> rs = new ArrayList<RecipeSimpleBean>();

        public GangDetailBean g;

        public ArrayList<BiaoQianBean> bq = new ArrayList<BiaoQianBean>();


        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);
            if (json.has("tb")) {
                Logger.d("header", json.toString());
                JSONArray array = json.getJSONArray("tb");
                for (int i = 0; i < array.length(); i++) {
                    // Banner and CategoryBean entries are built through ReflectionFactory.create,
                    // while the users, dishes, recipes, gang and tags below are each constructed
                    // and parsed with their own onParseJson.
                    Banner bean = ReflectionFactory.create(array.getJSONObject(i), Banner.class);
                    tb.add(bean);
                }
            }
            if (json.has("cts")) {
                JSONArray array = json.getJSONArray("cts");
                for (int i = 0; i < array.length(); i++) {
                    CategoryBean bean = ReflectionFactory.create(array.getJSONObject(i), CategoryBean.class);
                    cts.add(bean);
                }
            }
            if (json.has("us")) {
                JSONArray array = json.getJSONArray("us");
                for (int i = 0; i < array.length(); i++) {
                    UserSimpleBean bean = new UserSimpleBean();
                    bean.onParseJson(array.getJSONObject(i));
                    us.add(bean);
                }
            }
            if (json.has("ds")) {
                JSONArray array = json.getJSONArray("ds");
                for (int i = 0; i < array.length(); i++) {
                    DishDetailBean bean = new DishDetailBean();
                    bean.onParseJson(array.getJSONObject(i));
                    ds.add(bean);
                }
            }
            // This rs belongs to the header and is separate from the outer RecipeHomeBean.rs,
            // which is read from the top-level object.
            if (json.has("rs")) {
                JSONArray array = json.getJSONArray("rs");
                for (int i = 0; i < array.length(); i++) {
                    RecipeSimpleBean bean = new RecipeSimpleBean();
                    bean.onParseJson(array.getJSONObject(i));
                    rs.add(bean);
                }
            }

            // g is left null when the key is absent; when present it must be a JSON object or
            // getJSONObject throws.
            if (json.has("g")) {
                Logger.d("header", json.getString("g"));
                g = new GangDetailBean();
                g.onParseJson(json.getJSONObject("g"));
            }

            if (json.has("bq")) {
                Logger.d("bq", "bq:" + json.getString("bq"));
                JSONArray array = json.getJSONArray("bq");
                for (int i = 0; i < array.length(); i++) {
                    BiaoQianBean biaoQianBean = new BiaoQianBean();
                    biaoQianBean.onParseJson(array.getJSONObject(i));
                    bq.add(biaoQianBean);
                }
            }


        }

    }

    @Override
    public void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // header stays null if "hd" is missing, so code reading the header lists needs a null
        // check first.
        if (json.has("hd")) {
            header = new HeaderBean();
            header.onParseJson(json.getJSONObject("hd"));
        }
        if (json.has("rs")) {
            JSONArray array = json.getJSONArray("rs");
            for (int i = 0; i < array.length(); i++) {
                RecipeSimpleBean bean = new RecipeSimpleBean();
                bean.onParseJson(array.getJSONObject(i));
                rs.add(bean);
            }
        }

        // Worked example: newest with 3 items and list [[a,b],[c]] give cs a size of 3, holding
        // groups of 3, 2 and 1 TotalBean.
        if (json.has("cs")) {
            Logger.d("result:", "cs:" + json.getString("cs"));
            JSONObject json2 = json.getJSONObject("cs");
            // Unlike the outer keys, newest and list are read without a has check, so a cs object
            // missing either one makes getJSONArray throw and ends the parse.
            JSONArray arr2 = json2.getJSONArray("newest");
            ArrayList<TotalBean> matterBeens = new ArrayList<TotalBean>();
            for (int i = 0; i < arr2.length(); i++) {
                TotalBean bean3 = new TotalBean();
                bean3.onParseJson(arr2.getJSONObject(i));
                matterBeens.add(bean3);
            }
            cs.add(matterBeens);

            JSONArray arr3 = json2.getJSONArray("list");
            for (int n = 0; n < arr3.length(); n++) {
                // Each element of list must itself be an array of objects; each one becomes its
                // own group, appended after the newest group.
                JSONArray arr4 = arr3.getJSONArray(n);
                ArrayList<TotalBean> matterBeens1 = new ArrayList<TotalBean>();
                for (int m = 0; m < arr4.length(); m++) {
                    TotalBean bean2 = new TotalBean();
                    bean2.onParseJson(arr4.getJSONObject(m));
                    matterBeens1.add(bean2);
                }
                cs.add(matterBeens1);

            }
        }

    }

    /**
     * Banner entry of the header's tb list; it declares fields only and is filled through
     * ReflectionFactory.create.
     */
    public static class Banner extends Bean {

        private static final long serialVersionUID = 5746699323208925733L;

        public String iu;

        public String id;

        public String title;

        public String ju;

    }

}

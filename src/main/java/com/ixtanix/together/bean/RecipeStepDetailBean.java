/*
 * Parses one recipe step together with its replies. The outer parse turns each object in the "cs"
 * array into a ReplayBean, and each ReplayBean resolves its p and r users through
 * ReflectionFactory.create.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;
import com.ixtanix.together.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeStepDetailBean extends DamaiBaseBean {

    public String bid;

    public String cid;

    public String iu;

    public String sid;

    public ArrayList<ReplayBean> cs = new ArrayList<RecipeStepDetailBean.ReplayBean>();

    public String de;

    public String po;

    public String cpo;

    /**
     * Reply attached to a step; its parsing matches RecipeReplayBean, with an extra debug log of
     * the raw element.
     */
    public static class ReplayBean extends Bean {

        private static final long serialVersionUID = 3466962060095987183L;

        public String id;

        public String c;

        public UserSimpleBean r;

        public UserSimpleBean p;

        public String t;


        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);
            Logger.d("replay", "replay:" + json.toString());
            if (json.has("p")) {
                p = ReflectionFactory.create(json.getJSONObject("p"), UserSimpleBean.class);
            }
            if (json.has("r")) {
                // An r holding an empty string means no target user: the check leaves r null
                // instead of calling getJSONObject on a non-object value, which would throw.
                if (!StringUtils.isEmpty(json.getString("r"))) {
                    r = ReflectionFactory.create(json.getJSONObject("r"), UserSimpleBean.class);
                }
            }
        }
    }

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // Replies are appended in array order; a missing cs key leaves the list empty.
        if (json.has("cs")) {
            JSONArray array = json.getJSONArray("cs");
            for (int i = 0; i < array.length(); i++) {
                ReplayBean bean = new ReplayBean();
                bean.onParseJson(array.getJSONObject(i));
                cs.add(bean);
            }
        }
    }

}

/*
 * Parses share texts. The payload may be wrapped under "sh", and from the unwrapped object the
 * "stx" array becomes ShareTextBean entries, each of which parses its own "at" array into
 * ActionTextBean entries.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareTextsBean extends DamaiBaseBean {

    private static final long serialVersionUID = -5775281066959318365L;

    public ArrayList<ShareTextBean> stx = new ArrayList<ShareTextsBean.ShareTextBean>();

    public String nv;

    /**
     * One entry of stx; its at list is filled only when the element has an at key.
     */
    public static class ShareTextBean extends Bean {

        private static final long serialVersionUID = -48297492726463351L;

        public int aid;

        public ArrayList<ActionTextBean> at = new ArrayList<ActionTextBean>();

        @Override
        protected void onParseJson(JSONObject json) throws Exception {
            super.onParseJson(json);
            if (json.has("at")) {
                JSONArray array = json.getJSONArray("at");
                for (int i = 0; i < array.length(); i++) {
                    ActionTextBean bean = new ActionTextBean();
                    bean.onParseJson(array.getJSONObject(i));
                    at.add(bean);
                }
            }
        }

    }

    @Override
    protected void onParseJson(JSONObject json) throws Exception {
        super.onParseJson(json);
        // After unwrapping, fillProperty and the stx loop both read the inner sh object, so keys
        // beside sh on the outer object are not read by these steps.
        if (json.has("sh")) {
            json = json.getJSONObject("sh");
        }
        ReflectionFactory.fillProperty(json, this);

        // stx stays empty when the unwrapped object has no stx key.
        if (json.has("stx")) {
            JSONArray array = json.getJSONArray("stx");
            for (int i = 0; i < array.length(); i++) {
                ShareTextBean bean = new ShareTextBean();
                bean.onParseJson(array.getJSONObject(i));
                stx.add(bean);
            }
        }
    }

}

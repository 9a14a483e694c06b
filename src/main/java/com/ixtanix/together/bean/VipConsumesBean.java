/*
 * Parses consumption records from the "es" array into VipConsumeBean entries in array order;
 * without "es" the list stays empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipConsumesBean extends DamaiBaseBean {

    public ArrayList<VipConsumeBean> es = new ArrayList<VipConsumeBean>();

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);

        if (result.has("es")) {
            JSONArray array = result.getJSONArray("es");
            for (int i = 0; i < array.length(); i++) {
                VipConsumeBean vipConsumeBean = new VipConsumeBean();
                vipConsumeBean.onParseJson(array.getJSONObject(i));
                es.add(vipConsumeBean);
            }
        }
    }

    /**
     * Non-static inner class, so each instance needs an enclosing VipConsumesBean, which
     * onParseJson supplies implicitly. Its fields are strings, and its override only delegates.
     */
    public class VipConsumeBean extends DamaiBaseBean {
        public String sid;//商户id
        public String sname;//商户名称
        public String sn;//消费单号
        public String av;//使用的VIP 消费
        public String wc;//微信抵用
        public String cv;//现金消费

        @Override
        protected void onParseJson(JSONObject result) throws Exception {
            super.onParseJson(result);

        }
    }
}

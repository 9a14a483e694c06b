/*
 * Parses a top-level JSON array, turning each element into a CouponBean in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;

public class CouponsBean extends DamaiArryBaseBean {
    public ArrayList<CouponBean> couponBeens = new ArrayList<CouponBean>();

    @Override
    protected void onParseJson(JSONArray json) throws Exception {
        super.onParseJson(json);

        // No key is checked because the array itself is the payload. A non-object element makes
        // getJSONObject throw.
        for (int i = 0; i < json.length(); i++) {
            CouponBean couponBean = new CouponBean();
            couponBean.onParseJson(json.getJSONObject(i));
            couponBeens.add(couponBean);
        }
    }
}

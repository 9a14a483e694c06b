/*
 * Holds one coupon record with every field kept as a string, including amounts and times. Any
 * numeric or date handling is left to callers, and parsing defers to the inherited Bean.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

import org.json.JSONObject;

public class CouponBean extends Bean {
    public String coupon_id;
    public String type;
    public String amount;
    public String deal_time;
    public String code;
    public String type_name;
    public String shop_id;
    public String shop_name;
    public String shareLink;
    public String openLink;
    public String desc;
    public String create_time;
    public String has_send_amount;
    public String has_send;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}

/*
 * Message counters parsed from JSON, with a derived total and the time of the last parse.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import org.json.JSONObject;

/**
 * 消息计数对象
 */
public class TogetherEXBean extends DamaiBaseBean {
    private static final long serialVersionUID = 6134493795929583634L;

    public long lastUpdateMillseconds; // 上次更新本对象的时间毫秒值

    public int fc; // 关注

    public int rc;

    public int ffc;

    public int frlc;

    public String ffi;

    public int hfc;

    public String hfi;

    public int cc; // 评论

    public int oc; // 系统收藏

    public int tc; // 总数 = cc + fc + rc + oc

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
        Logger.d("message_result", "result:" + result.toString());
        // Runs after the base parse and sums only four counters, leaving out ffc, frlc and hfc;
        // e.g. cc 2, fc 1, rc 0 and oc 3 give tc 6.
        tc = cc + fc + rc + oc;
        lastUpdateMillseconds = System.currentTimeMillis();
    }
}

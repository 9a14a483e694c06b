package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import org.json.JSONObject;

/**
 * 简单的用户信息
 *
 */
public class UserSimpleBean extends DamaiBaseBean {

    private static final long serialVersionUID = -7432456297388282847L;

    public String m; // 手机号码
    public String n; // 昵称
    public String p; // 头像地址
    public String c; // 主题颜色
    public String l; // 所在地
    public int fs; // 粉丝数量
    public int f; // 关注状态 0 不关注 1 关注
    public int gz; // 关注他人数量
    public String lv; // 等级
    public int iv; //:0未认证 1普通认证 2 达人认证 3 认证中
    public String ct; // 个人简介

    public int lev; //用户星级
    /**
     * Held as a String, so compare ids as strings rather than numbers.
     */
    public String id; // 用户id int

    public String storename;//商户名称
    public String group;//用户所属集团
    public String groupname;//用户所属集团名字
    public String store;// 用户所属的商户
    public String store_address;//用户所属商户的地址
    public int role;//用户角色 - int  1 商户  5 普通用户

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        // Logs before delegating, so the raw input reaches the debug log even if the base parse
        // then throws.
        Logger.d("user", "user:" + result.toString());
        super.onParseJson(result);
    }
}

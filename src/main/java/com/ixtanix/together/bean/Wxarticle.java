package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

import org.json.JSONObject;

//    wxarticle.id : 文章id
//    wxarticle.sort : 排序
//    wxarticle.read_num : 阅读次数
//    wxarticle.first_pic : 头像地址
//    wxarticle.link : 微信链接
//    wxarticle.cover : 图像
//    wxarticle.author : 作者ID
//    wxarticle.author_name : 作者姓名
//    wxarticle.title : 标题
//    wxarticle.publish_time : 发布时间
//    wxarticle.create_time : 创建时间
//    wxarticle.status : 状态

public class Wxarticle extends Bean {

    public String id;
    /**
     * sort is the only numeric field; read_num and the times stay Strings.
     */
    public int sort;
    public String read_num;
    public String first_pic;
    public String link;
    public String cover;
    public String author;
    public String author_name;
    public String title;
    public String publish_time;
    public String create_time;
    public String status;

    /**
     * Only delegates to the Bean parse; nothing in this class itself sets the fields listed above.
     */
    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
    }
}

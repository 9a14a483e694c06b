/*
 * Tracks one image upload: the local file, the resulting address in iu, a state code from 0 to 2
 * and the Protocol in use.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.net.Protocol;

import org.json.JSONObject;

public class UploadImageBean extends DamaiBaseBean {

    private static final long serialVersionUID = -2548702542454359504L;


    public String file; //图片文件
    public String iu; //图片地址
    public int uploadState; //0未上传 1 上传中  2 以上传
    public Protocol protocol;

    public UploadImageBean() {

    }

    /**
     * The state starts at 0 and protocol stays null until set.
     */
    public UploadImageBean(String file) {
        this.file = file;
    }

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        super.onParseJson(result);
    }


}

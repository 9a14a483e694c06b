/*
 * Tracks one image upload: the local file, a state code from 0 to 2, the Protocol in use and the
 * resulting image path. The class does not override parsing.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.net.Protocol;

/**
 * 上传菜的图片
 */
public class UploadDishImageBean extends DamaiBaseBean {

    private static final long serialVersionUID = 4103956450097952727L;
    public String file; //图片文件
    public int uploadState; //0未上传 1 上传中  2 以上传
    public Protocol protocol;
    public String imagePath; //图片地址

    public UploadDishImageBean(String file) {
        this.file = file;
    }

    public UploadDishImageBean() {
    }

}

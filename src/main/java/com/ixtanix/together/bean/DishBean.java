/*
 * Draft data with a local id, a description and a list of images, exposed through the DraftBean
 * contract. Only getLocalId returns stored data: the modify-time and thumbnail getters return
 * null, and setModifyTime stores nothing.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

public class DishBean extends DamaiBaseBean implements DraftBean {
    private static final long serialVersionUID = -1277515073700235168L;
    public ArrayList<UploadDishImageBean> imgs = new ArrayList<UploadDishImageBean>();
    /**
     * 本地ID
     */
    public long local_id;
    public String des;

    /**
     * Searches linearly by exact file path and returns the first match, or null if none matches. A
     * null imagePath throws NullPointerException when the list is not empty.
     */
    public UploadDishImageBean getUploadDishImageBeanbyPath(String imagePath) {
        for (UploadDishImageBean udb : imgs) {
            if (imagePath.equals(udb.file)) {
                return udb;
            }
        }
        return null;
    }

    @Override
    public String getModifyTime() {
        return null;
    }

    @Override
    public long getLocalId() {
        return local_id;
    }

    @Override
    public String getLocalThumbImage() {
        return null;
    }

    @Override
    public void setModifyTime(String time) {
    }
}

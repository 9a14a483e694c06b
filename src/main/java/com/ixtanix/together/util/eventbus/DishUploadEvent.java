/*
 * Upload event that can also carry the dish image bean through setBean; UploadEvent keeps the
 * success flag and the source name.
 */
package com.ixtanix.together.util.eventbus;

import com.ixtanix.together.bean.UploadDishImageBean;

public class DishUploadEvent extends UploadEvent{
    private UploadDishImageBean bean;
    public DishUploadEvent(boolean isSuccess,String className){
        super(isSuccess,className);
    }
    public void setBean(UploadDishImageBean bean){
        this.bean = bean;
    }
    public UploadDishImageBean getBean(){
        return bean;
    }
}

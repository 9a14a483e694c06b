/*
 * Upload event that can also carry a recipe cover bean; UploadEvent keeps the success flag and the
 * source name.
 */
package com.ixtanix.together.util.eventbus;

import com.ixtanix.together.bean.RecipeBean;

public class RecipeUploadEvent extends UploadEvent{
    private RecipeBean.CoverBean coverBean;
    public void setCoverBean(RecipeBean.CoverBean c){
        coverBean = c;
    }
    public RecipeBean.CoverBean getCoverBean(){
        return coverBean;
    }
    public RecipeUploadEvent(boolean isSuccess,String name){
        super(isSuccess,name);
    }
}

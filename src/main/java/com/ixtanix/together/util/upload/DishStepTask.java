/*
 * Uploads one dish image file and records the outcome in the stored dish draft, using the local
 * path to find the image. onStart marks the image as uploading, saves the draft and starts the
 * transfer. Task then routes the reply to onReceive or onException. Each of those reloads the
 * draft, updates the image, saves the draft again and posts a DishUploadEvent on the handler's
 * thread. A missing draft ends the task at once through UploadRecipeQueue.taskDone.
 */
package com.ixtanix.together.util.upload;

import android.content.Context;
import android.os.Handler;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.DishBean;
import com.ixtanix.together.bean.UploadDishImageBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.FileHelper;
import com.ixtanix.together.util.eventbus.DishUploadEvent;

import org.greenrobot.eventbus.EventBus;

public class DishStepTask extends Task{
    private Handler handler = new Handler();
    /**
     * Local file path: both the file that is sent and the key used to find the image bean in the
     * draft.
     */
    private String path;

    public DishStepTask(Context context, long drafLocalId,String path){
        super(context,drafLocalId);
        this.path = path;
    }
    @Override
    public Class<? extends Bean> getBeanClass() {
        return UploadImageBean.class;
    }

    @Override
    public long getUniqueId() {
        return 0;
    }

    @Override
    public boolean onStart() {
        try{
            DishBean r = (DishBean)getDraft();
            if(r == null){//任务完成
                UploadRecipeQueue.taskDone(this);
                return  false;
            }else{
                Logger.e("task","---onStart-------"+path);
                // Gives null for a path no longer in the draft; the upload still starts, but no
                // state is recorded.
                UploadDishImageBean s = r.getUploadDishImageBeanbyPath(path);
                if(s!=null){
                    s.uploadState = 1;
                }
                // Saved before sending, so readers of the draft see state 1 while the request
                // runs.
                DraftRepository.getInstance(App.app).saveDraft(r);
                Protocol p = TogetherWebAPI.uploadImage(App.app,path,2,false);
                p.startTrans(new UploadResult(App.app));
                return true;
            }
        }catch(Exception e){
            // No request was started, so the failure goes straight to onException and the task is
            // finished here.
            Logger.w(e);
            onException(e);
            UploadRecipeQueue.taskDone(this);
            return  false;
        }

    }

    public String getUniquePath(){
        return path;
    }

    @Override
    public void onReceive(Context context, Bean b) {
        DishBean recipe = (DishBean) getDraft();
        if(recipe!=null){
            UploadDishImageBean s = recipe.getUploadDishImageBeanbyPath(path);
            if(s!=null){
                // State 2 marks success. The returned iu becomes imagePath, which DishTask needs
                // for every image before it submits the dish.
                s.uploadState = 2;
                s.imagePath = ((UploadImageBean) b).iu;
                // Once the server holds the picture, the local copy is deleted and file is
                // cleared.
                FileHelper.deleteFile(s.file);
                s.file = null;
            }
            Logger.w(TAG, "-----onReceive--");
            DraftRepository.getInstance(App.app).saveDraft(recipe);
            final DishUploadEvent event = new DishUploadEvent(false,DishStepTask.class.getSimpleName());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                }
            });

        }
    }

    @Override
    public void onException(Exception e) {
        DishBean recipe = (DishBean) getDraft();
        if(recipe!=null){
            UploadDishImageBean s = recipe.getUploadDishImageBeanbyPath(path);
            if(s!=null){
                // State 3 marks failure; the local file is kept.
                s.uploadState = 3;
            }
            DraftRepository.getInstance(App.app).saveDraft(recipe);
            final DishUploadEvent event = new DishUploadEvent(false,DishStepTask.class.getSimpleName());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    @Override
    public int getUploadState() {
        return 0;
    }
}

package com.ixtanix.together.util.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.FileHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Uploads one recipe cover, found in the draft by cover_id, and keeps its upload_state there: 1
 * uploading, 2 success, 3 error.
 */
public class RecipeCoverTask extends Task{
    protected  long cover_id;
    // The file this task sends. A cover picked again meanwhile has another, which its own task sends.
    private String sent_path;
    private Handler handler = new Handler();
    public RecipeCoverTask(Context c, long drafLocalId, long cover_id) {
        super(c, drafLocalId);
        this.cover_id = cover_id;
    }

    @Override
    public boolean onStart() {
        try{
            RecipeBean r = (RecipeBean) getDraft();
            if(r == null){//任务完成
                // Reporting done here lets the queue move on, even though no callback runs for
                // this task.
                UploadRecipeQueue.taskDone(this);
                return  false;
            }else{
                RecipeBean.CoverBean c = r.getCoverByLocalId(cover_id);
                // A cover that is gone, or whose file an earlier task already sent, has nothing to
                // send: the task is done, as for a missing draft, and the cover keeps its state.
                if(c==null || TextUtils.isEmpty(c.local_path)){
                    UploadRecipeQueue.taskDone(this);
                    return  false;
                }
                c.upload_state = 1;//uploading 任务中
                DraftRepository.getInstance(App.app).saveDraft(r);
                sent_path = c.local_path;
                Protocol p = TogetherWebAPI.uploadImage(App.app,c.local_path,1,false);//封面类型
                p.startTrans(new UploadResult(App.app));
                return true;
            }
        }catch(Exception e){
            Logger.w(e);
            // A failure before the request goes through the base handler, which calls onException
            // and clears the task from the queue unless it was cancelled.
            super.handleException(App.app,e);
            return  false;
        }
    }

    @Override
    public Class<? extends Bean> getBeanClass() {
        return UploadImageBean.class;
    }

    @Override
    public void onException(Exception e) {
        RecipeBean recipe = (RecipeBean) getDraft();
        if(recipe!=null){
            final RecipeBean.CoverBean c = recipe.getCoverByLocalId(cover_id);
            if(c!=null){
                c.upload_state = 3; //error
            }

            DraftRepository.getInstance(App.app).saveDraft(recipe);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // c is null here when the cover is no longer in the draft, and then nothing is
                    // posted; subscribers receive the cover bean itself, not an UploadEvent.
                    if(c!=null){
                        EventBus.getDefault().post(c);
                    }
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Bean b) {
        UploadImageBean bean = (UploadImageBean) b;
        RecipeBean recipe = (RecipeBean) getDraft();
        if(recipe!=null){
            final RecipeBean.CoverBean c = recipe.getCoverByLocalId(cover_id);
            if(c!=null && TextUtils.equals(c.local_path, sent_path)){
                // local_path is cleared after the file is deleted, so a later start finds nothing
                // to send for this cover.
                c.iu = bean.iu;
                c.upload_state = 2;
                FileHelper.deleteFile(c.local_path);
                c.local_path = null;
            }

            DraftRepository.getInstance(App.app).saveDraft(recipe);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(c!=null){
                        EventBus.getDefault().post(c);
                    }
                }
            });
        }
    }

    @Override
    public long getUniqueId() {
        // The cover's local id is this task's unique id.
        return cover_id;
    }


    @Override
    public int getUploadState() {
        RecipeBean r2 = (RecipeBean) getDraft();
        // Defaults to 3 (error), so a deleted draft or a removed cover reads as failed.
        int state = 3;
        if(r2!=null){
            RecipeBean.CoverBean c = r2.getCoverByLocalId(cover_id);
            if(c!=null){
                state = c.upload_state;
            }
        }
        return state;
    }
}

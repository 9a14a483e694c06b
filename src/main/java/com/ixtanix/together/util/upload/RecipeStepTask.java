/*
 * Uploads the picture of one recipe step, found by its local id in the stored recipe draft, and
 * keeps the step's upload_state and remote iu in that draft. onStart marks the step as uploading,
 * saves the draft and starts the transfer. Task then calls onReceive or onException, which reload
 * the draft, update the step, save it and post the step bean itself from the handler's thread.
 * getUploadState reads the state back from the draft.
 */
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

public class RecipeStepTask extends Task{
    /**
     * Local id of the step in the draft; also returned as the task's unique id.
     */
    protected  long stepLocalId;
    // The file this task sends. A step picture picked again meanwhile has another, which its own task sends.
    private String sentPath;
    private Handler handler = new Handler();

    public RecipeStepTask(Context c, long drafLocalId, long step_local_id) {
        super(c, drafLocalId);
        this.stepLocalId = step_local_id;
    }

    @Override
    public boolean onStart() {
        try{
            RecipeBean r = (RecipeBean) getDraft();
            if(r == null){//任务完成
                UploadRecipeQueue.taskDone(this);
                return  false;
            }else{
                RecipeBean.RecipeStepBean s = r.getStepByLocalId(stepLocalId);
                // A step whose file an earlier task already sent has nothing to send: the task is
                // done, as for a missing draft, and the step keeps its state.
                if(s!=null && TextUtils.isEmpty(s.local_path)){
                    UploadRecipeQueue.taskDone(this);
                    return  false;
                }
                if(s!=null){
                    s.upload_state = 1;//uploading 任务中
                    DraftRepository.getInstance(App.app).saveDraft(r);
                    // Recorded so that onReceive can tell whether the step still holds this same
                    // file when the reply arrives.
                    sentPath = s.local_path;
                    Protocol p = TogetherWebAPI.uploadImage(App.app,s.local_path,0,false);
                    p.startTrans(new UploadResult(App.app));
                }
                return true;
            }
        }catch(Exception e){
            // A failure before the request goes through handleException, which calls onException
            // and finishes the task.
            Logger.w(e);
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
        Logger.w(e);
        RecipeBean recipe = (RecipeBean) getDraft();
        if(recipe!=null){
            final RecipeBean.RecipeStepBean s = recipe.getStepByLocalId(stepLocalId);
            if(s!=null){
                // State 3 is the error state; iu and local_path are left unchanged, so the local
                // file stays in place.
                s.upload_state = 3; //error
            }

            DraftRepository.getInstance(App.app).saveDraft(recipe);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // s is null when the step has left the draft, and then nothing is posted;
                    // subscribers receive the step bean itself.
                    if(s!=null){
                        EventBus.getDefault().post(s);
                    }
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Bean b) {
        final UploadImageBean bean = (UploadImageBean) b;
        final RecipeBean recipe = (RecipeBean) getDraft();
        if(recipe!=null){
            final RecipeBean.RecipeStepBean s = recipe.getStepByLocalId(stepLocalId);
            // Applied only while the step still holds the file that was sent. For example, if
            // sentPath is a.jpg but the user picked b.jpg meanwhile, local_path is b.jpg and this
            // reply is ignored.
            if(s!=null && TextUtils.equals(s.local_path, sentPath)){
                s.iu = bean.iu;
                s.upload_state = 2; //success
                // Clearing local_path makes a later onStart for this step end without sending.
                FileHelper.deleteFile(s.local_path);
                s.local_path = null;
            }

            DraftRepository.getInstance(App.app).saveDraft(recipe);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted even when the reply was ignored, so subscribers get the step with its
                    // current state.
                    if(s!=null){
                        EventBus.getDefault().post(s);
                    }
                }
            });
        }
    }

    @Override
    public long getUniqueId() {
        return stepLocalId;
    }


    @Override
    public int getUploadState() {
        RecipeBean r2 = (RecipeBean) getDraft();
        // Returns 3 (error) when the draft or the step no longer exists.
        int state = 3;
        if(r2!=null){
            RecipeBean.RecipeStepBean s = r2.getStepByLocalId(stepLocalId);
            if(s!=null){
                state = s.upload_state;
            }
        }
        return state;
    }

}

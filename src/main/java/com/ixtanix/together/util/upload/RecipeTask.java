/*
 * Submits a whole recipe draft after separate tasks have uploaded its step and cover pictures.
 * onStart refuses to send if any step or cover is in the error state. A reply deletes the draft,
 * while a failure marks it with state 3 and a message. Both outcomes post an UploadEvent named
 * after this class on the handler's thread.
 */
package com.ixtanix.together.util.upload;

import android.content.Context;
import android.os.Handler;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.DraftRepository;
import com.ixtanix.together.util.eventbus.UploadEvent;

import org.greenrobot.eventbus.EventBus;

public class RecipeTask extends Task {
    private Context activity;
    private Handler handler = new Handler();
    public RecipeTask(Context c,long drafLocalId) {
        super(c,drafLocalId);
        activity = c;
    }
    @Override
    public Class<? extends Bean> getBeanClass() {
        return RecipeBean.class; //result class
    }

    @Override
    public void onException(final Exception e) {
        Logger.w(e);
        RecipeBean r = (RecipeBean) getDraft();
        // If the draft is already gone, nothing is saved and no event is posted.
        if(r!=null){
            r.upload_state = 3;
            // A WebAPIException keeps its own message; any other exception gets the generic IO
            // message from resources.
            if(e instanceof  WebAPIException){
                r.upload_ex_msg = e.getMessage();
            }else {
                r.upload_ex_msg = App.app.getResources().getString(R.string.IOExceptionPoint);
            }

            DraftRepository.getInstance(App.app).saveDraft(r);
            final UploadEvent event = new UploadEvent(false, RecipeTask.class.getSimpleName());
            event.setException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Bean b) {
        RecipeBean draft = (RecipeBean) getDraft();
        // The submitted draft is removed locally, so getUploadState reports 3 afterwards.
        DraftRepository.getInstance(App.app).deleteDraft(localId);
        final UploadEvent event = new UploadEvent(true, RecipeTask.class.getSimpleName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });

    }

    //执行
    @Override
    public boolean onStart() {
        RecipeBean r = (RecipeBean) getDraft();
        // Clears the message from any earlier failed attempt.
        r.upload_ex_msg = "";
        boolean isUpload = true;
        // Only upload_state 3 blocks sending. For example, one failed cover among five good steps
        // stops the submission, which then fails through handleException without a request.
        for(int i=0;i<r.steps.size();i++){
            if(r.steps.get(i).upload_state == 3){
                isUpload = false;
                break;
            }
        }
        for(int i=0;i<r.cs.size();i++){
            if(r.cs.get(i).upload_state == 3){
                isUpload = false;
                break;
            }
        }

        if(isUpload){
            Protocol p = TogetherWebAPI.getUploadRecipe(App.app,r);
            p.startTrans(new UploadResult(App.app.getApplicationContext()));
        }else{
            Exception e =  new Exception("上传失败");
            handleException(App.app,e);
            return false;
        }
        return true;
    }

    @Override
    public long getUniqueId() {
        return localId;
    }


    @Override
    public int getUploadState() {
        RecipeBean r = (RecipeBean) getDraft();
        return r == null ? 3 : r.upload_state;
    }
}

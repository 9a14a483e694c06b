/*
 * Submits a dish draft's description together with the image URLs that DishStepTask has already
 * uploaded, all in one request. The outcome is posted as a DishUploadEvent on the handler's
 * thread: success true on a reply, false with the exception on failure. The draft itself is not
 * changed here.
 */
package com.ixtanix.together.util.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.DishBean;
import com.ixtanix.together.bean.UploadDishImageBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.util.eventbus.DishUploadEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DishTask extends Task{
    private Handler handler = new Handler();
    private Context activity;
    public DishTask(Context context, long drafLocalId) {
        super(context.getApplicationContext(),drafLocalId);
        activity = context;
    }

    @Override
    public Class<? extends Bean> getBeanClass() {
        return DamaiBaseBean.class;
    }

    @Override
    public void onException(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DishUploadEvent event = new DishUploadEvent(false,DishTask.class.getSimpleName());
                event.setException(e);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void onReceive(Context context, Bean b) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DishUploadEvent event = new DishUploadEvent(true,DishTask.class.getSimpleName());
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public boolean onStart() {
        try{
            DishBean bean = (DishBean)getDraft();
            // A missing draft fails through handleException, which calls onException and finishes
            // the task in the queue.
            if(bean == null){
                Exception e =  new Exception("上传失败");
                handleException(App.app,e);
                return false;
            }else {
                ArrayList<String> imagePaths = new ArrayList<>();
                // Every image must already have a remote imagePath; the first image without one
                // aborts the whole submission before any request is sent. An empty imgs list sends
                // an empty path list.
                for(UploadDishImageBean ubean : bean.imgs){
                    if(!TextUtils.isEmpty(ubean.imagePath)){
                        imagePaths.add(ubean.imagePath);
                    }else{
                        Exception e =  new Exception("上传失败");
                        handleException(App.app,e);
                        return false;
                    }
                }

                Protocol p = TogetherWebAPI.uploadDish(App.app,bean.des,imagePaths);
                p.startTrans(new UploadResult(App.app));
            }
        }catch(Exception e){
            // Any exception, including one from a null imgs list, takes the same failure path.
            Logger.w(e);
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
        return 0;
    }
}

/*
 * Base class of the upload tasks. start marks the task as running and calls onStart, which starts
 * a request with an UploadResult; that callback ends in handleException or handleResult. Both
 * clear running, call the subclass's onException or onReceive unless the task was cancelled, and
 * then report the task to UploadRecipeQueue.taskDone.
 */
package com.ixtanix.together.util.upload;

import android.content.Context;
import android.os.Handler;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.DraftBean;
import com.ixtanix.together.respository.DraftRepository;

public abstract class Task {
    public static final String TAG = Task.class.getSimpleName();

     /**
      * Only cancel sets this. It does not stop a request already running; instead, the result or
      * error skips the subclass callback.
      */
     protected boolean cancel;//是否取消
     protected  boolean running;//是否进行中
     protected  long localId;//本地做任务ID
     private Handler handler = new Handler();

    // 需要重写 返回任务上传唯一标识
    public abstract long getUniqueId();
    // 需要重写 返回任务上传状态 （完成，异常，进行中）
    public abstract int getUploadState();

    public Task(Context context, final long drafLocalId){
        localId = drafLocalId;
    }

    /**
     * 通过任务ID获取 草稿
     */
    protected  DraftBean getDraft(){
        return DraftRepository.getInstance(App.app).getDraft(localId);
    }

    public void cancel(){//取消
        cancel = true;
    }

    public void start(){ //开始
        running = true;
        onStart();
    }

    /**
     * 异常回调
     */
    protected void handleException(Context context, Exception e){
        // taskDone runs on both branches, so the queue moves on whether or not the task was
        // cancelled.
        running = false;
        if(cancel){
            UploadRecipeQueue.taskDone(this);
        }else {
            onException(e);
            UploadRecipeQueue.taskDone(this);
        }
    }

    private void handleResult(Context context, Bean b){
        running = false;
        if(cancel){
            UploadRecipeQueue.taskDone(this);
        }else {
            onReceive(context, b);
            UploadRecipeQueue.taskDone(this);
        }
    }

    public abstract Class<? extends Bean> getBeanClass();
    public abstract void onException(Exception e);//异常回调
    // 参数为服务器返回对象
    public abstract void onReceive(Context context, Bean b);//结果返回
    public abstract boolean onStart();//开始



    public class UploadResult extends OnJsonProtocolResult{
        private Context context;
        public UploadResult(Context context){
            // Passes the subclass's expected result bean type to OnJsonProtocolResult.
            super(getBeanClass());
            this.context = context;
        }
        @Override
        public void onException(Exception e) {
            Logger.e("douguo_com", "----------handleException--");
            handleException(context, e);
        }
        @Override
        public void onResult(Bean b) {
            handleResult(context, b);
        }
    }
}

/*
 * Result of an upload task that is posted on EventBus. It holds a success flag, the posting
 * class's simple name, and optionally the exception that ended the upload.
 */
package com.ixtanix.together.util.eventbus;

public class UploadEvent {
    private boolean uploadState = false;
    private String uploadName = "";
    private Exception exception;

    public UploadEvent(boolean isSuccess,String name){
        uploadState = isSuccess;
        uploadName = name;
    }
    public void setException(Exception e){
        exception = e;
    }
    public Exception getException(){
        return exception;
    }

    public String getUploadName(){
        return uploadName;
    }
    public boolean getUploadState(){
        return uploadState;
    }
}

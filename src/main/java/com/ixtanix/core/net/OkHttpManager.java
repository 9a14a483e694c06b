/*
 * Holds one process-wide OkHttpClient, created on the first synchronized getInstance() call, from
 * which OkHttp derives its per-request clients.
 */
package com.ixtanix.core.net;

import okhttp3.OkHttpClient;

/**
 * OkHttpManager 相关单例模式
 */

public class OkHttpManager {

    private static OkHttpManager ourInstance;
    private static OkHttpClient mOkHttpClient;
    public static synchronized OkHttpManager getInstance() {
        if (ourInstance==null){
            ourInstance = new OkHttpManager();
        }
        return ourInstance;
    }

    private OkHttpManager() {
        mOkHttpClient = new OkHttpClient();
    }
    public OkHttpClient getOkHttpClient(){
        return mOkHttpClient;
    }
}

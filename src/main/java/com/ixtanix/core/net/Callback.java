/*
 * Per-request hooks for the HTTP layer: subclasses supply the context, URL, headers, an optional
 * RequestBody and OutputStream. They receive events for start, connect, write, progress, finish,
 * exception and shutdown. By default a request uses GET, follows redirects, and has a read timeout
 * equal to a connect timeout chosen from the device's network type.
 */
package com.ixtanix.core.net;

import android.content.Context;

import com.ixtanix.core.util.Device;

import java.io.OutputStream;

import okhttp3.RequestBody;

public abstract class Callback {
    public abstract Context getContext();

    /**
     * Returns 12 when the net type equals "wifi" ignoring case; otherwise network class 2 or 3
     * gives 17 and any other class gives 25.
     */
    public int getConnectTimeOut() {
        int timeOut;
        if (Device.getInstance(getContext()).getNetType(getContext()).equalsIgnoreCase("wifi")) {
            timeOut = 12;
        } else {
            timeOut = Device.getNetworkClass(getContext());
            if (timeOut == 3) {
                timeOut = 17;
            } else if (timeOut == 2) {
                timeOut = 17;
            } else {
                timeOut = 25;
            }
        }

        return timeOut;
    }

    /**
     * Override this to set the read timeout separately; by default it repeats the network lookup.
     */
    public int getReadTimeOut() {
        return getConnectTimeOut();
    }

    public String getRequestMethod() {
        return "GET";
    }

    public abstract void onStart();

    public abstract void onException(Exception e);

    public void onJumpUrl(int statusCode, String location) {
    }

    /**
     * Callback当前请求的请求地址.
     *
     * @return {@link String}请求的 {String HttpItem} 地址.
     */
    public abstract String getUrl();

    /**
     * Callback当前请求是否支持(3,4)跳转,默认支持
     *
     * @return {@link boolean} 是否支持跳转.
     */
    public boolean getFollowRedirects() {
        return true;
    }

    /**
     * 如果当前http请求需要发送请求参数 POST 方式,返回请求参数对象 ,
     *
     * @return {@link RequestBody}请求的参数 Body_Object.
     */
    public abstract RequestBody getRequestBody();

    public abstract Param getHeader();

    public abstract void onConnect();

    /**
     * 如果当前http请求需要对 webEntify 进行写处理,请返回相应的 {@link OutputStream},
     * {@link Callback#onWrite}.
     *
     * @return 返回处理的 OutputStream对象.
     */
    public OutputStream getOutputStream() {
        return null;
    }

    public abstract void onWrite(OutputStream out);

    public abstract void onProgress(byte[] buf, int len);

    public abstract void onFinished();

    public abstract void onShutdown();
}

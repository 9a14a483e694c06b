/*
 * Listener for one protocol request: it carries the Bean class that the reply is parsed into and
 * receives start, connect, result and exception events; only onResult(Bean) and onException must
 * be overridden.
 */
package com.ixtanix.core.net;

import com.ixtanix.core.api.bean.Bean;

public abstract class OnJsonProtocolResult {
    protected Class<? extends Bean> jsonBeanClass;

    public OnJsonProtocolResult(Class<? extends Bean> jsonBeanClass) {
        this.jsonBeanClass = jsonBeanClass;
    }

    public Class<? extends Bean> getJsonBeanClass() {
        return jsonBeanClass;
    }

    public void onResult(Bean b, String doc) {
        onResult(b);
    }

    public abstract void onResult(Bean b);

    public abstract void onException(Exception e);

    public void onStart() {

    }

    public void onFirstByte() {

    }

    public void onConnect() {

    }

    public void onProgress(int progress) {

    }
}

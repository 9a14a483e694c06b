// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), not served by Maven Central and
// needing the WeChat app: the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from the intent that started the callback activity; false when it
     * holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

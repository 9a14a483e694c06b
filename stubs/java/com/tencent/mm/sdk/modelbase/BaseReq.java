// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), not served by Maven Central and
// needing the WeChat app: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}

// Stand-in for the QQ open SDK (com.tencent.tauth), not served by Maven Central and needing the QQ
// app: the listener of a QQ share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

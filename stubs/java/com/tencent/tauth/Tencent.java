// Stand-in for the QQ open SDK (com.tencent.tauth), not served by Maven Central and needing the QQ
// app: the entry point used to share to QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Collections;

/**
 * No QQ app is there to share through: shareToQQ reports a completed share to its listener on the
 * main thread, as the QQ app does when the user comes back after sharing. Results then arrive
 * through no activity result, so the two result hooks find nothing to deliver.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final JSONObject response = new JSONObject(Collections.singletonMap("ret", 0));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
    }
}

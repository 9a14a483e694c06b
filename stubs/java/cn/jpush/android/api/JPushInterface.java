// Stand-in for the JPush SDK (cn.jpush.android.api), a remote push service with native code:
// there is no push server, so the alias is accepted at once (code 0) and resuming does nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, null);
    }

    public static void resumePush(Context context) {
    }
}

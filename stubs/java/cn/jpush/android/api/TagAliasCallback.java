// Stand-in for the JPush SDK (cn.jpush.android.api), a remote push service with native code: the
// answer to an alias request.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}

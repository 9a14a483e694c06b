// Stand-in for the Umeng analytics SDK (com.umeng.analytics), a remote analytics service: events
// are dropped, as nothing here collects them.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}

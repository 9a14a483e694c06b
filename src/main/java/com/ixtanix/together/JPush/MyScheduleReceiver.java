/*
 * Broadcast receiver that resumes JPush message and notification delivery for the given context
 * whenever it receives any intent it is registered for.
 */
package com.ixtanix.together.JPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

public class MyScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 恢复接收消息和通知
        JPushInterface.resumePush(context);
    }
}

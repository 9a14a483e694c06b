package com.ixtanix.together.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.together.respository.TogetherEXRepository;
import com.ixtanix.user.UserInfoInstance;

/**
 * Started by HomeActivity a minute after launch and never stopped. Every minute, while someone is
 * logged in, it fetches the unread counts (/user/unreadmessages), caches them in
 * TogetherEXRepository and sends HomeActivity.MESSAGE_RECEIVED_ACTION, whose receiver redraws the
 * tab bar badge from that cache.
 */
public class LoopService extends Service {
    private static final long PERIOD = 60000;
    /** HomeActivity.MESSAGE_RECEIVED_ACTION, which its MessageReceiver listens for. */
    private static final String MESSAGE_RECEIVED_ACTION = "com.ixtanix.together.JPush.MESSAGE_RECEIVED_ACTION";
    private Handler handler = new Handler();
    private Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (UserInfoInstance.getInstance(App.app).hasLogin()) {
                TogetherWebAPI.getUnreadMsgs(App.app).startTrans(new OnJsonProtocolResult(TogetherEXBean.class) {
                    @Override
                    public void onResult(Bean o) {
                        TogetherEXRepository.getInstance(App.app).saveTogetherEXBean((TogetherEXBean) o);
                        sendBroadcast(new Intent(MESSAGE_RECEIVED_ACTION));
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.w(e);
                    }
                });
            }
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(loop);
        handler.post(loop);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(loop);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

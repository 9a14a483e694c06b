/*
 * Turns accelerometer readings into a toggle of the coupon screen. A reading counts as a shake
 * when any axis reaches the threshold, and shakes within the quiet period after the last one are
 * dropped. The shared App.isLaunchVipCard flag decides between opening the screen and broadcasting
 * it a close request.
 */
package com.ixtanix.together.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.Sensor;
import android.support.v4.content.LocalBroadcastManager;

import com.ixtanix.together.App;
import com.ixtanix.together.new_ui.UserCouponActivity;
import com.ixtanix.user.UserInfoInstance;

/**
 * Shaking the phone opens a signed-in user's coupon card (UserCouponActivity, which clears
 * App.isLaunchVipCard when it closes); shaking again while it is open closes it.
 */
public class ShakeListenerUtils implements SensorEventListener {

    /**
     * Acceleration in m/s² that one axis must reach; gravity alone, about 9.8 on a still phone,
     * stays below it.
     */
    private static final float THRESHOLD = 17f;
    private static final long QUIET_MS = 1500;

    private final Context context;
    private long lastShake;

    public ShakeListenerUtils(Context context) {
        this.context = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (Math.abs(v[0]) < THRESHOLD && Math.abs(v[1]) < THRESHOLD && Math.abs(v[2]) < THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastShake < QUIET_MS) {
            return;
        }
        // This is set before the branch, so a shake that does nothing for a signed-out user still
        // starts the 1.5 second quiet period.
        lastShake = now;
        if (App.isLaunchVipCard) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("android.intent.action.CLOSE_VIP_CARD"));
        } else if (UserInfoInstance.getInstance(App.app).hasLogin()) {
            App.isLaunchVipCard = true;
            context.startActivity(new Intent(context, UserCouponActivity.class));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

// Stand-in for the clink Bluetooth beacon SDK (com.ronny.clink), a private SDK driving Bluetooth LE
// hardware: starts the beacon scan loop for the app.
package com.ronny.clink.broadcast.register;

import android.content.Context;

import com.ronny.clink.service.IBeaconScanTask;

public class RegisteredBroadcast {

    private static IBeaconScanTask task;

    /**
     * Starts the scan loop unless it is running already.
     */
    public static synchronized void registeredBluetoothBroadcast(Context context) {
        if (task == null || !task.isRunning()) {
            task = new IBeaconScanTask();
            task.start();
        }
    }
}

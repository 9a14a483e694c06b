// Stand-in for the clink Bluetooth beacon SDK (com.ronny.clink), a private SDK driving Bluetooth LE
// hardware: the scan loop. There is no radio, so the beacons in range are those a run or test
// puts in beaconsInRange.
package com.ronny.clink.service;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scans for scanDurationTime while Bluetooth is on, pauses scanSpacingTime, and so on, on the main
 * thread. At the end of each scan the callback hears findNewIBeacon for each beacon in range, the
 * cache is brought up to date (beacons unheard for scanCacheDurationTime leave it), then
 * endOfTheScan. While Bluetooth is off nothing is scanned.
 */
public class IBeaconScanTask implements Runnable {

    public interface NewIBeaconCallback {
        void findNewIBeacon(IBeacon iBeacon);

        void endOfTheScan();
    }

    /** The beacons the device can hear now. */
    public static final List<IBeacon> beaconsInRange = new CopyOnWriteArrayList<IBeacon>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<IBeacon, Long> lastHeard = new HashMap<IBeacon, Long>();
    private boolean scanning;

    public void start() {
        handler.post(this);
    }

    public boolean isRunning() {
        return handler.hasCallbacks(this);
    }

    @Override
    public void run() {
        if (!scanning) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            scanning = adapter != null && adapter.isEnabled();
            handler.postDelayed(this, scanning ? IBeaconScanConfig.scanDurationTime : IBeaconScanConfig.scanSpacingTime);
            return;
        }
        scanning = false;
        long now = SystemClock.elapsedRealtime();
        NewIBeaconCallback callback = IBeaconScanConfig.newIBeaconCallback;
        for (IBeacon beacon : new ArrayList<IBeacon>(beaconsInRange)) {
            IBeaconScanConfig.IBeaconListCache.remove(beacon);
            IBeaconScanConfig.IBeaconListCache.add(beacon);
            lastHeard.put(beacon, now);
            if (callback != null) {
                callback.findNewIBeacon(beacon);
            }
        }
        for (Iterator<IBeacon> it = IBeaconScanConfig.IBeaconListCache.iterator(); it.hasNext(); ) {
            Long heard = lastHeard.get(it.next());
            if (heard == null || now - heard > IBeaconScanConfig.scanCacheDurationTime) {
                it.remove();
            }
        }
        lastHeard.keySet().retainAll(IBeaconScanConfig.IBeaconListCache);
        if (callback != null) {
            callback.endOfTheScan();
        }
        handler.postDelayed(this, IBeaconScanConfig.scanSpacingTime);
    }
}

// Stand-in for the clink Bluetooth beacon SDK (com.ronny.clink), a private SDK driving Bluetooth LE
// hardware: the scan settings and the cache of beacons heard lately.
package com.ronny.clink.service;

import java.util.HashSet;

public class IBeaconScanConfig {

    /** Hears each beacon of a scan and the end of each scan. */
    public static IBeaconScanTask.NewIBeaconCallback newIBeaconCallback;

    /** How long (ms) a beacon stays in IBeaconListCache after it was last heard. */
    public static long scanCacheDurationTime = 15 * 1000;

    /** How long (ms) one scan lasts. */
    public static long scanDurationTime = 3 * 1000;

    /** The pause (ms) between two scans. */
    public static long scanSpacingTime = 2 * 1000;

    /** Beacons heard within the cache duration, each with its latest signal strength. */
    public static HashSet<IBeacon> IBeaconListCache = new HashSet<IBeacon>();
}

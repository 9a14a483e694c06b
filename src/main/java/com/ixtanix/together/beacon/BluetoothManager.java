package com.ixtanix.together.beacon;

import android.bluetooth.BluetoothAdapter;

/**
 * Switches the phone's Bluetooth adapter on and off; does nothing on a phone without one.
 */
public class BluetoothManager {

    public static void turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public static void turnOffBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            adapter.disable();
        }
    }
}

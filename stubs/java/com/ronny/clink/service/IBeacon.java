// Stand-in for the clink Bluetooth beacon SDK (com.ronny.clink), a private SDK driving Bluetooth LE
// hardware: one beacon heard in a scan. A beacon is known by its name, major and minor; rssi is
// its signal strength (dBm) when last heard.
package com.ronny.clink.service;

public class IBeacon {

    private final String name;
    private final int major;
    private final int minor;
    private final int rssi;

    public IBeacon(String name, int major, int minor, int rssi) {
        this.name = name;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IBeacon)) {
            return false;
        }
        IBeacon b = (IBeacon) o;
        return major == b.major && minor == b.minor && (name == null ? b.name == null : name.equals(b.name));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * major + minor) + (name == null ? 0 : name.hashCode());
    }

    @Override
    public String toString() {
        return "IBeacon{name=" + name + ", major=" + major + ", minor=" + minor + ", rssi=" + rssi + "}";
    }
}

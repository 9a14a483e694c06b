package com.ixtanix.core.util;

import android.util.Log;

/**
 * Log wrapper. DEBUG switches on the screens' debug-only fallbacks; it is off in a normal build.
 */
public class Logger {

    private static final String TAG = "together";

    public static boolean DEBUG = false;

    public static boolean getDebug() {
        return DEBUG;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }

    /** Logs msg in pieces of at most max characters, since logcat cuts long lines. */
    public static void showLogCompletion(String msg, int max) {
        for (int i = 0; i < msg.length(); i += max) {
            Log.d(TAG, msg.substring(i, Math.min(msg.length(), i + max)));
        }
    }
}

/*
 * Each parser trims its input and then catches every exception, so each of these returns the
 * default: null (a NullPointerException from trim), "4.5" for an int, or an out-of-range value
 * such as "3000000000".
 */
package com.ixtanix.together.util;

/**
 * Null-safe string checks and number parsing with defaults.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int toInt(String s) {
        return toInt(s, 0);
    }

    public static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * There is no default parameter here: failures give 0, which TogetherTools relies on to reject
     * bad ids.
     */
    public static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}

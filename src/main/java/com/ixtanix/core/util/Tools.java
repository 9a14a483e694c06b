/*
 * Turns a string into its MD5 digest as hex text.
 */
package com.ixtanix.core.util;

import java.security.MessageDigest;

public class Tools {

    /** Upper-case hex MD5 of the UTF-8 bytes of s. */
    public static String MD5encode(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps bytes non-negative and %02X pads to two digits, so 10
                // gives 0A and every result has 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

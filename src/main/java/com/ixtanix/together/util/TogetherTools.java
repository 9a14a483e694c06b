package com.ixtanix.together.util;

public class TogetherTools {

    /** A legal id is a positive whole number. */
    public static boolean isLegalId(String id) {
        return StringUtils.toLong(id) > 0;
    }
}

/*
 * Storage key strings for profile values; all but USER_CITY_NAME share their text with
 * UserInfoInstance's keys and so name the same stored entries.
 */
package com.ixtanix.util;

/**
 * 各种KEY集合（持久化使用）
 */
public class Keys {

    public static final String USER_ID = "user_id";

    public static final String USER_NICK = "user_nick";

    public static final String USER_PHOTO = "user_photo";

    public static final String USER_SCORE = "user_score";

    public static final String USER_LEVEL = "user_level";

    public static final String USER_MANIFESTO = "user_manifesto";

    public static final String USER_CITY = "user_city";

    public static final String USER_CITY_NAME = "user_city_name";

    public static final String USER_COVER = "user_cover";

}

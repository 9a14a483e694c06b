package com.ixtanix.core.util;

import android.content.Context;

/**
 * App-wide helpers; com.ixtanix.util.Common is the same class under its other name.
 */
public class Common {

    /** The manifest's versionName, or "" when it can't be read. */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.w(e);
            return "";
        }
    }
}

package com.ixtanix.together.util;

import android.content.Context;

import com.ixtanix.core.util.Device;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return Device.dip2px(context, dp);
    }
}

package com.ixtanix.together;

import android.app.Application;
import android.view.View;

import com.ixtanix.api.DamaiWebAPI;

/**
 * The application: the app-wide Context (app), the stored settings (helper) and the flags the
 * screens share.
 */
public class App extends Application {

    public static App app;

    /** Set by the sign-in screen; the home screen reads and clears it. */
    public static boolean isFirstLogin;
    /** True while the home screen is alive. */
    public static boolean isRunning;
    /** True while the coupon card opened by a shake is showing. */
    public static boolean isLaunchVipCard;
    /** What the last share was of ("recipe" or "other") and the screen it was made from. */
    public static String shareType;
    public static View shareView;

    public AppHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppHelper.getInstance().setApplication(this);
        helper = AppHelper.getInstance();
        DamaiWebAPI.setConfig(this);
    }
}

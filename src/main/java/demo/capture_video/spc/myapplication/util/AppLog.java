/*
 * Writes error messages to the Android log under the "demo" tag.
 */
package demo.capture_video.spc.myapplication.util;

import android.util.Log;

public class AppLog {

    public static void e (String err){
        Log.e("demo",err);
    }
}

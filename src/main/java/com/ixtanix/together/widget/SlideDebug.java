/*
 * Holds the log tag and a flag, read once when the class loads, that is true when verbose logging
 * is enabled for that tag.
 */
package com.ixtanix.together.widget;

import android.util.Log;

public class SlideDebug {
	public static final String TAG = "slide";
	public static final boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
}

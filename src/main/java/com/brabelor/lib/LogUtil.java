package com.brabelor.lib;

import android.util.Log;

/**
 * The SDK's log, under one tag; debug when the device's log level for the tag allows it.
 */
public class LogUtil {
    private static final String TAG = "Brabelor";

    public static boolean isDebug() {
        // Android logs nothing below INFO for a tag unless the device's log property for that tag
        // is set.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String message) {
        // Writes whether or not isDebug() is true.
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}

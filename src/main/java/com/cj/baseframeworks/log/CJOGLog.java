/*
 * Forwards info, debug and error messages to Android's Log only while the shared _DEBUG_MODE flag
 * is true. Each level has one variant that takes a caller's tag and one that uses the fixed "CJOG"
 * tag.
 */
package com.cj.baseframeworks.log;

import android.util.Log;

public class CJOGLog {
    private static final String TAG = "CJOG";
    /**
     * Starts false, so every logging call does nothing until some code sets it to true.
     */
    public static boolean _DEBUG_MODE = false;

    public static void i(String tag, String msg) {
        if (_DEBUG_MODE) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (_DEBUG_MODE) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (_DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (_DEBUG_MODE) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (_DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg) {
        if (_DEBUG_MODE) {
            Log.e(TAG, msg);
        }
    }
}

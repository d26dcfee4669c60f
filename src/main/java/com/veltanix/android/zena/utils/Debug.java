package com.veltanix.android.zena.utils;

import android.util.Log;

/**
 * Log helpers. String.valueOf turns a null message into "null", so logging a null exception
 * message never throws.
 */
public class Debug {

    private static final String TAG = "Zena";

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}

package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * Log lines that are always written, whatever LogU.isOpenLog says.
 */
public class LogCatU {
    private static final String TAG = "LogCatU";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

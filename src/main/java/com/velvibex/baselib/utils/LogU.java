package com.velvibex.baselib.utils;

import android.util.Log;

/**
 * SDK log. Debug lines are written only after the game has called openLogcat (isOpenLog), errors
 * always.
 */
public class LogU {
    public static boolean isOpenLog = false;
    private static String tag = "LogU";

    public static void init(String logTag) {
        tag = logTag;
    }

    public static void d(String msg) {
        if (isOpenLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String format, Object... args) {
        if (isOpenLog) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}

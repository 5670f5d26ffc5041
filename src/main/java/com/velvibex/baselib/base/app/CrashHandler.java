/*
 * Logs any uncaught exception with the thread's name, then passes it on. The singleton remembers
 * the default handler that was set when it was first created, and passes each exception on to that
 * handler.
 */
package com.velvibex.baselib.base.app;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
        // This captures whatever handler is the default at the first getInstance call, which may
        // be null.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), throwable);
        // Nothing is passed on when there was no handler, or when the remembered handler is this
        // one, which would call itself forever.
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}

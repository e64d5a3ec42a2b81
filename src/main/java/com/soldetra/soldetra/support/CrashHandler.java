package com.soldetra.soldetra.support;

import android.content.Context;
import android.util.Log;

import com.soldetra.soldetra.server.LogUploader;
import com.soldetra.soldetra.ui.MyApplication;

/**
 * Writes an uncaught exception into the app's error log (uploaded by ServerPingTask), then hands
 * it on to the handler that was installed before, so the process still ends as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler() {
    }

    public CrashHandler(Context context) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), throwable);
        LogUploader.logError(MyApplication.getAppContext(), "CrashHandler", thread.getName(),
                Log.getStackTraceString(throwable));
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

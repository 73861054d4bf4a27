// Stand-in for the missing crash-report part (com.crashreport.core.CrashReporter): logs the exception; there is no crash server.
package com.crashreport.core;

import android.util.Log;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "non-fatal exception", t);
    }
}

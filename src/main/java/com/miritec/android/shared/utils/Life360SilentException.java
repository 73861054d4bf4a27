/*
 * Throwable that wraps a cause with a message, and report(), which logs any throwable and passes
 * it to the crash reporter without rethrowing.
 */
package com.miritec.android.shared.utils;

public class Life360SilentException extends Throwable {

    public Life360SilentException (String message, Throwable throwable) {
        super(message, throwable);
    }

    public static void report (Throwable t) {

        Logger.debug("Life360BaseApplication", "Exception", t);

        com.crashreport.core.CrashReporter.logException(t);
    }
}

/*
 * Uncaught-exception handler that writes a truncated stack trace through FileLoggerApi under a tag
 * built from the given thread tag. It then hands the same exception to the handler it wraps, if
 * there is one.
 */
package com.miritec.android.shared;

import android.content.Context;

import com.miritec.android.shared.utils.FileLoggerApi;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final String threadTag;

    public LoggingExceptionHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler,
                                   String threadTag) {
        this.context = context;
        this.defaultHandler = defaultHandler;
        // The tag is prefixed, so a "main" argument is logged as
        // "Life360UncaughtExceptionHandler:main".
        this.threadTag = "Life360UncaughtExceptionHandler:" + threadTag;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String s = stringWriter.toString();
        // truncate long stack traces to 1000 characters
        if (s.length() > 1000) {
            // A 1500-character trace keeps its first 997 characters plus "...", which is exactly
            // 1000 characters.
            s = s.substring(0, 997) + "...";
        }
        FileLoggerApi.logMessage(context, threadTag, s);

        // With no wrapped handler the exception is only logged, and nothing else is done with it
        // here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

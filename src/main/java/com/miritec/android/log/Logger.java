/*
 * Static logging entry points over a shared Logger instance, which starts as a default anonymous
 * subclass with a null context. logError and logDebug choose the ERROR and DEBUG levels.
 */
package com.miritec.android.log;

import android.annotation.SuppressLint;
import android.content.Context;

public abstract class Logger {
	
	@SuppressLint("StaticFieldLeak")
	private static final Logger DEFAULT = new Logger(null) {};

	@SuppressLint("StaticFieldLeak")
	private static Logger current = DEFAULT;

	final Context context;

	Logger(Context context) {
		this.context  = context;
	}

	public static void logError(String tag, Throwable t) {
		LogLevel level = LogLevel.ERROR;
	}

	public static void logDebug(String tag, String message) {
		LogLevel level = LogLevel.DEBUG;
	}

	public static void log(LogLevel level, String tag, String message) {
	}
}

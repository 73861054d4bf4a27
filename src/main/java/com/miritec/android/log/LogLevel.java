/*
 * Fixed set of six log levels. Each level is one shared instance with a label and a rank from 0
 * for OFF to 5 for ALL, and the private constructor allows no others.
 */
package com.miritec.android.log;

public final class LogLevel {
	public static final LogLevel OFF = new LogLevel("OFF", 0);
	public static final LogLevel ERROR = new LogLevel("ERROR", 1);
	public static final LogLevel WARN = new LogLevel("WARN", 2);
	public static final LogLevel INFO = new LogLevel("INFO", 3);
	public static final LogLevel DEBUG = new LogLevel("DEBUG", 4);
	public static final LogLevel ALL = new LogLevel("ALL", 5);

	private final String label;
	private final int level;

	private LogLevel(String label, int level) {
		this.label = label;
		this.level = level;
	}

}

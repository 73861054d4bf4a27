/*
 * Reads the current system time in milliseconds and converts it to seconds or minutes by integer
 * division.
 */
package com.miritec.utils360;

/**
 * Clock wrapper around the system time.
 */
public class Clock {

	private static long SECONDS_IN_MILLIS = 1000L;
	private static long MINUTES_IN_MILLIS = 60000L;

	public static enum TimeUnit {

		UNIT_MILLISECONDS,
		UNIT_SECONDS,
		UNIT_MINUTES
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public long getTime(TimeUnit toTimeUnit) {
		long factor = 1L;

		switch (toTimeUnit) {
			case UNIT_MILLISECONDS:
				factor = 1L;
				break;
			case UNIT_SECONDS:
				factor = SECONDS_IN_MILLIS;
				break;
			case UNIT_MINUTES:
				factor = MINUTES_IN_MILLIS;
				break;
			default:
				break;
		}

		// Integer division truncates, so 90,000 ms read in minutes gives 1; an unmatched unit
		// keeps the factor of 1.
		return currentTimeMillis() / factor;
	}

	public long getTimeMillis() {
		return getTime(TimeUnit.UNIT_MILLISECONDS);
	}

}

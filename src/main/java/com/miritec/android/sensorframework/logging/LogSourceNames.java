/*
 * Picks the source tag for a log line. The two location types map to fixed names, and anything
 * else uses its simple class name.
 */
package com.miritec.android.sensorframework.logging;

import com.miritec.android.sensorframework.location.LocationSensor;
import com.miritec.android.sensorframework.location.LocationSensorSettings;

public class LogSourceNames
{
	public static String nameOf(Object source)
	{
		// The checks run in order. A null source passes neither instanceof test, reaches
		// getClass() and throws NullPointerException.
		return (source instanceof LocationSensorSettings) ? "LocationStreamSensorComponent" : 
			(source instanceof LocationSensor) ? "LocationStreamSensorComponentFactory" : 
				source.getClass().getSimpleName();
	}
}

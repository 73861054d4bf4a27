/*
 * Sets the logging contract for the sensor framework. There is one overload per sender kind, and
 * each takes varargs whose position and meaning depend on the event.
 */
package com.miritec.android.sensorframework.logging;

import com.miritec.android.sensorframework.SensorController;
import com.miritec.android.sensorframework.SensorComponentManager;
import com.miritec.android.sensorframework.SensorSettings;

public interface SensorEventLogger
{
	void log(LogEvent event, SensorSettings settings, Object...args);
	void log(LogEvent event, SensorController controller, Object...args);
	void log(LogEvent event, SensorComponentManager componentManager, Object...args);
}

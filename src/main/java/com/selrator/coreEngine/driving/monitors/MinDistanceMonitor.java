/*
 * Asks the engine to stop the trip whenever a filtered location reports a distance of 25 or more.
 * It keeps no state, so each such location triggers another stopTrip call.
 */
package com.selrator.coreEngine.driving.monitors;

import android.content.Context;

import com.selrator.coreEngine.location.LocationPoint;
import com.selrator.coreEngine.driving.EngineController;
import com.selrator.coreEngine.support.CoreLogger;

public class MinDistanceMonitor extends LocationDrivingMonitor
{

	public MinDistanceMonitor(Context context, EngineController engine)
	{
		super(context, engine);
	}

	@Override
	public void onLocationUpdate(LocationPoint locationPoint)
	{
		float distance = locationPoint.getDistance();
		if (distance >= 25.0F) {
			CoreLogger.logEntry(true, "MGDG_MNTR", "onGpsUpdate", "Distance : " + distance);
			this.engine.stopTrip(0, 4, 0);
		}
	}
}

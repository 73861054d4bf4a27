package com.selrator.coreEngine.driving.monitors;

import android.content.Context;

import com.selrator.coreEngine.driving.EngineController;

/**
 * Implementations of this abstract class are to monitor a specific aspect
 * and invoke the engine if required
 */
public abstract class DrivingMonitor {
	/**
	 * context may be null; the subclasses check it before registering receivers or alarms.
	 */
	protected final Context context;
	protected final EngineController engine;

	public DrivingMonitor(Context context, EngineController engine) {
		this.context = context;
		this.engine = engine;
	}

	/**
	 * Starts the monitor
	 */
	public abstract void start();

	/**
	 * Stops the monitor. After this call, to start again
	 * start() has to be explicitly called
	 */
	public abstract void stop();
}

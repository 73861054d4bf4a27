/*
 * Behaves exactly like HeartbeatStrategy, except that it reports using the native location
 * manager.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

/**
 * Heartbeat strategy that uses the native location manager.
 */
public class HeartBeatNativeLocationManagerStrategy extends HeartbeatStrategy {

	public HeartBeatNativeLocationManagerStrategy(Context context) {
		super(context);
	}

	@Override
	public boolean usesNativeLocationManager() {
		return true;
	}

	@Override
	public String toString() {
		return "HeartBeatNativeLocationManagerStrategy";
	}
}

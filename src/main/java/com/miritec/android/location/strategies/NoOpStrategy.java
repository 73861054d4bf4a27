/*
 * Defines a strategy at the lowest priority with no wake lock. It never continues running, never
 * sends, uses no-power accuracy and has a null key.
 */
package com.miritec.android.location.strategies;

import android.content.Context;

public class NoOpStrategy extends BaseStrategy {

	public NoOpStrategy(Context context) {
		super(context, "NoOpStrategy", true);
	}

	@Override
	public Priority getPriority() {
		return Priority.MIN;
	}

	@Override
	public boolean shouldContinueRunning() {
		return false;
	}

	@Override
	public String getKey() {
		// Callers that read the key must handle null here.
		return null;
	}

	@Override
	public boolean shouldSend() {
		return false; // do not send
	}

	@Override
	public Accuracy getAccuracy() {
		return Accuracy.NO_POWER;
	}

	@Override
	public boolean supportsJobScheduler() {
		return false;
	}

	@Override
	public String toString() {
		return "NoOpStrategy";
	}

	@Override
	public boolean isPeriodic() {
		return false;
	}
}

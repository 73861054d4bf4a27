/*
 * Detects physical impacts from accelerometer events: each reading's magnitude is expressed in
 * multiples of standard gravity, readings above 2.7 count as spikes under timing rules, and the
 * listener fires when the count reaches two.
 */
package com.miritec.android.debug;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ImpactDetector implements SensorEventListener
{
	public static interface ImpactListener
	{
		void onImpact();
	}

	private ImpactListener listener;

	private int spikeCount;
	private long lastSpikeMillis;

	public ImpactDetector(ImpactListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// count spikes above 2.7G; two spikes at least 500ms apart and within 3s of each other imply an impact
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		final float DELTA = 9.80665f;

		x = x / DELTA;
		y = y / DELTA;
		z = z / DELTA;

		double f = x * x + y * y + z * z;

		f = Math.sqrt(f);

		if(f > 2.7)
		{
			long now = System.currentTimeMillis();

			// A spike within 500 ms of the previous one is dropped without moving lastSpikeMillis.
			if((lastSpikeMillis + 500) > now)
				return;

			if((lastSpikeMillis + 3000) < now)
				spikeCount = 0;

			lastSpikeMillis = now;

			spikeCount++;
		}

		if(spikeCount >= 2)
		{
			// Resetting to -2 means the next callback needs four spikes, unless a gap over 3 s
			// first resets the count to 0.
			spikeCount = -2;
			listener.onImpact();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}

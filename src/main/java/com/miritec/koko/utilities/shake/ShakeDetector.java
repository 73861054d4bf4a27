/*
 * Turns accelerometer readings into shake callbacks. A reading counts as a shake when its total
 * acceleration exceeds 2.7 g and it comes at least 500 ms after the last counted shake. If more
 * than 3 s have passed since then, the count restarts. The listener fires when the count reaches
 * 2.
 */
package com.miritec.koko.utilities.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    /**
     * Threshold in units of g; for example, (20, 15, 10) m/s² gives sqrt(2.04² + 1.53² + 1.02²) ≈
     * 2.75, which counts.
     */
    private static final double SHAKE_THRESH = 2.7;

    private static final long CONSECUTIVE_SHAKE_WINDOW = 3000; // ms
    private static final long CONSECUTIVE_ANY_SHAKE_WINDOW = 500; // ms

    private ShakeListener listener;
    private long lastShakeTime;
    private int shakeCount;

    public interface ShakeListener {
        void onShake();
    }

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float gX = x / SensorManager.GRAVITY_EARTH;
        float gY = y / SensorManager.GRAVITY_EARTH;
        float gZ = z / SensorManager.GRAVITY_EARTH;

        // gForce will be close to 1 when there is no movement.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        if (gForce > SHAKE_THRESH) {
            long now = System.currentTimeMillis();

            // lastShakeTime starts at 0, so the first strong reading passes this check, the 3 s
            // check resets the count to 0, and the count becomes 1.
            if (lastShakeTime + CONSECUTIVE_ANY_SHAKE_WINDOW > now) {
                // ignore shake events too close to each other (500ms)
                return;
            }

            // reset the shake count after 3 seconds of no shakes
            if (lastShakeTime + CONSECUTIVE_SHAKE_WINDOW < now) {
                shakeCount = 0;
            }

            lastShakeTime = now;
            shakeCount++;
        }

        if (shakeCount >= 2) {
            // Dropping to -2 instead of 0 means four more counted shakes (-1, 0, 1, 2) are needed
            // to fire again, unless a gap of more than 3 s resets the count to 0 first.
            shakeCount = -2;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

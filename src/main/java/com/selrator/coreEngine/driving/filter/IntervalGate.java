package com.selrator.coreEngine.driving.filter;

import com.selrator.kernel.core.model.SensorSample;

public class IntervalGate {

    public IntervalGate(double minIntervalInMilliseconds) {
        minInterval = minIntervalInMilliseconds;
    }

    // Returns true while the sample falls within the minimum interval of the last accepted one.
    public boolean accept(SensorSample motionSensor) {
        long currentTime = motionSensor.getSensorTime();
        // Only a false result moves lastTime, so rejected samples are always measured from the
        // last passed sample, not the previous one.
        if ((currentTime - lastTime) >= minInterval) {
            lastTime = currentTime;
            return false;
        } else {
            return true;
        }
    }

    private long lastTime = 0;
    private double minInterval;
}

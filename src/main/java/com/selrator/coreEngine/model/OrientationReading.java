/*
 * Plain holder for pitch, roll, yaw, tilt, speed and heading as floats, with getters and setters
 * and no range checks. CollisionDataManager reads tilt as the event confidence and the other five
 * values, in that order, into the event output array.
 */
package com.selrator.coreEngine.model;

public class OrientationReading {

    private float pitch;
    private float roll;
    private float yaw;

    private float tilt;
    private float speed;
    private float heading;

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }
}

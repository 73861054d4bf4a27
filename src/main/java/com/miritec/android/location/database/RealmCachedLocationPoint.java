package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.aq;
import io.realm.internal.RealmObjectProxy;

/**
 * Public getters and setters route through the one-letter accessors so that a Realm proxy subclass
 * can redirect reads and writes to the database. The fields themselves serve only unmanaged
 * instances.
 */
public class RealmCachedLocationPoint extends RealmObject implements LocationPointFields, aq {
    private long time;
    private double latitude;
    private double longitude;
    private float accuracy;
    private long elapsed;
    private String provider;
    private float speed;
    private double altitude;
    private float bearing;

    public RealmCachedLocationPoint() {
        // The object context is injected only when this instance is a proxy subclass; a plain new
        // instance stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long getTime() {
        return j();
    }

    @Override
    public void setTime(long time) {
        c(time);
    }

    @Override
    public double getLatitude() {
        return k();
    }

    @Override
    public void setLatitude(double latitude) {
        d(latitude);
    }

    @Override
    public double getLongitude() {
        return l();
    }

    @Override
    public void setLongitude(double longitude) {
        e(longitude);
    }

    @Override
    public float getAccuracy() {
        return m();
    }

    /**
     * The argument type selects the overload and so the field. d(float) writes accuracy, d(double)
     * writes latitude and d(long) writes elapsed, and e and f split the same way. An int argument
     * resolves to d(long).
     */
    @Override
    public void setAccuracy(float accuracy) {
        d(accuracy);
    }

    @Override
    public long getElapsed() {
        return n();
    }

    @Override
    public void setElapsed(long elapsed) {
        d(elapsed);
    }

    @Override
    public String getProvider() {
        return o();
    }

    @Override
    public void setProvider(String provider) {
        b(provider);
    }

    @Override
    public float getSpeed() {
        return p();
    }

    @Override
    public void setSpeed(float speed) {
        e(speed);
    }

    @Override
    public double getAltitude() {
        return q();
    }

    @Override
    public void setAltitude(double altitude) {
        f(altitude);
    }

    @Override
    public float getBearing() {
        return r();
    }

    @Override
    public void setBearing(float bearing) {
        f(bearing);
    }

    /**
     * This text omits provider, speed, altitude and bearing.
     */
    @Override
    public String toString() {
        return "time " + j() + " lat " + k() + " lng " + l() + " accuracy " + m() + " elapsed " + n();
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public void b(String provider) {
        this.provider = provider;
    }

    @Override
    public void c(long time) {
        this.time = time;
    }

    @Override
    public void d(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void d(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void d(long elapsed) {
        this.elapsed = elapsed;
    }

    @Override
    public void e(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void e(float speed) {
        this.speed = speed;
    }

    @Override
    public void f(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public void f(float bearing) {
        this.bearing = bearing;
    }

    @Override
    public long j() {
        return this.time;
    }

    @Override
    public double k() {
        return this.latitude;
    }

    @Override
    public double l() {
        return this.longitude;
    }

    @Override
    public float m() {
        return this.accuracy;
    }

    @Override
    public long n() {
        return this.elapsed;
    }

    @Override
    public String o() {
        return this.provider;
    }

    @Override
    public float p() {
        return this.speed;
    }

    @Override
    public double q() {
        return this.altitude;
    }

    @Override
    public float r() {
        return this.bearing;
    }
}

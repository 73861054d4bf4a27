package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.am;
import io.realm.internal.RealmObjectProxy;

/**
 * Public getters and setters go through the one-letter accessors, not the fields. On a managed
 * object the Realm proxy subclass overrides those accessors to read and write the database, so the
 * fields hold values only for unmanaged instances.
 */
public class RealmLocationPoint extends RealmObject implements LocationPointFields, am {
    private long time;
    private double latitude;
    private double longitude;
    private float accuracy;
    private long elapsed;
    private String provider;
    private float speed;
    private double altitude;
    private float bearing;

    public RealmLocationPoint() {
        // Only a proxy subclass gets its object context injected; a plain new instance stays
        // unmanaged.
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
     * d, e and f are overloaded only by parameter type, so the argument type picks the field:
     * d(float) sets accuracy, d(double) sets latitude and d(long) sets elapsed. An int argument
     * resolves to d(long) and writes elapsed.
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
     * Provider, speed, altitude and bearing are left out of this text.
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

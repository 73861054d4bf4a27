/*
 * Holds one location sample as a Realm object with time, elapsed, coordinates, accuracy, speed,
 * altitude, bearing and provider. The code is identical to the cached and plain point classes.
 * Since Realm maps each RealmObject subclass to its own table, records of this class are kept
 * apart from the others. All LocationPointFields getters and setters forward to the realmGet$ and
 * realmSet$ accessors.
 */
package com.miritec.android.location.database;

import io.realm.RealmObject;
import io.realm.RealmPendingLocationPointRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmPendingLocationPoint extends RealmObject implements LocationPointFields, RealmPendingLocationPointRealmProxyInterface {
    /**
     * The fields are used directly only for an unmanaged instance; a managed proxy reads and
     * writes through its overridden accessors.
     */
    private long time;
    private double latitude;
    private double longitude;
    private float accuracy;
    private long elapsed;
    private String provider;
    private float speed;
    private double altitude;
    private float bearing;

    public RealmPendingLocationPoint() {
        // Only a generated Realm proxy enters this branch, which injects its object context; an
        // object built with new does not.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Routing through realmGet$ and realmSet$ means a proxy override handles persisted values,
     * while a plain object uses the fields below.
     */
    @Override
    public long getTime() {
        return realmGet$time();
    }

    @Override
    public void setTime(long time) {
        realmSet$time(time);
    }

    @Override
    public double getLatitude() {
        return realmGet$latitude();
    }

    @Override
    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    @Override
    public double getLongitude() {
        return realmGet$longitude();
    }

    @Override
    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    @Override
    public float getAccuracy() {
        return realmGet$accuracy();
    }

    @Override
    public void setAccuracy(float accuracy) {
        realmSet$accuracy(accuracy);
    }

    @Override
    public long getElapsed() {
        return realmGet$elapsed();
    }

    @Override
    public void setElapsed(long elapsed) {
        realmSet$elapsed(elapsed);
    }

    @Override
    public String getProvider() {
        return realmGet$provider();
    }

    @Override
    public void setProvider(String provider) {
        realmSet$provider(provider);
    }

    @Override
    public float getSpeed() {
        return realmGet$speed();
    }

    @Override
    public void setSpeed(float speed) {
        realmSet$speed(speed);
    }

    @Override
    public double getAltitude() {
        return realmGet$altitude();
    }

    @Override
    public void setAltitude(double altitude) {
        realmSet$altitude(altitude);
    }

    @Override
    public float getBearing() {
        return realmGet$bearing();
    }

    @Override
    public void setBearing(float bearing) {
        realmSet$bearing(bearing);
    }

    @Override
    public String toString() {
        // Only time, coordinates, accuracy and elapsed are printed; provider, speed, altitude and
        // bearing are omitted.
        return "time " + realmGet$time() + " lat " + realmGet$latitude() + " lng " + realmGet$longitude() + " accuracy " + realmGet$accuracy() + " elapsed " + realmGet$elapsed();
    }

    // Field accessors required by the Realm proxy interface
    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }

    @Override
    public void realmSet$time(long time) {
        this.time = time;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$accuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$elapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$speed(float speed) {
        this.speed = speed;
    }

    @Override
    public void realmSet$altitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public void realmSet$bearing(float bearing) {
        this.bearing = bearing;
    }

    /**
     * Each getter here returns its field with no transformation or default.
     */
    @Override
    public long realmGet$time() {
        return this.time;
    }

    @Override
    public double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public float realmGet$accuracy() {
        return this.accuracy;
    }

    @Override
    public long realmGet$elapsed() {
        return this.elapsed;
    }

    @Override
    public String realmGet$provider() {
        return this.provider;
    }

    @Override
    public float realmGet$speed() {
        return this.speed;
    }

    @Override
    public double realmGet$altitude() {
        return this.altitude;
    }

    @Override
    public float realmGet$bearing() {
        return this.bearing;
    }
}

/*
 * Declares getter and setter pairs for a location point's time, elapsed, coordinates, accuracy,
 * speed, altitude, bearing and provider. The cached, plain and pending Realm point classes
 * implement it, so code can treat them alike.
 */
package com.miritec.android.location.database;

public interface LocationPointFields {
    float getAccuracy();

    double getAltitude();

    float getBearing();

    long getElapsed();

    double getLatitude();

    double getLongitude();

    String getProvider();

    float getSpeed();

    long getTime();

    void setAccuracy(float accuracy);

    void setAltitude(double altitude);

    void setBearing(float bearing);

    void setElapsed(long elapsed);

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setProvider(String provider);

    void setSpeed(float speed);

    void setTime(long time);
}

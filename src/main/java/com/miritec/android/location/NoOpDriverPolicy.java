/*
 * A LocatePolicy that does nothing: lifecycle and event callbacks are empty, every check and
 * onLocation return true, and the minimum interval, maximum interval and timeout are all 0.
 */
package com.miritec.android.location;

import android.content.Context;
import android.location.Location;

import com.miritec.android.location.LocationStore2.DatabaseHolder;

public class NoOpDriverPolicy implements LocatePolicy {

    @Override
    public void onStart(Context context) {}

    @Override
    public void onEvent(Context context, String event) {}

    @Override
    public boolean onLocation(Context context, Location loc, boolean realTime) {
        // Accepts every location without sending or storing anything.
        return true;
    }

    @Override
    public boolean onCheck(Context context, DatabaseHolder dbHolder) {
        return true;
    }

    @Override
    public long getMinInterval(Context context) {
        // Zero for all three intervals, whatever the context.
        return 0;
    }

    @Override
    public boolean onSessionCheck(Context context, DatabaseHolder dbHolder) {
        return true;
    }

    @Override
    public long getMaxInterval(Context context) {
        return 0;
    }

    @Override
    public long getTimeout(Context context) {
        return 0;
    }

    @Override
    public void onStop(Context context) {}
}

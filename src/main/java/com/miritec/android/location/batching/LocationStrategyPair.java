/*
 * Holds a location fix and a strategy object together in public, mutable fields.
 */
package com.miritec.android.location.batching;

import android.location.Location;

import com.miritec.android.location.strategies.BaseStrategy;

public class LocationStrategyPair {

    public Location location;
    public BaseStrategy strategy;

    public LocationStrategyPair(Location location, BaseStrategy strategy) {
        this.location = location;
        this.strategy = strategy;
    }

    @Override
    public String toString() {
        // Throws if either field is null, as both are dereferenced.
        return "location : " + location.toString() + " strategy : " + strategy.toString();
    }

}

/*
 * Holds a place name, a map location, an unknown flag and a list position, and is the payload
 * ProfileCell emits when its add-place-name button is tapped. The location is set once by a
 * constructor, while the name, flag and position can be changed afterwards.
 */
package com.miritec.kokocore.profile_cell;

import com.google.android.gms.maps.model.LatLng;

public class PlaceViewModel {
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Final, so a place keeps the coordinates it was built with.
     */
    private final LatLng location;

    private String name;
    private boolean unknown;
    private int position;

    public PlaceViewModel(String name, LatLng location) {
        this.name = name;
        this.location = location;
        this.unknown = false;
        this.position = -1;
    }

    /**
     * Leaves the name null and the position at the int default of 0, unlike the -1 the
     * two-argument constructor sets.
     */
    public PlaceViewModel(LatLng location) {
        this.location = location;
        this.unknown = false;
    }

    public void setUnknown(boolean unknown) {
        this.unknown = unknown;
    }

    public boolean isUnknown() {
        return unknown;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "PlaceViewModel(name=" + getName() + ", location=" + getLocation() +
                ", isUnknown=" + isUnknown() + ", position=" + getPosition() + ")";
    }

}

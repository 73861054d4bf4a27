/*
 * Defines place categories, each with a fixed integer id from 1 to 8. fromId scans every constant
 * and returns null when no id matches.
 */
package com.miritec.model_store.base.localstore;

public enum PlaceType {
    OTHER(1),
    HOME(2),
    WORK(3),
    SCHOOL(4),
    SHOP(5),
    PARK(6),
    PLAY(7),
    FOOD(8);

    public final int id;

    PlaceType(int id) {
        this.id = id;
    }

    public static PlaceType fromId(int id) {
        for (PlaceType placeType : values()) {
            if (placeType.id == id) {
                return placeType;
            }
        }
        return null;
    }
}

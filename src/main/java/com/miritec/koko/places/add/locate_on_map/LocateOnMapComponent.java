/*
 * Injection entry point that the builder calls on itself to receive its fields.
 */
package com.miritec.koko.places.add.locate_on_map;

public interface LocateOnMapComponent {
    void inject(LocateOnMapBuilder builder);
}

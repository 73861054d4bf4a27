package com.miritec.koko.pillar_child.profile_detail.trip_detail;

/**
 * Injects a TripDetailBuilder with its dependencies.
 */
public interface TripDetailComponent {
    /**
     * Called at the end of the TripDetailBuilder constructor, after its final fields are assigned.
     */
    void inject(TripDetailBuilder tripDetailBuilder);
}

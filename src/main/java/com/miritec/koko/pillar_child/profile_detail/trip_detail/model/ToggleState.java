/*
 * Mutable pair of an on/off flag and a count, both public fields set without checks.
 */
package com.miritec.koko.pillar_child.profile_detail.trip_detail.model;

public class ToggleState {
    public boolean enabled;

    public int count;


    public ToggleState(boolean enabled, int count) {
        this.enabled = enabled;
        this.count = count;
    }
}

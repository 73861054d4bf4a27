package com.miritec.model_store.base.localstore;

/**
 * Model for {@link CircleMemberPlaceSettingsRealm PlaceSetting} local persistent storage
 */

public class PlaceSetting {
    /**
     * Place ID
     */
    private String placeId;
    /**
     * Custom Alert setting set by user for this place
     */
    private boolean alertToggle;

    // Getters

    public String getPlaceId() {
        // placeId has no setter. Only alertToggle can change after construction.
        return placeId;
    }

    public boolean isAlertToggle() {
        return alertToggle;
    }

    public void setAlertToggle(boolean alertToggle) {
        this.alertToggle = alertToggle;
    }

    //Constructor

    public PlaceSetting(String placeId, boolean alertToggle) {
        this.placeId = placeId;
        this.alertToggle = alertToggle;
    }

    /**
     * Copies the place id and the toggle from the Realm settings row.
     */
    public PlaceSetting(CircleMemberPlaceSettingsRealm placeAlertSettingsRealm) {
        this.placeId = placeAlertSettingsRealm.getPlaceId();
        this.alertToggle = placeAlertSettingsRealm.isAlertToggle();
    }
}

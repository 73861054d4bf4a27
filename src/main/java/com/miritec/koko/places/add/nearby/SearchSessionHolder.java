package com.miritec.koko.places.add.nearby;

import com.miritec.placesearch.PlaceSearch;

/**
 * Used to store a session token to be passed for places search request
 */
public class SearchSessionHolder {

    /**
     * Shared by everything given the same holder. Access is synchronized, so any thread sees the
     * latest token.
     */
    private PlaceSearch.SerializedSessionToken sessionToken;

    public synchronized PlaceSearch.SerializedSessionToken getSessionToken() {
        return sessionToken;
    }

    public synchronized void setSessionToken(PlaceSearch.SerializedSessionToken sessionToken) {
        this.sessionToken = sessionToken;
    }
}

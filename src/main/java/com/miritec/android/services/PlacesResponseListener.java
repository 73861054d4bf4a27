package com.miritec.android.services;

import com.android.volley.Response;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Places;

/**
 * Puts the fetched places into their stored circle, tells the app and the waiting receivers, and
 * finishes the start.
 */
class PlacesResponseListener implements Response.Listener<Places> {

    private final UpdateService service;
    private final String circleId;

    PlacesResponseListener(UpdateService service, String circleId) {
        this.service = service;
        this.circleId = circleId;
    }

    @Override
    public void onResponse(Places places) {
        Circle circle = service.circleManager.getCircle(circleId);
        if (circle != null && places != null) {
            circle.setPlaces(places);
            service.circleManager.saveCircle(circle);
            service.broadcastPlacesUpdated(circle);
        }
        service.notifyReceivers(service.placesReceivers, true);
        service.taskDone();
    }
}

package com.miritec.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed places fetch: the waiting receivers hear of it and the start is finished.
 */
class PlacesErrorListener implements Response.ErrorListener {

    private final UpdateService service;

    PlacesErrorListener(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.notifyReceivers(service.placesReceivers, false);
        service.taskDone();
    }
}

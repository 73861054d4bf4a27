package com.miritec.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed fetch of all circles: the waiting receivers hear of it, the fetch is retried later,
 * and the start is finished.
 */
class CirclesErrorListener implements Response.ErrorListener {

    private final UpdateService service;

    CirclesErrorListener(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.notifyReceivers(service.allCirclesReceivers, false);
        service.scheduleRetry(UpdateService.buildGetAllCirclesIntent(service), service.nextRetryDelay(), false);
        service.taskDone();
    }
}

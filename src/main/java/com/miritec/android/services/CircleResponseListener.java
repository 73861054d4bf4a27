package com.miritec.android.services;

import com.android.volley.Response;
import com.miritec.android.models.gson.Circle;

/**
 * Runs a fetched circle through {@link UpdateService}'s update, tells the receivers waiting for
 * the active circle when it is that one, and finishes the start.
 */
class CircleResponseListener implements Response.Listener<Circle> {

    private final UpdateService service;
    private final String circleId;

    CircleResponseListener(UpdateService service, String circleId) {
        this.service = service;
        this.circleId = circleId;
    }

    @Override
    public void onResponse(Circle circle) {
        service.handleCircleUpdate(circle);
        if (service.isActiveCircle(circleId)) {
            service.notifyReceivers(service.activeCircleReceivers, true);
        }
        service.taskDone();
    }
}

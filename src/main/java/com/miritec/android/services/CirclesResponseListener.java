package com.miritec.android.services;

import com.android.volley.Response;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.Circles;

/**
 * Stores the circles that {@link UpdateService} fetched, tells the app and the waiting receivers,
 * and finishes that start.
 */
class CirclesResponseListener implements Response.Listener<Circles> {

    private final UpdateService service;

    CirclesResponseListener(UpdateService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Circles circles) {
        if (circles != null) {
            for (Circle circle : circles) {
                service.circleManager.saveCircle(circle);
            }
        }
        service.broadcastCirclesUpdated(service.circleManager.getCircles());
        service.notifyReceivers(service.allCirclesReceivers, true);
        service.taskDone();
    }
}

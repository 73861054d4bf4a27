package com.miritec.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed fetch of one circle: the app hears of it; for the active circle its waiting receivers
 * too, and the fetch is retried later. The start is finished.
 */
class CircleErrorListener implements Response.ErrorListener {

    private final UpdateService service;
    private final String circleId;

    CircleErrorListener(UpdateService service, String circleId) {
        this.service = service;
        this.circleId = circleId;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        service.broadcastCircleUpdateFailed(circleId);
        if (service.isActiveCircle(circleId)) {
            service.notifyReceivers(service.activeCircleReceivers, false);
            service.scheduleRetry(UpdateService.buildGetActiveCircleIntent(service), service.nextRetryDelay(), false);
        }
        service.taskDone();
    }
}

package com.miritec.android.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miritec.android.utils.Logger;

/**
 * A failed threads fetch is logged; the next update or history sync fetches again.
 */
class ThreadsErrorListener implements Response.ErrorListener {

    private final MessagingService service;

    ThreadsErrorListener(MessagingService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.warn("MessagingService", "Could not fetch threads: " + error);
    }
}

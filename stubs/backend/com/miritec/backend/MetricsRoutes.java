// Stand-in for the app's REST backend: the platform metrics upload (POST metrics/event, a form with the device's
// fields, the batch's user and circle, and "events", a JSON array of {event, timestamp, arguments}), and the install
// attribution a signed-in user reports (POST paidAcqUser).
package com.miritec.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;

final class MetricsRoutes {

    private MetricsRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.open("POST", "/v3/metrics/event", req -> {
            String events = req.form.get("events");
            if (events == null || req.form.get("deviceUdid") == null) {
                throw new ApiError(400, "events and deviceUdid are required");
            }
            synchronized (state) {
                for (JsonElement element : new JsonParser().parse(events).getAsJsonArray()) {
                    JsonObject event = element.getAsJsonObject();
                    event.addProperty("user", req.form.get("user"));
                    event.addProperty("circle", req.form.get("circle"));
                    state.metricEvents.add(event);
                }
            }
            return Res.ok();
        });
        server.auth("POST", "/v3/paidAcqUser", req -> {
            synchronized (state) {
                state.paidAcquisitions.put(req.user.id, new java.util.LinkedHashMap<>(req.form));
            }
            return Res.noContent();
        });
    }
}

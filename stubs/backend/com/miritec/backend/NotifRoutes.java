// Stand-in for the app's REST backend: the notification center's cards of each circle (GET notifications/circles/{id})
// and a card marked read (PUT notifications/circles/{id}/{notificationId}, messageStatus). The cards are state the
// tests seed in BackendState.notifications, by circle id.
package com.miritec.backend;

import static com.miritec.backend.BackendState.arr;
import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonObject;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;

import java.util.ArrayList;
import java.util.List;

final class NotifRoutes {

    private NotifRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("GET", "/v3/notifications/circles/{circleId}", req -> {
            String circleId = state.circleFor(req.user, req.path("circleId")).id;
            synchronized (state) {
                return Res.json(obj("notifications", arr(new ArrayList<>(cards(state, circleId)))));
            }
        });
        server.auth("PUT", "/v3/notifications/circles/{circleId}/{notificationId}", req -> {
            String circleId = state.circleFor(req.user, req.path("circleId")).id;
            String status = req.require("messageStatus");
            synchronized (state) {
                for (JsonObject card : cards(state, circleId)) {
                    if (req.path("notificationId").equals(BackendState.string(card, "id"))) {
                        card.addProperty("messageStatus", status);
                        return Res.json(card);
                    }
                }
            }
            throw new ApiError(404, "No such notification");
        });
    }

    private static List<JsonObject> cards(BackendState state, String circleId) {
        return state.notifications.computeIfAbsent(circleId, id -> new ArrayList<>());
    }
}

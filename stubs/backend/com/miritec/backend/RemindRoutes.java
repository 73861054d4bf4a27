// Stand-in for the app's REST backend: a circle's location and time reminders (/v3/circles/{id}/reminders). Each
// server keeps its own reminders; a member of the circle reads, creates, changes and deletes them.
package com.miritec.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class RemindRoutes {

    /** Fields a reminder takes from a create or update body. */
    private static final String[] FIELDS = {
            "title", "startDateTime", "recurrence", "location", "usersToRemind", "timeZone",
            "lastCompletedDateTime", "lastCompletedUserId"
    };

    private static final Map<BackendState, Map<String, JsonObject>> REMINDERS = new WeakHashMap<>();

    private RemindRoutes() {
    }

    /** The reminders of a circle on the given server, in the order they were created. */
    public static List<JsonObject> reminders(BackendStandIn server, String circleId) {
        synchronized (server.state()) {
            List<JsonObject> result = new ArrayList<>();
            for (JsonObject reminder : store(server.state()).values()) {
                if (circleId.equals(BackendState.string(reminder, "circleId"))) {
                    result.add(reminder.deepCopy());
                }
            }
            return result;
        }
    }

    private static Map<String, JsonObject> store(BackendState state) {
        return REMINDERS.computeIfAbsent(state, s -> new LinkedHashMap<>());
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("GET", "/v3/circles/{circleId}/reminders", req -> {
            state.circleFor(req.user, req.path("circleId"));
            JsonArray list = new JsonArray();
            for (JsonObject reminder : store(state).values()) {
                if (req.path("circleId").equals(BackendState.string(reminder, "circleId"))) {
                    list.add(reminder);
                }
            }
            return Res.json(BackendState.obj("reminders", list));
        });
        server.auth("POST", "/v3/circles/{circleId}/reminders", req -> {
            state.circleFor(req.user, req.path("circleId"));
            if (req.json == null) {
                throw new ApiError(400, "A reminder is sent as JSON");
            }
            req.require("title");
            JsonObject reminder = BackendState.obj("id", BackendState.newId(), "circleId", req.path("circleId"),
                    "creatorUserId", req.user.id, "createdDateTime", BackendState.now(), "recurrence", null,
                    "startDateTime", null, "location", null, "usersToRemind", new JsonArray(), "timeZone", null,
                    "lastCompletedDateTime", null, "lastCompletedUserId", null);
            copyFields(req.json, reminder);
            store(state).put(BackendState.string(reminder, "id"), reminder);
            return Res.json(BackendState.obj("reminder", reminder));
        });
        server.auth("GET", "/v3/circles/{circleId}/reminders/{reminderId}",
                req -> Res.json(BackendState.obj("reminder", find(state, req))));
        server.auth("PUT", "/v3/circles/{circleId}/reminders/{reminderId}", req -> {
            JsonObject reminder = find(state, req);
            if (req.json == null) {
                throw new ApiError(400, "A reminder is sent as JSON");
            }
            if (req.json.has("title") && (req.field("title") == null || req.field("title").trim().isEmpty())) {
                throw new ApiError(400, "Missing title");
            }
            copyFields(req.json, reminder);
            return Res.json(BackendState.obj("reminder", reminder));
        });
        server.auth("DELETE", "/v3/circles/{circleId}/reminders/{reminderId}", req -> {
            find(state, req);
            store(state).remove(req.path("reminderId"));
            return Res.noContent();
        });
    }

    private static JsonObject find(BackendState state, BackendStandIn.Req req) {
        state.circleFor(req.user, req.path("circleId"));
        JsonObject reminder = store(state).get(req.path("reminderId"));
        if (reminder == null || !req.path("circleId").equals(BackendState.string(reminder, "circleId"))) {
            throw new ApiError(404, "Reminder not found");
        }
        return reminder;
    }

    private static void copyFields(JsonObject from, JsonObject to) {
        for (String field : FIELDS) {
            if (from.has(field)) {
                JsonElement value = from.get(field);
                to.add(field, value == null ? JsonNull.INSTANCE : value.deepCopy());
            }
        }
    }
}

// Stand-in for the app's REST backend: location uploads (v3 headers, v4 payloads, batches), which move a member and
// raise place and low-battery alerts; location history; location requests to a member; activity uploads.
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Alert;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Location;
import com.miritec.backend.BackendState.Member;
import com.miritec.backend.BackendState.MemberRequest;
import com.miritec.backend.BackendState.Place;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class LocationRoutes {

    private static final int LOW_BATTERY = 20;
    private static final int HISTORY_LIMIT = 1000;

    private LocationRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("PUT", "/v3/locations", req -> {
            uploadLegacy(state, req.user, req.header("Geolocation"), req.header("X-Location-Metadata"));
            return Res.json(placesReply(state, req.user));
        });
        server.auth("POST", "/v3/locations/batch", req -> {
            uploadBatch(state, req.user, new JsonParser().parse(req.require("batch")));
            return Res.noContent();
        });
        server.auth("PUT", "/v4/locations", req -> {
            if (req.header("X-UserContext") == null) {
                throw new ApiError(400, "Missing X-UserContext");
            }
            uploadPayload(state, req.user, new JsonParser().parse(unbase64(req.header("X-UserContext"))).getAsJsonObject());
            return Res.noContent();
        });
        server.auth("PUT", "/v4/locations/batch", req -> {
            uploadBatch(state, req.user, req.json);
            return Res.noContent();
        });
        server.auth("GET", "/v3/users/places", req -> Res.json(placesReply(state, req.user)));
        server.auth("POST", "/v3/activities", req -> {
            req.user.activityUploads.add(req.require("activities"));
            return Res.noContent();
        });
        // Each sharing member's records that ended at or after "since", newest first, and at least the newest one.
        server.auth("GET", "/v3/circles/{circleId}/members/history", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            long since = req.queryLong("since", 0);
            JsonArray locations = new JsonArray();
            for (Member member : circle.members.values()) {
                Account account = state.accounts.get(member.accountId);
                for (int i = account.history.size() - 1; member.shareLocation && i >= 0; i--) {
                    if (i < account.history.size() - 1 && account.history.get(i).endTimestamp < since) {
                        break;
                    }
                    locations.add(state.locationJson(account, account.history.get(i), circle));
                }
            }
            return Res.json(obj("locations", locations));
        });
        // One member's records that started at or before "time", newest first.
        server.auth("GET", "/v3/circles/{circleId}/members/{memberId}/history", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member member = CircleRoutes.member(circle, req.path("memberId"));
            Account account = state.accounts.get(member.accountId);
            long until = req.queryLong("time", BackendState.now());
            JsonArray locations = new JsonArray();
            for (int i = account.history.size() - 1; i >= 0; i--) {
                if (account.history.get(i).startTimestamp <= until && (member.shareLocation || account == req.user)) {
                    locations.add(state.locationJson(account, account.history.get(i), circle));
                }
            }
            return Res.json(obj("locations", locations));
        });
        server.auth("POST", "/v3/circles/{circleId}/members/{memberId}/request", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member member = CircleRoutes.member(circle, req.path("memberId"));
            MemberRequest request = new MemberRequest(BackendState.newId(), circle.id, req.user.id, member.accountId,
                    req.require("type"), BackendState.now());
            state.memberRequests.put(request.id(), request);
            state.push(state.accounts.get(member.accountId), req.user.fullName() + " asked for your " + request.type());
            return Res.json(obj("requestId", request.id()));
        });
        // "A" once the member has sent a location since the request, "P" until then.
        server.auth("GET", "/v3/circles/members/request/{requestId}", req -> {
            MemberRequest request = state.memberRequests.get(req.path("requestId"));
            if (request == null || !request.fromId().equals(req.user.id)) {
                throw new ApiError(404, "No such request");
            }
            Account member = state.accounts.get(request.memberId());
            Location location = member == null ? null : member.location();
            boolean answered = location != null && location.endTimestamp >= request.createdAt();
            return Res.json(obj("status", answered ? "A" : "P", "groupId", request.circleId()));
        });
        server.auth("POST", "/v3/circles/{circleId}/smartRealTime/start", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            for (Member member : circle.members.values()) {
                if (!member.accountId.equals(req.user.id)) {
                    state.push(state.accounts.get(member.accountId), "Share your location in real time with " + circle.name);
                }
            }
            return Res.noContent();
        });
    }

    /** PUT locations: "Geolocation: geo:lat,lon,alt;lmode=...;u=accuracy" and base64 JSON device metadata. */
    private static void uploadLegacy(BackendState state, Account user, String geolocation, String metadata) {
        if (geolocation == null || !geolocation.startsWith("geo:")) {
            throw new ApiError(400, "Missing Geolocation header");
        }
        String[] parts = geolocation.substring(4).split(";");
        String[] coordinates = parts[0].split(",");
        float accuracy = 0;
        for (String part : parts) {
            accuracy = part.startsWith("u=") ? (float) parse(part.substring(2)) : accuracy;
        }
        JsonObject device = metadata == null ? new JsonObject() : new JsonParser().parse(unbase64(metadata)).getAsJsonObject();
        recordLocation(state, user, parse(coordinates[0]), parse(coordinates[1]), accuracy, BackendState.now(),
                battery(device), "1".equals(BackendState.string(device, "charge")),
                !"0".equals(BackendState.string(device, "wifiOn")) && !"0".equals(BackendState.string(device, "wifi_state")));
        user.location().driveSdkStatus = BackendState.string(device, "driveSDKStatus");
    }

    /** One v4 location payload: {geolocation: {lat, lon, accuracy, timestamp}, device: {battery, charge, wifi_state, driveSDKStatus}}. */
    private static void uploadPayload(BackendState state, Account user, JsonObject payload) {
        JsonObject geo = payload.has("geolocation") ? payload.getAsJsonObject("geolocation") : payload;
        JsonObject device = payload.has("device") ? payload.getAsJsonObject("device") : new JsonObject();
        String latitude = BackendState.string(geo, geo.has("lat") ? "lat" : "latitude");
        String longitude = BackendState.string(geo, geo.has("lon") ? "lon" : "longitude");
        if (latitude == null || longitude == null) {
            throw new ApiError(400, "A location without coordinates");
        }
        String accuracy = BackendState.string(geo, "accuracy");
        String timestamp = BackendState.string(geo, "timestamp");
        recordLocation(state, user, parse(latitude), parse(longitude), accuracy == null ? 0 : (float) parse(accuracy),
                timestamp == null ? BackendState.now() : (long) parse(timestamp), battery(device),
                "1".equals(BackendState.string(device, "charge")), !"0".equals(BackendState.string(device, "wifi_state")));
        user.location().driveSdkStatus = BackendState.string(device, "driveSDKStatus");
    }

    /** A batch: {locations: [...]} or a bare array; each entry a v4 payload or the headers of a v3 upload. */
    private static void uploadBatch(BackendState state, Account user, JsonElement batch) {
        JsonArray locations = batch == null ? null : batch.isJsonArray() ? batch.getAsJsonArray()
                : batch.isJsonObject() && batch.getAsJsonObject().has("locations") ? batch.getAsJsonObject().getAsJsonArray("locations") : null;
        if (locations == null) {
            throw new ApiError(400, "A batch without locations");
        }
        for (JsonElement element : locations) {
            JsonObject entry = element.isJsonObject() ? element.getAsJsonObject() : new JsonParser().parse(element.getAsString()).getAsJsonObject();
            if (entry.has("Geolocation")) {
                uploadLegacy(state, user, BackendState.string(entry, "Geolocation"), BackendState.string(entry, "X-Location-Metadata"));
            } else {
                uploadPayload(state, user, entry);
            }
        }
    }

    /**
     * Moves the user: a point within the last record's reach extends that record, another starts a new one. Crossing
     * a circle place's edge raises arrival and departure alerts, pushed to the members who asked for them, and a
     * battery that falls below 20% raises low-battery alerts for the members who asked for those.
     */
    static void recordLocation(BackendState state, Account user, double latitude, double longitude, float accuracy,
                               long timestamp, int battery, boolean charging, boolean wifiOn) {
        Location previous = user.location();
        Location current = previous;
        if (previous == null || BackendState.distanceMeters(previous.latitude, previous.longitude, latitude, longitude)
                > Math.max(50, Math.max(previous.accuracy, accuracy))) {
            current = new Location(latitude, longitude, accuracy, timestamp);
            user.history.add(current);
            if (user.history.size() > HISTORY_LIMIT) {
                user.history.remove(0);
            }
        }
        current.endTimestamp = Math.max(current.endTimestamp, timestamp);
        boolean batteryFell = battery >= 0 && battery < LOW_BATTERY && !charging && (previous == null || previous.battery < 0
                || previous.battery >= LOW_BATTERY);
        current.battery = battery;
        current.charging = charging;
        current.wifiOn = wifiOn;
        for (Circle circle : state.circlesOf(user.id)) {
            Place before = previous == null ? null : circle.placeAt(previous.latitude, previous.longitude);
            Place after = circle.placeAt(latitude, longitude);
            for (Member viewer : circle.members.values()) {
                Account watcher = state.accounts.get(viewer.accountId);
                boolean[] left = before == null || before == after ? null : viewer.placeAlerts.get(before.id + "/" + user.id);
                boolean[] arrived = after == null || before == after ? null : viewer.placeAlerts.get(after.id + "/" + user.id);
                if (watcher == user) {
                    continue;
                }
                if (left != null && left[1]) {
                    state.alerts.add(new Alert("departure", circle.id, user.id, before.id));
                    state.push(watcher, user.firstName + " left " + before.name);
                }
                if (arrived != null && arrived[0]) {
                    state.alerts.add(new Alert("arrival", circle.id, user.id, after.id));
                    state.push(watcher, user.firstName + " arrived at " + after.name);
                }
                if (batteryFell && viewer.lowBatteryAlerts.getOrDefault(user.id, false)) {
                    state.alerts.add(new Alert("lowBattery", circle.id, user.id, Integer.toString(battery)));
                    state.push(watcher, user.firstName + "'s phone battery is low (" + battery + "%)");
                }
            }
        }
    }

    /** The answer of a location upload: the user's places in all circles, numbers as strings. */
    private static JsonObject placesReply(BackendState state, Account user) {
        JsonArray places = new JsonArray();
        for (Circle circle : state.circlesOf(user.id)) {
            for (Place place : circle.places) {
                places.add(obj("id", place.id, "name", place.name, "latitude", Double.toString(place.latitude),
                        "longitude", Double.toString(place.longitude), "radius", Float.toString(place.radius)));
            }
        }
        return obj("places", places);
    }

    private static int battery(JsonObject device) {
        String battery = BackendState.string(device, "battery");
        return battery == null || battery.isEmpty() ? -1 : (int) parse(battery);
    }

    private static String unbase64(String text) {
        try {
            return new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Not base64");
        }
    }

    static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NullPointerException | NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + number);
        }
    }
}

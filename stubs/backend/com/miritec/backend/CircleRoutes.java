// Stand-in for the app's REST backend: circles (list, create, rename, delete, members, admins, leave, codes), member
// preferences and alerts, places (list, add, edit, delete, alerts, nearby), check-ins, location uploads (which move
// members, raise place and low-battery alerts and answer location requests) and location history.
package com.miritec.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Alert;
import com.miritec.backend.BackendState.CheckIn;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Location;
import com.miritec.backend.BackendState.Member;
import com.miritec.backend.BackendState.MemberRequest;
import com.miritec.backend.BackendState.Place;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CircleRoutes {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long CODE_LIFETIME_SECONDS = 3 * 24 * 3600;
    private static final double NEARBY_METERS = 1000;
    private static final int LOW_BATTERY = 20;
    private static final int HISTORY_LIMIT = 1000;

    private CircleRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        for (String version : new String[]{"/v3", "/v4"}) {
            server.auth("GET", version + "/circles", req -> {
                JsonArray circles = new JsonArray();
                for (Circle circle : state.circlesOf(req.user.id)) {
                    circles.add(state.circleJson(circle, req.user));
                }
                JsonObject json = new JsonObject();
                json.add("circles", circles);
                return Res.json(json);
            });
        }
        server.auth("POST", "/v3/circles", req -> {
            Circle circle = state.createCircle(req.user.id, req.require("name"));
            circle.type = circleType(req.field("type"));
            return Res.json(state.circleJson(circle, req.user));
        });
        // Threads and member requests sit under circles/ too; they must be matched before circles/{circleId}.
        MessageRoutes.register(server, state);
        server.auth("GET", "/v3/circles/members/request/{requestId}", req -> requestStatus(state, req));
        for (String version : new String[]{"/v3", "/v4"}) {
            server.auth("GET", version + "/circles/{circleId}",
                    req -> Res.json(state.circleJson(state.circleFor(req.user, req.path("circleId")), req.user)));
        }
        server.auth("PUT", "/v3/circles/{circleId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            state.requireAdmin(circle, req.user);
            circle.name = req.require("name");
            if (req.field("type") != null) {
                circle.type = circleType(req.field("type"));
            }
            return Res.json(state.circleJson(circle, req.user));
        });
        server.auth("DELETE", "/v3/circles/{circleId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            state.requireAdmin(circle, req.user);
            state.circles.remove(circle.id);
            return Res.noContent();
        });

        // Members
        server.auth("DELETE", "/v3/circles/{circleId}/members/{memberId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            String memberId = req.path("memberId");
            if (!memberId.equals(req.user.id)) {
                state.requireAdmin(circle, req.user);
            }
            if (!circle.members.containsKey(memberId)) {
                throw new ApiError(404, "No such member");
            }
            removeMember(state, circle, memberId);
            return Res.noContent();
        });
        server.auth("PUT", "/v3/circles/{circleId}/members/{memberId}/permissions", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            state.requireAdmin(circle, req.user);
            Member member = member(circle, req.path("memberId"));
            boolean admin = "1".equals(req.require("isAdmin"));
            if (!admin && member.admin && adminCount(circle) == 1) {
                throw new ApiError(400, "A circle needs at least one admin");
            }
            member.admin = admin;
            return Res.ok();
        });
        server.auth("POST", "/v3/circles/{circleId}/members/{memberId}/avatar", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member member = member(circle, req.path("memberId"));
            if (!member.accountId.equals(req.user.id)) {
                state.requireAdmin(circle, req.user);
            }
            Account account = state.accounts.get(member.accountId);
            account.avatar = AccountRoutes.storeFile(state, req, "photo");
            return AccountRoutes.avatarReply(account.avatar);
        });

        // Circle codes
        server.auth("POST", "/v3/circles/{circleId}/code", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            circle.code = newCode(state);
            circle.codeExpiry = BackendState.now() + CODE_LIFETIME_SECONDS;
            return Res.json(codeJson(circle));
        });
        server.auth("GET", "/v3/circles/{circleId}/code", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            if (circle.code == null) {
                throw new ApiError(404, "This circle has no code");
            }
            if (circle.codeExpiry < BackendState.now()) {
                throw new ApiError(410, "The circle code has expired");
            }
            return Res.json(codeJson(circle));
        });
        server.auth("GET", "/v3/code/{code}", req -> {
            Circle circle = circleWithCode(state, req.path("code"));
            JsonObject json = new JsonObject();
            json.addProperty("id", circle.id);
            json.addProperty("name", circle.name);
            JsonArray members = new JsonArray();
            for (Member member : circle.members.values()) {
                Account account = state.accounts.get(member.accountId);
                JsonObject person = new JsonObject();
                person.addProperty("firstName", account.firstName);
                person.addProperty("avatar", account.avatar);
                members.add(person);
            }
            json.add("members", members);
            return Res.json(json);
        });
        server.auth("PUT", "/v3/circles/{circleId}/code/{code}", req -> {
            Circle circle = circleWithCode(state, req.path("code"));
            if (!circle.id.equals(req.path("circleId"))) {
                throw new ApiError(404, "That code is not this circle's");
            }
            if (!circle.members.containsKey(req.user.id)) {
                circle.addMember(req.user.id, false);
                for (Member member : circle.members.values()) {
                    if (!member.accountId.equals(req.user.id)) {
                        state.push(state.accounts.get(member.accountId), req.user.fullName() + " joined " + circle.name);
                    }
                }
            }
            return Res.noContent();
        });

        // Member preferences and alerts
        server.auth("GET", "/v3/circles/{circleId}/member/preferences", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            return Res.json(preferencesJson(circle.members.get(req.user.id)));
        });
        server.auth("PUT", "/v3/circles/{circleId}/member/preferences", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member member = circle.members.get(req.user.id);
            Map<String, String> fields = req.form;
            member.emailPref = flag(fields.get("email"), member.emailPref);
            member.smsPref = flag(fields.get("sms"), member.smsPref);
            member.pushPref = flag(fields.get("push"), member.pushPref);
            if (fields.containsKey("shareLocation")) {
                boolean share = flag(fields.get("shareLocation"), 1) == 1;
                if (share != member.shareLocation) {
                    member.shareLocation = share;
                    member.shareOffTimestamp = share ? -1 : BackendState.now();
                }
            }
            return Res.json(preferencesJson(member));
        });
        server.auth("GET", "/v3/circles/{circleId}/member/alerts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member viewer = circle.members.get(req.user.id);
            JsonArray alerts = new JsonArray();
            for (Member member : circle.members.values()) {
                JsonObject alert = new JsonObject();
                alert.addProperty("memberId", member.accountId);
                alert.addProperty("lowBattery", viewer.lowBatteryAlerts.getOrDefault(member.accountId, false));
                alerts.add(alert);
            }
            JsonObject json = new JsonObject();
            json.add("alerts", alerts);
            return Res.json(json);
        });
        server.auth("PUT", "/v3/circles/{circleId}/member/alerts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member viewer = circle.members.get(req.user.id);
            JsonArray alerts = req.json == null || !req.json.has("alerts") ? new JsonArray() : req.json.getAsJsonArray("alerts");
            for (JsonElement element : alerts) {
                JsonObject alert = element.getAsJsonObject();
                String memberId = BackendState.string(alert, "memberId");
                if (memberId != null && circle.members.containsKey(memberId)) {
                    String on = BackendState.string(alert, "lowBattery");
                    viewer.lowBatteryAlerts.put(memberId, "true".equals(on) || "1".equals(on));
                }
            }
            return Res.noContent();
        });

        // Places
        server.auth("GET", "/v3/circles/{circleId}/places/alerts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            return Res.json(placeAlertsJson(circle, circle.members.get(req.user.id), null));
        });
        for (String list : new String[]{"places", "allplaces"}) {
            server.auth("GET", "/v3/circles/{circleId}/" + list, req -> {
                Circle circle = state.circleFor(req.user, req.path("circleId"));
                return Res.json(placesJson(state, circle, circle.places, req.user));
            });
        }
        server.auth("POST", "/v3/circles/{circleId}/places", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Place place = new Place(BackendState.newId(), circle.id, req.user.id, req.require("name"),
                    coordinate(req, "latitude", 90), coordinate(req, "longitude", 180), radius(req));
            place.type = (int) req.number("type", 1);
            if (req.field("source") != null) {
                place.source = req.field("source");
            }
            circle.places.add(place);
            return Res.json(state.placeJson(place, req.user, circle));
        });
        server.auth("GET", "/v3/circles/{circleId}/places/{placeId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            return Res.json(state.placeJson(place(circle, req.path("placeId")), req.user, circle));
        });
        server.auth("PUT", "/v3/circles/{circleId}/places/{placeId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Place place = place(circle, req.path("placeId"));
            place.name = req.require("name");
            place.latitude = coordinate(req, "latitude", 90);
            place.longitude = coordinate(req, "longitude", 180);
            place.radius = radius(req);
            if (req.field("address") != null) {
                place.address = req.field("address");
            }
            return Res.json(state.placeJson(place, req.user, circle));
        });
        server.auth("DELETE", "/v3/circles/{circleId}/places/{placeId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Place place = place(circle, req.path("placeId"));
            circle.places.remove(place);
            for (Member member : circle.members.values()) {
                member.placeAlerts.keySet().removeIf(key -> key.startsWith(place.id + "/"));
            }
            return Res.noContent();
        });
        server.auth("GET", "/v3/circles/{circleId}/places/{placeId}/alerts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            return Res.json(placeAlertsJson(circle, circle.members.get(req.user.id), place(circle, req.path("placeId"))));
        });
        server.auth("PUT", "/v3/circles/{circleId}/places/{placeId}/alerts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Place place = place(circle, req.path("placeId"));
            Member viewer = circle.members.get(req.user.id);
            for (int i = 0; req.form.containsKey("alerts[" + i + "][memberId]"); i++) {
                String memberId = req.form.get("alerts[" + i + "][memberId]");
                member(circle, memberId);
                viewer.placeAlerts.put(place.id + "/" + memberId, new boolean[]{
                        "1".equals(req.form.get("alerts[" + i + "][arrives]")),
                        "1".equals(req.form.get("alerts[" + i + "][leaves]"))});
            }
            return Res.ok();
        });
        server.auth("GET", "/v3/circles/{circleId}/nearbyplaces/{latitude}/{longitude}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            double latitude = parse(req.path("latitude"));
            double longitude = parse(req.path("longitude"));
            List<Place> nearby = new ArrayList<>();
            for (Place place : circle.places) {
                if (BackendState.distanceMeters(latitude, longitude, place.latitude, place.longitude) <= NEARBY_METERS) {
                    nearby.add(place);
                }
            }
            nearby.sort(Comparator.comparingDouble(
                    place -> BackendState.distanceMeters(latitude, longitude, place.latitude, place.longitude)));
            return Res.json(placesJson(state, circle, nearby, req.user));
        });
        server.auth("GET", "/v3/users/places", req -> Res.json(locationReply(state, req.user)));

        // Check-ins
        server.auth("POST", "/v3/circles/{circleId}/checkin", req -> {
            checkIn(state, req, state.circleFor(req.user, req.path("circleId")));
            return Res.ok();
        });
        server.auth("POST", "/v3/circles/{circleId}/membercheckin", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            return Res.json(state.placeJson(checkIn(state, req, circle), req.user, circle));
        });

        // Locations and history
        server.auth("PUT", "/v3/locations", req -> {
            uploadLegacyLocation(state, req.user, req.header("Geolocation"), req.header("X-Location-Metadata"));
            return Res.json(locationReply(state, req.user));
        });
        server.auth("POST", "/v3/locations/batch", req -> {
            uploadBatch(state, req.user, new JsonParser().parse(req.require("batch")));
            return Res.noContent();
        });
        server.auth("PUT", "/v4/locations", req -> {
            String context = req.header("X-UserContext");
            if (context == null) {
                throw new ApiError(400, "Missing X-UserContext");
            }
            uploadPayload(state, req.user, new JsonParser().parse(unbase64(context)).getAsJsonObject());
            return Res.noContent();
        });
        server.auth("PUT", "/v4/locations/batch", req -> {
            uploadBatch(state, req.user, req.json);
            return Res.noContent();
        });
        server.auth("POST", "/v3/activities", req -> {
            req.user.activityUploads.add(req.require("activities"));
            return Res.noContent();
        });
        server.auth("GET", "/v3/circles/{circleId}/members/history", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            long since = req.queryLong("since", 0);
            JsonArray locations = new JsonArray();
            for (Member member : circle.members.values()) {
                Account account = state.accounts.get(member.accountId);
                if (!member.shareLocation || account.history.isEmpty()) {
                    continue;
                }
                // Newest first: the records that ended at or after "since", and at least the newest one.
                for (int i = account.history.size() - 1; i >= 0; i--) {
                    Location location = account.history.get(i);
                    if (i < account.history.size() - 1 && location.endTimestamp < since) {
                        break;
                    }
                    locations.add(state.locationJson(account, location, circle));
                }
            }
            JsonObject json = new JsonObject();
            json.add("locations", locations);
            return Res.json(json);
        });
        server.auth("GET", "/v3/circles/{circleId}/members/{memberId}/history", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member member = member(circle, req.path("memberId"));
            Account account = state.accounts.get(member.accountId);
            long until = req.queryLong("time", BackendState.now());
            JsonArray locations = new JsonArray();
            if (member.shareLocation || member.accountId.equals(req.user.id)) {
                for (int i = account.history.size() - 1; i >= 0; i--) {
                    if (account.history.get(i).startTimestamp <= until) {
                        locations.add(state.locationJson(account, account.history.get(i), circle));
                    }
                }
            }
            JsonObject json = new JsonObject();
            json.add("locations", locations);
            return Res.json(json);
        });
        server.auth("POST", "/v3/circles/{circleId}/members/{memberId}/request", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            Member member = member(circle, req.path("memberId"));
            MemberRequest request = new MemberRequest(BackendState.newId(), circle.id, req.user.id, member.accountId,
                    req.require("type"));
            state.memberRequests.put(request.id, request);
            state.push(state.accounts.get(member.accountId), req.user.fullName() + " asked for your " + request.type);
            JsonObject json = new JsonObject();
            json.addProperty("requestId", request.id);
            return Res.json(json);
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

    // ---------------------------------------------------------------------------------------------------------------

    /** Removes a member; an emptied circle is deleted, and a circle left without an admin gets its oldest member. */
    static void removeMember(BackendState state, Circle circle, String accountId) {
        circle.members.remove(accountId);
        circle.driveWatchList.remove(accountId);
        for (Member member : circle.members.values()) {
            member.lowBatteryAlerts.remove(accountId);
            member.placeAlerts.keySet().removeIf(key -> key.endsWith("/" + accountId));
        }
        if (circle.members.isEmpty()) {
            state.circles.remove(circle.id);
        } else if (adminCount(circle) == 0) {
            circle.members.values().iterator().next().admin = true;
        }
    }

    private static int adminCount(Circle circle) {
        int admins = 0;
        for (Member member : circle.members.values()) {
            admins += member.admin ? 1 : 0;
        }
        return admins;
    }

    private static Member member(Circle circle, String memberId) {
        Member member = circle.members.get(memberId);
        if (member == null) {
            throw new ApiError(404, "No such member");
        }
        return member;
    }

    private static Place place(Circle circle, String placeId) {
        Place place = circle.place(placeId);
        if (place == null) {
            throw new ApiError(404, "No such place");
        }
        return place;
    }

    private static String circleType(String type) {
        if (type == null || type.isEmpty()) {
            return "basic";
        }
        String lower = type.toLowerCase();
        if (!lower.matches("basic|caregivers|extended|temporary")) {
            throw new ApiError(400, "Unknown circle type " + type);
        }
        return lower;
    }

    private static String newCode(BackendState state) {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(CODE_LETTERS.charAt(BackendState.RANDOM.nextInt(CODE_LETTERS.length())));
            }
            boolean taken = false;
            for (Circle circle : state.circles.values()) {
                taken |= code.toString().equals(circle.code);
            }
            if (!taken) {
                return code.toString();
            }
        }
    }

    private static Circle circleWithCode(BackendState state, String code) {
        for (Circle circle : state.circles.values()) {
            if (circle.code != null && circle.code.equalsIgnoreCase(code.trim())) {
                if (circle.codeExpiry < BackendState.now()) {
                    throw new ApiError(410, "The circle code has expired");
                }
                return circle;
            }
        }
        throw new ApiError(404, "No circle has that code");
    }

    private static JsonObject codeJson(Circle circle) {
        JsonObject json = new JsonObject();
        json.addProperty("code", circle.code);
        json.addProperty("circleId", circle.id);
        json.addProperty("expiry", circle.codeExpiry);
        json.addProperty("message", "Join my circle " + circle.name + " with the code " + circle.code);
        return json;
    }

    private static JsonObject preferencesJson(Member member) {
        JsonObject json = new JsonObject();
        json.addProperty("email", member.emailPref);
        json.addProperty("sms", member.smsPref);
        json.addProperty("push", member.pushPref);
        json.addProperty("shareLocation", member.shareLocation ? 1 : 0);
        return json;
    }

    private static int flag(String value, int fallback) {
        return value == null ? fallback : "1".equals(value) || "true".equals(value) ? 1 : 0;
    }

    private static JsonObject placesJson(BackendState state, Circle circle, List<Place> places, Account viewer) {
        JsonArray array = new JsonArray();
        for (Place place : places) {
            array.add(state.placeJson(place, viewer, circle));
        }
        JsonObject json = new JsonObject();
        json.add("places", array);
        return json;
    }

    /** The viewer's place alerts: {members: [{memberId, alerts: [{placeId, placeName, placeType, arrives, leaves}]}]}. */
    private static JsonObject placeAlertsJson(Circle circle, Member viewer, Place only) {
        JsonArray members = new JsonArray();
        for (Member member : circle.members.values()) {
            JsonArray alerts = new JsonArray();
            for (Place place : circle.places) {
                if (only != null && place != only) {
                    continue;
                }
                boolean[] setting = viewer.placeAlerts.getOrDefault(place.id + "/" + member.accountId, new boolean[2]);
                JsonObject alert = new JsonObject();
                alert.addProperty("placeId", place.id);
                alert.addProperty("placeName", place.name);
                alert.addProperty("placeType", place.type);
                alert.addProperty("arrives", setting[0]);
                alert.addProperty("leaves", setting[1]);
                alerts.add(alert);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("memberId", member.accountId);
            entry.add("alerts", alerts);
            members.add(entry);
        }
        JsonObject json = new JsonObject();
        json.add("members", members);
        return json;
    }

    private static double coordinate(Req req, String name, double limit) {
        double value = req.number(name, Double.NaN);
        if (Double.isNaN(value) || Math.abs(value) > limit) {
            throw new ApiError(400, "Missing or bad " + name);
        }
        return value;
    }

    private static float radius(Req req) {
        double radius = req.number("radius", 150);
        if (radius <= 0) {
            throw new ApiError(400, "The radius must be positive");
        }
        return (float) radius;
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Not a number: " + number);
        }
    }

    /** A check-in at a place (found by id or source id, else added to the circle), told to the chosen members. */
    private static Place checkIn(BackendState state, Req req, Circle circle) {
        String sourceId = req.field("source_id");
        Place place = sourceId == null ? null : circle.place(sourceId);
        for (Place known : circle.places) {
            if (place == null && sourceId != null && sourceId.equals(known.sourceId)) {
                place = known;
            }
        }
        double userLatitude = req.number("user_latitude", 0);
        double userLongitude = req.number("user_longitude", 0);
        if (place == null) {
            place = new Place(BackendState.newId(), circle.id, req.user.id, req.require("name"),
                    req.number("latitude", userLatitude), req.number("longitude", userLongitude), 150f);
            place.source = req.field("source") != null ? req.field("source") : "u";
            place.sourceId = sourceId;
            place.selectionType = req.field("selection_type") != null ? req.field("selection_type") : "c";
            place.address = req.field("address") != null ? req.field("address") : "";
            place.priceLevel = (int) req.number("price_level", -1);
            place.website = req.field("website");
            for (int i = 0; req.form.containsKey("types[" + i + "]"); i++) {
                place.types.add((int) parse(req.form.get("types[" + i + "]")));
            }
            if (req.json != null && req.json.has("types") && req.json.get("types").isJsonArray()) {
                for (JsonElement type : req.json.getAsJsonArray("types")) {
                    place.types.add(type.getAsInt());
                }
            }
            circle.places.add(place);
        }
        circle.checkIns.add(new CheckIn(req.user.id, place.id));
        if (userLatitude != 0 || userLongitude != 0) {
            recordLocation(state, req.user, userLatitude, userLongitude, 50f, BackendState.now(), -1, false, true);
        }
        Set<String> receivers = new LinkedHashSet<>();
        if (req.json != null && req.json.has("receiverIds") && req.json.get("receiverIds").isJsonArray()) {
            for (JsonElement receiver : req.json.getAsJsonArray("receiverIds")) {
                receivers.add(receiver.getAsString());
            }
        }
        for (Map.Entry<String, String> field : req.form.entrySet()) {
            if (field.getKey().startsWith("receiverIds")) {
                receivers.add(field.getValue());
            }
        }
        receivers.retainAll(circle.members.keySet());
        JsonObject where = new JsonObject();
        where.addProperty("latitude", place.latitude);
        where.addProperty("longitude", place.longitude);
        where.addProperty("name", place.name);
        where.addProperty("address1", place.address);
        where.addProperty("timestamp", BackendState.now());
        MessageRoutes.post(state, circle, req.user, receivers.isEmpty() ? null : receivers,
                req.user.fullName() + " checked in at " + place.name, null, where);
        return place;
    }

    /** PUT locations: "Geolocation: geo:lat,lon,alt;lmode=...;u=accuracy" and base64 JSON device metadata. */
    private static void uploadLegacyLocation(BackendState state, Account user, String geolocation, String metadata) {
        if (geolocation == null || !geolocation.startsWith("geo:")) {
            throw new ApiError(400, "Missing Geolocation header");
        }
        String[] parts = geolocation.substring(4).split(";");
        String[] coordinates = parts[0].split(",");
        float accuracy = 0;
        for (String part : parts) {
            if (part.startsWith("u=")) {
                accuracy = (float) parse(part.substring(2));
            }
        }
        JsonObject device = metadata == null ? new JsonObject() : new JsonParser().parse(unbase64(metadata)).getAsJsonObject();
        recordLocation(state, user, parse(coordinates[0]), parse(coordinates[1]), accuracy, BackendState.now(),
                battery(device), "1".equals(BackendState.string(device, "charge")),
                !"0".equals(BackendState.string(device, "wifiOn")) && !"0".equals(BackendState.string(device, "wifi_state")));
    }

    /** One v4 location payload: {geolocation: {lat, lon, accuracy, timestamp}, device: {battery, charge, wifi_state}}. */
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
    }

    /** A batch: {locations: [...]} or a bare array; each entry a v4 payload or the headers of a legacy upload. */
    private static void uploadBatch(BackendState state, Account user, JsonElement batch) {
        JsonArray locations = batch == null ? null : batch.isJsonArray() ? batch.getAsJsonArray()
                : batch.isJsonObject() && batch.getAsJsonObject().has("locations") ? batch.getAsJsonObject().getAsJsonArray("locations") : null;
        if (locations == null) {
            throw new ApiError(400, "A batch without locations");
        }
        for (JsonElement element : locations) {
            JsonObject entry = element.isJsonObject() ? element.getAsJsonObject() : new JsonParser().parse(element.getAsString()).getAsJsonObject();
            if (entry.has("Geolocation")) {
                uploadLegacyLocation(state, user, BackendState.string(entry, "Geolocation"), BackendState.string(entry, "X-Location-Metadata"));
            } else {
                uploadPayload(state, user, entry);
            }
        }
    }

    private static int battery(JsonObject device) {
        String battery = BackendState.string(device, "battery");
        try {
            return battery == null || battery.isEmpty() ? -1 : (int) Double.parseDouble(battery);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String unbase64(String text) {
        try {
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "Not base64");
        }
    }

    /**
     * Moves the user: a point within the last record's reach extends that record, another starts a new one. Crossing
     * a circle place's edge raises arrival and departure alerts for the members who asked for them, and a battery
     * that falls below 20% raises low-battery alerts.
     */
    static void recordLocation(BackendState state, Account user, double latitude, double longitude, float accuracy,
                               long timestamp, int battery, boolean charging, boolean wifiOn) {
        Location previous = user.location();
        Location current;
        if (previous != null && BackendState.distanceMeters(previous.latitude, previous.longitude, latitude, longitude)
                <= Math.max(50, Math.max(previous.accuracy, accuracy))) {
            current = previous;
            current.endTimestamp = Math.max(current.endTimestamp, timestamp);
        } else {
            current = new Location(latitude, longitude, accuracy, timestamp);
            user.history.add(current);
            if (user.history.size() > HISTORY_LIMIT) {
                user.history.remove(0);
            }
        }
        int previousBattery = previous == null ? -1 : previous.battery;
        current.battery = battery;
        current.charging = charging;
        current.wifiOn = wifiOn;
        for (Circle circle : state.circlesOf(user.id)) {
            Place before = previous == null ? null : circle.placeAt(previous.latitude, previous.longitude);
            Place after = circle.placeAt(latitude, longitude);
            if (before != after) {
                if (before != null) {
                    placeAlert(state, circle, user, before, false);
                }
                if (after != null) {
                    placeAlert(state, circle, user, after, true);
                }
            }
            if (battery >= 0 && battery < LOW_BATTERY && !charging && (previousBattery < 0 || previousBattery >= LOW_BATTERY)) {
                for (Member viewer : circle.members.values()) {
                    if (viewer.lowBatteryAlerts.getOrDefault(user.id, false) && !viewer.accountId.equals(user.id)) {
                        state.alerts.add(new Alert("lowBattery", circle.id, user.id, viewer.accountId));
                        state.push(state.accounts.get(viewer.accountId), user.firstName + "'s phone battery is low (" + battery + "%)");
                    }
                }
            }
        }
    }

    private static void placeAlert(BackendState state, Circle circle, Account user, Place place, boolean arrival) {
        state.alerts.add(new Alert(arrival ? "arrival" : "departure", circle.id, user.id, place.id));
        for (Member viewer : circle.members.values()) {
            boolean[] setting = viewer.placeAlerts.get(place.id + "/" + user.id);
            if (setting != null && setting[arrival ? 0 : 1] && !viewer.accountId.equals(user.id)) {
                state.push(state.accounts.get(viewer.accountId),
                        user.firstName + (arrival ? " arrived at " : " left ") + place.name);
            }
        }
    }

    /** The answer of a location upload: the user's places in all circles, numbers as strings. */
    private static JsonObject locationReply(BackendState state, Account user) {
        JsonArray places = new JsonArray();
        for (Circle circle : state.circlesOf(user.id)) {
            for (Place place : circle.places) {
                JsonObject json = new JsonObject();
                json.addProperty("id", place.id);
                json.addProperty("name", place.name);
                json.addProperty("latitude", Double.toString(place.latitude));
                json.addProperty("longitude", Double.toString(place.longitude));
                json.addProperty("radius", Float.toString(place.radius));
                places.add(json);
            }
        }
        JsonObject json = new JsonObject();
        json.add("places", places);
        return json;
    }

    /** "A" once the member has sent a location since the request, "P" until then. */
    private static Res requestStatus(BackendState state, Req req) {
        MemberRequest request = state.memberRequests.get(req.path("requestId"));
        if (request == null || !request.fromId.equals(req.user.id)) {
            throw new ApiError(404, "No such request");
        }
        Account member = state.accounts.get(request.memberId);
        Location location = member == null ? null : member.location();
        JsonObject json = new JsonObject();
        json.addProperty("status", location != null && location.endTimestamp >= request.createdAt ? "A" : "P");
        json.addProperty("groupId", request.circleId);
        return Res.json(json);
    }
}

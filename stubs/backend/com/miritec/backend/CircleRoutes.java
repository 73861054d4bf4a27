// Stand-in for the app's REST backend: circles (list, create, rename, delete, members, admins, leave, codes), member
// preferences and alerts, places (list, add, edit, delete, alerts, nearby) and check-ins.
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.CheckIn;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Member;
import com.miritec.backend.BackendState.Place;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CircleRoutes {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final long CODE_LIFETIME_SECONDS = 3 * 24 * 3600;
    private static final double NEARBY_METERS = 1000;

    private CircleRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        // Threads and member requests sit under circles/ too, so they go before circles/{circleId}.
        MessageRoutes.register(server, state);
        LocationRoutes.register(server, state);
        for (String version : new String[]{"/v3", "/v4"}) {
            server.auth("GET", version + "/circles", req -> {
                JsonArray circles = new JsonArray();
                for (Circle circle : state.circlesOf(req.user.id)) {
                    circles.add(state.circleJson(circle, req.user));
                }
                return Res.json(obj("circles", circles));
            });
            server.auth("GET", version + "/circles/{circleId}", req -> Res.json(state.circleJson(circle(state, req), req.user)));
        }
        server.auth("POST", "/v3/circles", req -> {
            Circle circle = state.createCircle(req.user.id, req.require("name"));
            circle.type = circleType(req.field("type"));
            return Res.json(state.circleJson(circle, req.user));
        });
        server.auth("PUT", "/v3/circles/{circleId}", req -> {
            Circle circle = adminCircle(state, req);
            circle.name = req.require("name");
            circle.type = req.field("type") == null ? circle.type : circleType(req.field("type"));
            return Res.json(state.circleJson(circle, req.user));
        });
        server.auth("DELETE", "/v3/circles/{circleId}", req -> {
            state.circles.remove(adminCircle(state, req).id);
            return Res.noContent();
        });

        // Members: leave (yourself) or remove (an admin), admin rights, avatars
        server.auth("DELETE", "/v3/circles/{circleId}/members/{memberId}", req -> {
            Circle circle = circle(state, req);
            Member member = member(circle, req.path("memberId"));
            if (!member.accountId.equals(req.user.id)) {
                state.requireAdmin(circle, req.user);
            }
            removeMember(state, circle, member.accountId);
            return Res.noContent();
        });
        server.auth("PUT", "/v3/circles/{circleId}/members/{memberId}/permissions", req -> {
            Circle circle = adminCircle(state, req);
            Member member = member(circle, req.path("memberId"));
            boolean admin = "1".equals(req.require("isAdmin"));
            if (!admin && member.admin && adminCount(circle) == 1) {
                throw new ApiError(400, "A circle needs at least one admin");
            }
            member.admin = admin;
            return Res.ok();
        });
        server.auth("POST", "/v3/circles/{circleId}/members/{memberId}/avatar", req -> {
            Circle circle = circle(state, req);
            Member member = member(circle, req.path("memberId"));
            if (!member.accountId.equals(req.user.id)) {
                state.requireAdmin(circle, req.user);
            }
            Account account = state.accounts.get(member.accountId);
            return AccountRoutes.avatarReply(account.avatar = AccountRoutes.storeFile(state, req));
        });

        // Circle codes: make, read (404 none, 410 expired), look up, join
        server.auth("POST", "/v3/circles/{circleId}/code", req -> {
            Circle circle = circle(state, req);
            circle.code = newCode(state);
            circle.codeExpiry = BackendState.now() + CODE_LIFETIME_SECONDS;
            return Res.json(codeJson(circle));
        });
        server.auth("GET", "/v3/circles/{circleId}/code", req -> {
            Circle circle = circle(state, req);
            if (circle.code == null) {
                throw new ApiError(404, "This circle has no code");
            }
            return Res.json(codeJson(circleWithCode(state, circle.code)));
        });
        server.auth("GET", "/v3/code/{code}", req -> {
            Circle circle = circleWithCode(state, req.path("code"));
            JsonArray members = new JsonArray();
            for (Member member : circle.members.values()) {
                Account account = state.accounts.get(member.accountId);
                members.add(obj("firstName", account.firstName, "avatar", account.avatar));
            }
            return Res.json(obj("id", circle.id, "name", circle.name, "members", members));
        });
        server.auth("PUT", "/v3/circles/{circleId}/code/{code}", req -> {
            Circle circle = circleWithCode(state, req.path("code"));
            if (!circle.id.equals(req.path("circleId"))) {
                throw new ApiError(404, "That code is not this circle's");
            }
            if (!circle.members.containsKey(req.user.id)) {
                for (Member member : circle.members.values()) {
                    state.push(state.accounts.get(member.accountId), req.user.fullName() + " joined " + circle.name);
                }
                circle.addMember(req.user.id, false);
            }
            return Res.noContent();
        });

        // Member preferences and low-battery alerts, both of the signed-in member
        server.auth("GET", "/v3/circles/{circleId}/member/preferences", req -> Res.json(preferencesJson(self(state, req))));
        server.auth("PUT", "/v3/circles/{circleId}/member/preferences", req -> {
            Member member = self(state, req);
            member.emailPref = flag(req.form.get("email"), member.emailPref);
            member.smsPref = flag(req.form.get("sms"), member.smsPref);
            member.pushPref = flag(req.form.get("push"), member.pushPref);
            boolean share = flag(req.form.get("shareLocation"), member.shareLocation ? 1 : 0) == 1;
            if (share != member.shareLocation) {
                member.shareLocation = share;
                member.shareOffTimestamp = share ? -1 : BackendState.now();
            }
            return Res.json(preferencesJson(member));
        });
        server.auth("GET", "/v3/circles/{circleId}/member/alerts", req -> {
            Circle circle = circle(state, req);
            Member viewer = circle.members.get(req.user.id);
            JsonArray alerts = new JsonArray();
            for (String memberId : circle.members.keySet()) {
                alerts.add(obj("memberId", memberId, "lowBattery", viewer.lowBatteryAlerts.getOrDefault(memberId, false)));
            }
            return Res.json(obj("alerts", alerts));
        });
        server.auth("PUT", "/v3/circles/{circleId}/member/alerts", req -> {
            Circle circle = circle(state, req);
            if (req.json == null || !req.json.has("alerts")) {
                throw new ApiError(400, "Missing alerts");
            }
            for (JsonElement element : req.json.getAsJsonArray("alerts")) {
                String memberId = BackendState.string(element.getAsJsonObject(), "memberId");
                String on = BackendState.string(element.getAsJsonObject(), "lowBattery");
                if (circle.members.containsKey(memberId)) {
                    circle.members.get(req.user.id).lowBatteryAlerts.put(memberId, "true".equals(on) || "1".equals(on));
                }
            }
            return Res.noContent();
        });

        // Places and place alerts
        server.auth("GET", "/v3/circles/{circleId}/places/alerts", req -> Res.json(placeAlertsJson(circle(state, req), req.user, null)));
        for (String list : new String[]{"places", "allplaces"}) {
            server.auth("GET", "/v3/circles/{circleId}/" + list, req -> Res.json(placesJson(state, circle(state, req), null, req.user)));
        }
        server.auth("POST", "/v3/circles/{circleId}/places", req -> {
            Circle circle = circle(state, req);
            Place place = new Place(circle.id, req.user.id, req.require("name"), coordinate(req, "latitude", 90),
                    coordinate(req, "longitude", 180), radius(req));
            place.type = (int) req.number("type", 1);
            place.source = req.field("source") != null ? req.field("source") : place.source;
            circle.places.add(place);
            return Res.json(state.placeJson(place, req.user, circle));
        });
        server.auth("GET", "/v3/circles/{circleId}/places/{placeId}", req -> {
            Circle circle = circle(state, req);
            return Res.json(state.placeJson(place(circle, req), req.user, circle));
        });
        server.auth("PUT", "/v3/circles/{circleId}/places/{placeId}", req -> {
            Circle circle = circle(state, req);
            Place place = place(circle, req);
            place.name = req.require("name");
            place.latitude = coordinate(req, "latitude", 90);
            place.longitude = coordinate(req, "longitude", 180);
            place.radius = radius(req);
            place.address = req.field("address") != null ? req.field("address") : place.address;
            return Res.json(state.placeJson(place, req.user, circle));
        });
        server.auth("DELETE", "/v3/circles/{circleId}/places/{placeId}", req -> {
            Circle circle = circle(state, req);
            Place place = place(circle, req);
            circle.places.remove(place);
            for (Member member : circle.members.values()) {
                member.placeAlerts.keySet().removeIf(key -> key.startsWith(place.id + "/"));
            }
            return Res.noContent();
        });
        server.auth("GET", "/v3/circles/{circleId}/places/{placeId}/alerts", req -> {
            Circle circle = circle(state, req);
            return Res.json(placeAlertsJson(circle, req.user, place(circle, req)));
        });
        server.auth("PUT", "/v3/circles/{circleId}/places/{placeId}/alerts", req -> {
            Circle circle = circle(state, req);
            Place place = place(circle, req);
            for (int i = 0; req.form.containsKey("alerts[" + i + "][memberId]"); i++) {
                String memberId = member(circle, req.form.get("alerts[" + i + "][memberId]")).accountId;
                circle.members.get(req.user.id).placeAlerts.put(place.id + "/" + memberId, new boolean[]{
                        "1".equals(req.form.get("alerts[" + i + "][arrives]")), "1".equals(req.form.get("alerts[" + i + "][leaves]"))});
            }
            return Res.ok();
        });
        server.auth("GET", "/v3/circles/{circleId}/nearbyplaces/{latitude}/{longitude}", req -> {
            double latitude = LocationRoutes.parse(req.path("latitude"));
            double longitude = LocationRoutes.parse(req.path("longitude"));
            Comparator<Place> distance = Comparator.comparingDouble(
                    place -> BackendState.distanceMeters(latitude, longitude, place.latitude, place.longitude));
            List<Place> nearby = new ArrayList<>(circle(state, req).places);
            nearby.removeIf(place -> BackendState.distanceMeters(latitude, longitude, place.latitude, place.longitude) > NEARBY_METERS);
            nearby.sort(distance);
            return Res.json(placesJson(state, circle(state, req), nearby, req.user));
        });

        // Check-ins: JSON (checkin) or form (membercheckin, which answers the place)
        server.auth("POST", "/v3/circles/{circleId}/checkin", req -> {
            checkIn(state, req, circle(state, req));
            return Res.ok();
        });
        server.auth("POST", "/v3/circles/{circleId}/membercheckin", req -> {
            Circle circle = circle(state, req);
            return Res.json(state.placeJson(checkIn(state, req, circle), req.user, circle));
        });
    }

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

    private static Circle circle(BackendState state, Req req) {
        return state.circleFor(req.user, req.path("circleId"));
    }

    private static Circle adminCircle(BackendState state, Req req) {
        Circle circle = circle(state, req);
        state.requireAdmin(circle, req.user);
        return circle;
    }

    private static Member self(BackendState state, Req req) {
        return circle(state, req).members.get(req.user.id);
    }

    private static int adminCount(Circle circle) {
        return (int) circle.members.values().stream().filter(member -> member.admin).count();
    }

    static Member member(Circle circle, String memberId) {
        Member member = circle.members.get(memberId);
        if (member == null) {
            throw new ApiError(404, "No such member");
        }
        return member;
    }

    private static Place place(Circle circle, Req req) {
        Place place = circle.place(req.path("placeId"));
        if (place == null) {
            throw new ApiError(404, "No such place");
        }
        return place;
    }

    private static String circleType(String type) {
        String lower = type == null || type.isEmpty() ? "basic" : type.toLowerCase();
        if (!lower.matches("basic|caregivers|extended|temporary")) {
            throw new ApiError(400, "Unknown circle type " + type);
        }
        return lower;
    }

    private static String newCode(BackendState state) {
        StringBuilder code = new StringBuilder();
        while (code.length() < 6 || state.circles.values().stream().anyMatch(circle -> code.toString().equals(circle.code))) {
            code.setLength(code.length() == 6 ? 0 : code.length());
            code.append(CODE_LETTERS.charAt(BackendState.RANDOM.nextInt(CODE_LETTERS.length())));
        }
        return code.toString();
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
        return obj("code", circle.code, "circleId", circle.id, "expiry", circle.codeExpiry,
                "message", "Join my circle " + circle.name + " with the code " + circle.code);
    }

    private static JsonObject preferencesJson(Member member) {
        return obj("email", member.emailPref, "sms", member.smsPref, "push", member.pushPref,
                "shareLocation", member.shareLocation ? 1 : 0);
    }

    private static int flag(String value, int fallback) {
        return value == null ? fallback : "1".equals(value) || "true".equals(value) ? 1 : 0;
    }

    private static JsonObject placesJson(BackendState state, Circle circle, List<Place> places, Account viewer) {
        JsonArray array = new JsonArray();
        for (Place place : places == null ? circle.places : places) {
            array.add(state.placeJson(place, viewer, circle));
        }
        return obj("places", array);
    }

    /** The viewer's place alerts: {members: [{memberId, alerts: [{placeId, placeName, placeType, arrives, leaves}]}]}. */
    private static JsonObject placeAlertsJson(Circle circle, Account viewer, Place only) {
        JsonArray members = new JsonArray();
        for (String memberId : circle.members.keySet()) {
            JsonArray alerts = new JsonArray();
            for (Place place : only == null ? circle.places : List.of(only)) {
                boolean[] on = circle.members.get(viewer.id).placeAlerts.getOrDefault(place.id + "/" + memberId, new boolean[2]);
                alerts.add(obj("placeId", place.id, "placeName", place.name, "placeType", place.type, "arrives", on[0], "leaves", on[1]));
            }
            members.add(obj("memberId", memberId, "alerts", alerts));
        }
        return obj("members", members);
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

    /** A check-in at a place (found by id or source id, else added to the circle), told to the chosen members. */
    private static Place checkIn(BackendState state, Req req, Circle circle) {
        String sourceId = req.field("source_id");
        Place place = sourceId == null ? null : circle.place(sourceId);
        for (Place known : circle.places) {
            place = place == null && sourceId != null && sourceId.equals(known.sourceId) ? known : place;
        }
        double userLatitude = req.number("user_latitude", 0);
        double userLongitude = req.number("user_longitude", 0);
        if (place == null) {
            // Only the coordinates are always sent (the older client sends the other fields when it has them).
            String name = req.field("name") != null && !req.field("name").trim().isEmpty() ? req.field("name").trim() : "";
            place = new Place(circle.id, req.user.id, name, req.number("latitude", userLatitude),
                    req.number("longitude", userLongitude), 150f);
            place.source = req.field("source") != null ? req.field("source") : "u";
            place.sourceId = sourceId;
            place.selectionType = req.field("selection_type") != null ? req.field("selection_type") : "c";
            place.address = req.field("address") != null ? req.field("address") : "";
            place.priceLevel = (int) req.number("price_level", -1);
            place.website = req.field("website");
            for (int i = 0; req.form.containsKey("types[" + i + "]"); i++) {
                place.types.add((int) LocationRoutes.parse(req.form.get("types[" + i + "]")));
            }
            if (req.json != null && req.json.has("types") && req.json.get("types").isJsonArray()) {
                for (JsonElement type : req.json.getAsJsonArray("types")) {
                    place.types.add(type.getAsInt());
                }
            }
            circle.places.add(place);
        }
        circle.checkIns.add(new CheckIn(req.user.id, place.id, BackendState.now()));
        if (userLatitude != 0 || userLongitude != 0) {
            LocationRoutes.recordLocation(state, req.user, userLatitude, userLongitude, 50f, BackendState.now(), -1, false, true);
        }
        Set<String> receivers = new LinkedHashSet<>();
        if (req.json != null && req.json.has("receiverIds") && req.json.get("receiverIds").isJsonArray()) {
            req.json.getAsJsonArray("receiverIds").forEach(receiver -> receivers.add(receiver.getAsString()));
        }
        for (Map.Entry<String, String> field : req.form.entrySet()) {
            if (field.getKey().startsWith("receiverIds")) {
                receivers.add(field.getValue());
            }
        }
        receivers.retainAll(circle.members.keySet());
        JsonObject where = obj("latitude", place.latitude, "longitude", place.longitude, "name", place.name,
                "address1", place.address, "timestamp", BackendState.now());
        MessageRoutes.post(state, circle, req.user, receivers.isEmpty() ? null : receivers,
                req.user.fullName() + " checked in at " + place.name, null, where);
        return place;
    }
}

// Stand-in for the app's REST backend: driver behaviour (trip and event uploads, analysis status, engine token, watch
// list, crash emergency response) and the drive reports built from the uploaded trips (weekly member and circle
// stats, global crash stats, trips and trip details, driver/passenger tags).
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Alert;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.Member;
import com.miritec.backend.BackendState.Trip;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DriveRoutes {

    private static final String[][] COUNTS = {
            {"speedingCount", "SPEEDING", "SPEED_EXCEEDED"},
            {"hardBrakingCount", "HARD_BRAKING"},
            {"rapidAccelerationCount", "RAPID_ACCELERATION"},
            {"distractedCount", "DISTRACTED", "DISTRACTED_START"},
            {"crashCount", "CRASH"}};

    private DriveRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("POST", "/v3/driverbehavior/events", req -> {
            if (req.json == null) {
                throw new ApiError(400, "A JSON body is needed");
            }
            upload(state, req.user, req.json);
            boolean watched = state.circlesOf(req.user.id).stream().anyMatch(circle -> circle.driveWatchList.contains(req.user.id));
            return Res.json(obj("beingWatched", watched));
        });
        server.auth("POST", "/v4/driverbehavior/rawData", req -> {
            req.user.rawDriveData.add(req.require("rawData"));
            return Res.noContent();
        });
        server.auth("POST", "/v3/driverbehavior/status", req -> {
            req.user.driveAnalysisStatus = req.json == null ? null : BackendState.string(req.json, "enabled");
            if (req.user.driveAnalysisStatus == null) {
                throw new ApiError(400, "Missing enabled");
            }
            req.user.settings.addProperty("driveSdk", req.user.driveAnalysisStatus);
            return Res.noContent();
        });
        server.auth("GET", "/v4/driverbehavior/token", req -> Res.json(obj("token", state.issueToken(req.user.id), "status", "success")));
        server.auth("POST", "/v3/driverbehavior/cancelEmergencyResponse", req -> {
            for (int i = state.alerts.size() - 1; i >= 0; i--) {
                Alert alert = state.alerts.get(i);
                if ("crash".equals(alert.type()) && req.user.id.equals(alert.userId())) {
                    state.alerts.add(new Alert("crashCanceled", alert.circleId(), req.user.id, alert.detail()));
                    return Res.noContent();
                }
            }
            throw new ApiError(404, "No crash to cancel");
        });
        server.auth("GET", "/v3/circles/{circleId}/driverbehavior/watchlist",
                req -> Res.json(watchListJson(state, state.circleFor(req.user, req.path("circleId")))));
        server.auth("POST", "/v3/circles/{circleId}/driverbehavior/watchlist", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            if (req.json == null || !req.json.has("usersToWatch")) {
                throw new ApiError(400, "Missing usersToWatch");
            }
            circle.driveWatchList.clear();
            for (JsonElement id : req.json.getAsJsonArray("usersToWatch")) {
                if (circle.members.containsKey(id.getAsString())) {
                    circle.driveWatchList.add(id.getAsString());
                }
            }
            return Res.json(watchListJson(state, circle));
        });

        server.auth("GET", "/v3/circles/{circleId}/users/{userId}/driverbehavior/stats",
                req -> Res.json(weekJson(state, req, "week")));
        server.auth("GET", "/v3/drivereport/circle/{circleId}/user/{userId}/stats",
                req -> Res.json(weekJson(state, req, "weekOffset")));
        server.auth("GET", "/v3/drivereport/circle/{circleId}/stats", req -> Res.json(weekJson(state, req, "weekOffset")));
        server.auth("GET", "/v4/drivereport/globalstats", req -> {
            long trips = 0;
            long crashes = 0;
            for (Account account : state.accounts.values()) {
                for (Trip trip : account.trips) {
                    trips++;
                    crashes += trip.count("CRASH");
                }
            }
            return Res.json(obj("totalTrips", trips, "crashCount", crashes));
        });
        server.auth("GET", "/v3/circles/{circleId}/users/{userId}/driverbehavior/trips", req -> {
            Account driver = memberAccount(state, req);
            long start = req.queryLong("startTime", 0);
            long end = req.queryLong("endTime", Long.MAX_VALUE);
            String eventType = req.query.get("eventType");
            JsonArray trips = new JsonArray();
            for (Trip trip : driver.trips) {
                if (trip.startTime() >= start && trip.startTime() <= end && (eventType == null || eventType.isEmpty()
                        || count(trip, eventType.toUpperCase()) > 0)) {
                    trips.add(tripJson(driver, trip, false));
                }
            }
            return Res.json(obj("trips", trips));
        });
        server.auth("GET", "/v3/circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}", req -> {
            Account driver = memberAccount(state, req);
            return Res.json(obj("trip", tripJson(driver, trip(driver, req.path("tripId"), true), true)));
        });
        server.auth("PUT", "/v3/circles/{circleId}/users/{userId}/driverbehavior/trips/{tripId}", req -> {
            Account driver = memberAccount(state, req);
            if (driver != req.user) {
                throw new ApiError(403, "Only the driver can tag a drive");
            }
            long tag = req.queryLong("usertag", -1);
            if (tag != 0 && tag != 1) {
                throw new ApiError(400, "usertag must be 0 (driver) or 1 (passenger)");
            }
            trip(driver, req.path("tripId"), true).userTag = (int) tag;
            return Res.ok();
        });
    }

    /** A trip ({trip: {...}} or the trip itself) and/or {events: [...]}; a crash event raises a crash alert. */
    private static void upload(BackendState state, Account user, JsonObject body) {
        JsonObject fields = body.has("trip") && body.get("trip").isJsonObject() ? body.getAsJsonObject("trip")
                : body.has("startTime") ? body : null;
        if (fields != null) {
            String id = BackendState.string(fields, fields.has("tripId") ? "tripId" : "id");
            if (id == null) {
                throw new ApiError(400, "A trip without an id");
            }
            Trip trip = trip(user, id, false);
            if (trip == null) {
                user.trips.add(new Trip(id, fields.deepCopy()));
            } else {
                for (String key : fields.keySet()) {
                    trip.fields.add(key, fields.get(key).deepCopy());
                }
            }
        }
        if (body.has("events") && body.get("events").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                String tripId = BackendState.string(event, "tripId");
                Trip trip = tripId == null ? null : trip(user, tripId, false);
                if (trip == null && tripId != null) {
                    trip = new Trip(tripId, obj("startTime", timestamp(event)));
                    user.trips.add(trip);
                }
                if (trip != null) {
                    trip.events.add(event.deepCopy());
                }
                if ("CRASH".equals(BackendState.string(event, "eventType"))) {
                    crash(state, user, tripId);
                }
            }
        }
    }

    private static void crash(BackendState state, Account user, String tripId) {
        for (Circle circle : state.circlesOf(user.id)) {
            state.alerts.add(new Alert("crash", circle.id, user.id, tripId));
            for (Member member : circle.members.values()) {
                if (!member.accountId.equals(user.id)) {
                    state.push(state.accounts.get(member.accountId), user.firstName + " may have been in a crash");
                }
            }
        }
    }

    private static long timestamp(JsonObject event) {
        String time = BackendState.string(event, event.has("timestamp") ? "timestamp" : "eventTime");
        return time == null ? BackendState.now() : (long) Double.parseDouble(time);
    }

    /** The user's trip with that id; null when absent, unless it is required (then 404). */
    private static Trip trip(Account user, String id, boolean required) {
        for (Trip trip : user.trips) {
            if (trip.id.equals(id)) {
                return trip;
            }
        }
        if (required) {
            throw new ApiError(404, "No such drive");
        }
        return null;
    }

    private static Account memberAccount(BackendState state, Req req) {
        Circle circle = state.circleFor(req.user, req.path("circleId"));
        if (!circle.members.containsKey(req.path("userId"))) {
            throw new ApiError(404, "No such member");
        }
        return state.accounts.get(req.path("userId"));
    }

    /** Events of a type, counting the types that mean the same (SPEEDING and SPEED_EXCEEDED...) together. */
    private static int count(Trip trip, String eventType) {
        for (String[] kind : COUNTS) {
            if (Arrays.asList(kind).subList(1, kind.length).contains(eventType)) {
                return Arrays.stream(kind, 1, kind.length).mapToInt(trip::count).sum();
            }
        }
        return trip.count(eventType);
    }

    /** A drive counts for driving stats unless it was tagged (or recorded) as a passenger or non-driving trip. */
    private static boolean driving(Trip trip) {
        int mode = trip.userTag >= 0 ? trip.userTag : trip.fields.has("userMode") ? (int) number(trip.fields, "userMode") : 0;
        return mode == 0 && (!trip.fields.has("driveType") || number(trip.fields, "driveType") == 2);
    }

    private static double number(JsonObject json, String name) {
        String value = BackendState.string(json, name);
        try {
            return value == null ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject tripJson(Account driver, Trip trip, boolean details) {
        long start = (long) number(trip.fields, "startTime");
        long end = trip.fields.has("endTime") ? (long) number(trip.fields, "endTime") : start;
        JsonObject json = obj("tripId", trip.id, "userId", driver.id, "topSpeed", number(trip.fields, "topSpeed"),
                "averageSpeed", number(trip.fields, "averageSpeed"), "distance", number(trip.fields, "distance"),
                "startTime", start, "endTime", end, "duration", Math.max(0, end - start), "score", (int) number(trip.fields, "score"),
                "driveType", trip.fields.has("driveType") ? (int) number(trip.fields, "driveType") : 2,
                "userMode", Integer.toString((int) number(trip.fields, "userMode")),
                "userTag", trip.userTag >= 0 ? Integer.toString(trip.userTag) : null, "sdk", trip.fields.get("sdk"));
        for (String[] kind : COUNTS) {
            json.addProperty(kind[0], count(trip, kind[1]));
        }
        if (details) {
            JsonArray events = new JsonArray();
            for (JsonObject event : trip.events) {
                events.add(obj("tripId", trip.id, "userId", driver.id,
                        "eventId", BackendState.string(event, event.has("eventId") ? "eventId" : "id"),
                        "eventTime", timestamp(event), "eventType", BackendState.string(event, "eventType"),
                        "speed", number(event, "speed"), "averageSpeed", number(event, "averageSpeed"),
                        "topSpeed", number(event, "topSpeed"), "distance", number(event, "distance"), "location", event.get("location")));
            }
            json.add("events", events);
            json.add("waypoints", trip.fields.has("waypoints") ? trip.fields.get("waypoints") : new JsonArray());
        }
        return json;
    }

    private static JsonObject watchListJson(BackendState state, Circle circle) {
        JsonArray watchList = new JsonArray();
        for (String id : circle.driveWatchList) {
            watchList.add(id);
        }
        JsonObject sdkEnabled = new JsonObject();
        for (Member member : circle.members.values()) {
            String status = state.accounts.get(member.accountId).driveAnalysisStatus;
            sdkEnabled.addProperty(member.accountId, status == null ? "UNSET" : status);
        }
        return obj("watchlist", watchList, "sdkEnabled", sdkEnabled);
    }

    /**
     * A week of drives (week or weekOffset N: N weeks before the current one, which starts on Sunday, UTC) of one
     * member, or of every member of the circle when the path names no user: each day's totals and the week's.
     */
    private static JsonObject weekJson(BackendState state, Req req, String weekParameter) {
        Circle circle = state.circleFor(req.user, req.path("circleId"));
        List<Account> drivers = new ArrayList<>();
        for (Member member : circle.members.values()) {
            if (req.path("userId") == null || member.accountId.equals(memberAccount(state, req).id)) {
                drivers.add(state.accounts.get(member.accountId));
            }
        }
        LocalDate firstDay = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
                .minusWeeks(Math.abs(req.queryLong(weekParameter, 0)));
        JsonArray daily = new JsonArray();
        List<JsonObject> weekTrips = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            long from = firstDay.plusDays(day).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            List<JsonObject> dayTrips = new ArrayList<>();
            for (Account driver : drivers) {
                for (Trip trip : driver.trips) {
                    if (trip.startTime() >= from && trip.startTime() < from + 86400 && driving(trip)) {
                        dayTrips.add(tripJson(driver, trip, false));
                    }
                }
            }
            JsonObject totals = totals(dayTrips);
            totals.addProperty("date", firstDay.plusDays(day).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
            totals.add("trips", totals.remove("totalTrips"));
            daily.add(totals);
            weekTrips.addAll(dayTrips);
        }
        String userId = req.path("userId") == null ? "" : req.path("userId");
        return obj("daily", daily, "week", totals(weekTrips), "user", obj("userId", userId, "user_id", userId));
    }

    private static JsonObject totals(List<JsonObject> trips) {
        double distance = 0;
        double topSpeed = 0;
        long duration = 0;
        int excessSpeedTrips = 0;
        long[] counts = new long[COUNTS.length];
        for (JsonObject trip : trips) {
            distance += trip.get("distance").getAsDouble();
            duration += trip.get("duration").getAsLong();
            topSpeed = Math.max(topSpeed, trip.get("topSpeed").getAsDouble());
            excessSpeedTrips += trip.get("speedingCount").getAsInt() > 0 ? 1 : 0;
            for (int k = 0; k < COUNTS.length; k++) {
                counts[k] += trip.get(COUNTS[k][0]).getAsLong();
            }
        }
        JsonObject json = obj("distance", distance, "topSpeed", topSpeed, "totalTrips", trips.size(),
                "excessSpeedTrips", excessSpeedTrips, "duration", duration);
        for (int k = 0; k < COUNTS.length; k++) {
            json.addProperty(COUNTS[k][0], counts[k]);
        }
        return json;
    }
}

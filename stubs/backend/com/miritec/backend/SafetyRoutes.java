// Stand-in for the app's REST backend: emergency contacts, help alerts (which message the circle and text the sender's
// emergency contacts), and crimes, offenders and police/fire/hospital points near a place, from SafetyData.
package com.miritec.backend;

import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Alert;
import com.miritec.backend.BackendState.Circle;
import com.miritec.backend.BackendState.EmergencyContact;
import com.miritec.backend.BackendState.Message;

final class SafetyRoutes {

    private static final double SAFETY_POINT_METERS = 10000;

    private SafetyRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        JsonObject data = new JsonParser().parse(SafetyData.JSON).getAsJsonObject();
        JsonArray crimes = data.getAsJsonArray("crimes");
        long now = BackendState.now();
        for (JsonElement crime : crimes) {
            JsonObject json = crime.getAsJsonObject();
            json.addProperty("incidentDate", now - json.remove("daysAgo").getAsLong() * 86400);
        }
        JsonArray offenders = data.getAsJsonArray("offenders");
        JsonArray safetyPoints = data.getAsJsonArray("safetyPoints");

        server.auth("GET", "/v3/circles/{circleId}/emergencyContacts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            JsonArray contacts = new JsonArray();
            for (EmergencyContact contact : circle.emergencyContacts) {
                if (contact.ownerId.equals(req.user.id)) {
                    contacts.add(state.emergencyContactJson(contact));
                }
            }
            return Res.json(obj("emergencyContacts", contacts));
        });
        server.auth("POST", "/v3/circles/{circleId}/emergencyContacts", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            if (req.json == null || BackendState.string(req.json, "firstName") == null) {
                throw new ApiError(400, "An emergency contact needs a first name");
            }
            JsonObject fields = req.json.deepCopy();
            fields.remove("id");
            EmergencyContact contact = new EmergencyContact(req.user.id, fields);
            circle.emergencyContacts.add(contact);
            String invite = req.user.fullName() + " added you as an emergency contact";
            for (String phone : contactValues(fields, "phoneNumbers")) {
                state.send("sms", phone, invite);
            }
            for (String email : contactValues(fields, "emails")) {
                state.send("email", email, invite);
            }
            return Res.json(obj("emergencyContact", state.emergencyContactJson(contact)));
        });
        server.auth("DELETE", "/v3/circles/{circleId}/emergencyContacts/{serverId}", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            circle.emergencyContacts.remove(ownContact(circle, req.path("serverId"), req.user));
            return Res.noContent();
        });
        server.auth("POST", "/v3/circles/{circleId}/emergencyContacts/{contactId}/avatar", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            EmergencyContact contact = ownContact(circle, req.path("contactId"), req.user);
            contact.avatar = AccountRoutes.storeFile(state, req);
            return Res.json(obj("emergencyContact", state.emergencyContactJson(contact)));
        });
        server.auth("POST", "/v3/circles/{circleId}/messages", req -> {
            Circle circle = state.circleFor(req.user, req.path("circleId"));
            String type = req.require("type");
            Message message = "panic".equals(type) ? helpAlert(state, circle, req.user)
                    : MessageRoutes.post(state, circle, req.user, null, req.user.firstName + ": " + type, null, null);
            JsonArray messages = new JsonArray();
            messages.add(state.messageJson(message, req.user.id));
            return Res.json(obj("messages", messages));
        });

        server.auth("GET", "/v3/crimes", req -> {
            double[] box = boundingBox(req);
            long start = req.queryLong("startDate", 0);
            long end = req.queryLong("endDate", Long.MAX_VALUE);
            JsonArray found = new JsonArray();
            for (JsonElement element : crimes) {
                JsonObject crime = element.getAsJsonObject();
                long date = crime.get("incidentDate").getAsLong();
                if (inside(crime, box) && date >= start && date <= end) {
                    found.add(crime);
                }
            }
            return Res.json(obj("crimes", page(req, found, "maxCrimes")));
        });
        server.auth("GET", "/v3/offenders", req -> {
            double[] box = boundingBox(req);
            JsonArray found = new JsonArray();
            for (JsonElement offender : offenders) {
                if (inside(offender.getAsJsonObject(), box)) {
                    found.add(offender);
                }
            }
            return Res.json(obj("offenders", page(req, found, null)));
        });
        server.auth("GET", "/v3/safetyPoints", req -> {
            double latitude = req.queryDouble("centerPoint[latitude]");
            double longitude = req.queryDouble("centerPoint[longitude]");
            JsonArray found = new JsonArray();
            for (JsonElement element : safetyPoints) {
                JsonObject point = element.getAsJsonObject();
                if (BackendState.distanceMeters(latitude, longitude, point.get("latitude").getAsDouble(),
                        point.get("longitude").getAsDouble()) <= SAFETY_POINT_METERS) {
                    found.add(point);
                }
            }
            return Res.json(obj("safetyPoints", found));
        });
    }

    /** A help alert: recorded, posted to the circle, and texted or mailed to the sender's emergency contacts there; the posted message. */
    private static Message helpAlert(BackendState state, Circle circle, Account sender) {
        state.alerts.add(new Alert("help", circle.id, sender.id, null));
        BackendState.Location location = sender.location();
        JsonObject where = location == null ? null
                : obj("latitude", location.latitude, "longitude", location.longitude, "timestamp", location.endTimestamp);
        String at = location == null ? "" : " near " + location.latitude + "," + location.longitude;
        Message message = MessageRoutes.post(state, circle, sender, null, sender.fullName() + " needs help" + at, null, where);
        message.intention = "pan";
        for (EmergencyContact contact : circle.emergencyContacts) {
            if (contact.ownerId.equals(sender.id)) {
                for (String phone : contactValues(contact.data, "phoneNumbers")) {
                    state.send("sms", phone, sender.fullName() + " sent you a help alert" + at);
                }
                for (String email : contactValues(contact.data, "emails")) {
                    state.send("email", email, sender.fullName() + " sent you a help alert" + at);
                }
            }
        }
        return message;
    }

    /** The phone numbers or e-mail addresses of a contact: entries {phone|email, type, countryCode}. */
    private static java.util.List<String> contactValues(JsonObject contact, String listName) {
        java.util.List<String> values = new java.util.ArrayList<>();
        if (contact.has(listName) && contact.get(listName).isJsonArray()) {
            for (JsonElement entry : contact.getAsJsonArray(listName)) {
                if (entry.isJsonObject()) {
                    String value = BackendState.string(entry.getAsJsonObject(), "phone");
                    if (value == null) {
                        value = BackendState.string(entry.getAsJsonObject(), "email");
                    }
                    if (value != null) {
                        values.add(value);
                    }
                }
            }
        }
        return values;
    }

    private static EmergencyContact ownContact(Circle circle, String contactId, Account user) {
        for (EmergencyContact contact : circle.emergencyContacts) {
            if (contact.id.equals(contactId) && contact.ownerId.equals(user.id)) {
                return contact;
            }
        }
        throw new ApiError(404, "No such emergency contact");
    }

    /** {north, west, south, east} from the boundingBox[...] query, whichever way round the corners come. */
    private static double[] boundingBox(Req req) {
        double top = req.queryDouble("boundingBox[topLeftLatitude]");
        double left = req.queryDouble("boundingBox[topLeftLongitude]");
        double bottom = req.queryDouble("boundingBox[bottomRightLatitude]");
        double right = req.queryDouble("boundingBox[bottomRightLongitude]");
        return new double[]{Math.max(top, bottom), Math.min(left, right), Math.min(top, bottom), Math.max(left, right)};
    }

    private static boolean inside(JsonObject item, double[] box) {
        double latitude = item.get("latitude").getAsDouble();
        double longitude = item.get("longitude").getAsDouble();
        return latitude <= box[0] && latitude >= box[2] && longitude >= box[1] && longitude <= box[3];
    }

    /** page (1-based) and pageSize, or a plain maximum; everything when none is given. */
    private static JsonArray page(Req req, JsonArray all, String maxName) {
        long size = req.queryLong("pageSize", maxName == null ? Long.MAX_VALUE : req.queryLong(maxName, Long.MAX_VALUE));
        long first = (Math.max(1, req.queryLong("page", 1)) - 1) * (size == Long.MAX_VALUE ? 0 : size);
        JsonArray page = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            if (i >= first && page.size() < size) {
                page.add(all.get(i));
            }
        }
        return page;
    }
}

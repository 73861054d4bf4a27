// Stand-in for the app's REST backend: the in-memory state behind BackendStandIn (accounts, tokens, circles, members,
// places, messages, emergency contacts, trips, feature flags...), and the JSON shapes the app's gson models read.
// Premium is always unpaid here. Tests may read this state, seed it, and read what the backend "sent" (outbox).
package com.miritec.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public final class BackendState {

    static final SecureRandom RANDOM = new SecureRandom();

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, Circle> circles = new LinkedHashMap<>();
    final Map<String, MemberRequest> memberRequests = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, Integer> featureFlags = new LinkedHashMap<>();
    final Map<String, Integer> circleFeatureFlags = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final List<Outgoing> outbox = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();

    // ---------------------------------------------------------------------------------------------------------------
    // What tests may read or seed

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account account(String id) {
        return accounts.get(id);
    }

    public synchronized Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    public synchronized List<Circle> circles() {
        return new ArrayList<>(circles.values());
    }

    public synchronized Circle circle(String id) {
        return circles.get(id);
    }

    /** SMS, e-mail and push messages the backend would have sent, oldest first. */
    public synchronized List<Outgoing> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Help alerts, place arrivals and departures, crash reports... that the backend raised, oldest first. */
    public synchronized List<Alert> alerts() {
        return new ArrayList<>(alerts);
    }

    /** Sets a feature flag (experiment) for every circle and for the user; GET experiments reports it. */
    public synchronized void setFeatureFlag(String name, int value) {
        featureFlags.put(name, value);
    }

    /** Sets a feature flag for one circle only. */
    public synchronized void setFeatureFlag(String name, String circleId, int value) {
        circleFeatureFlags.put(name + "\n" + circleId, value);
    }

    /** Seeds an account, as POST users would create it. */
    public synchronized Account createAccount(String firstName, String lastName, String email, String phone,
                                              String countryCode, String password) {
        if (email != null && accountByEmail(email) != null || phone != null && accountByPhone(phone, countryCode) != null) {
            throw new IllegalStateException("An account with that e-mail or phone exists");
        }
        Account account = new Account(newId(), firstName, lastName, email, phone, countryCode, password);
        accounts.put(account.id, account);
        return account;
    }

    /** Seeds a circle with its creator as admin, as POST circles would create it. */
    public synchronized Circle createCircle(String creatorId, String name) {
        Circle circle = new Circle(newId(), name, "basic");
        circles.put(circle.id, circle);
        circle.addMember(creatorId, true);
        return circle;
    }

    /** Issues a bearer token for an account, as a sign-in would. */
    public synchronized String issueToken(String accountId) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), accountId);
        return token.toString();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Data

    public static final class Account {
        public final String id;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String countryCode;
        public String avatar;
        public final long createdAt = now();
        public boolean phoneVerified;
        public String driveAnalysisStatus;
        public final JsonObject settings = new JsonObject();
        public final Map<String, String> issues = new LinkedHashMap<>();
        public final List<Map<String, String>> devices = new ArrayList<>();
        public final List<Location> history = new ArrayList<>();
        public final List<Trip> trips = new ArrayList<>();
        /** Physical-activity samples as uploaded (POST activities), oldest first. */
        public final List<String> activityUploads = new ArrayList<>();
        /** Raw driving-engine data as uploaded (POST v4/driverbehavior/rawData), oldest first. */
        public final List<String> rawDriveData = new ArrayList<>();
        private String salt;
        private String passwordHash;

        Account(String id, String firstName, String lastName, String email, String phone, String countryCode, String password) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName == null ? "" : lastName;
            this.email = email;
            this.phone = phone;
            this.countryCode = countryCode;
            setPassword(password);
            JsonObject map = new JsonObject();
            for (String layer : new String[]{"police", "fire", "hospital", "sexOffenders", "crime"}) {
                map.addProperty(layer, false);
            }
            map.addProperty("crimeDuration", "30");
            JsonObject alertSettings = new JsonObject();
            alertSettings.addProperty("crime", false);
            settings.add("map", map);
            settings.add("alerts", alertSettings);
            settings.addProperty("locale", "en_US");
            settings.addProperty("dateFormat", "MM/dd/yyyy");
            settings.addProperty("timeZone", "UTC");
            settings.addProperty("unitOfMeasure", "i");
            settings.addProperty("driveSdk", "UNSET");
        }

        void setPassword(String password) {
            salt = newId();
            passwordHash = hash(salt + password);
        }

        public boolean passwordMatches(String password) {
            return password != null && passwordHash.equals(hash(salt + password));
        }

        public String fullName() {
            return (firstName + " " + lastName).trim();
        }

        /** The newest location, or null before the first upload. */
        public Location location() {
            return history.isEmpty() ? null : history.get(history.size() - 1);
        }
    }

    /** One stay at a point: a location upload, extended while the user stays within its accuracy. */
    public static final class Location {
        public final double latitude;
        public final double longitude;
        public final float accuracy;
        public final long startTimestamp;
        public long endTimestamp;
        public int battery = -1;
        public boolean charging;
        public boolean wifiOn = true;
        public boolean inTransit;
        public String address1 = "";
        public String address2 = "";

        Location(double latitude, double longitude, float accuracy, long timestamp) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.startTimestamp = timestamp;
            this.endTimestamp = timestamp;
        }
    }

    public static final class Circle {
        public final String id;
        public String name;
        public String type;
        public final long createdAt = now();
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Place> places = new ArrayList<>();
        public final List<MessageThread> threads = new ArrayList<>();
        public final List<EmergencyContact> emergencyContacts = new ArrayList<>();
        public final List<CheckIn> checkIns = new ArrayList<>();
        /** Members whose completed drives the circle watches (driver-behaviour watch list). */
        public final Set<String> driveWatchList = new LinkedHashSet<>();
        public String code;
        public long codeExpiry;

        Circle(String id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public Member addMember(String accountId, boolean admin) {
            Member member = members.get(accountId);
            if (member == null) {
                member = new Member(accountId, admin, members.size());
                members.put(accountId, member);
                for (MessageThread thread : threads) {
                    if (thread.wholeCircle) {
                        thread.participants.add(accountId);
                    }
                }
            }
            return member;
        }

        public Place place(String placeId) {
            for (Place place : places) {
                if (place.id.equals(placeId)) {
                    return place;
                }
            }
            return null;
        }

        /** The circle place that contains the point, the smallest first; null if none. */
        Place placeAt(double latitude, double longitude) {
            Place best = null;
            for (Place place : places) {
                if (distanceMeters(latitude, longitude, place.latitude, place.longitude) <= place.radius
                        && (best == null || place.radius < best.radius)) {
                    best = place;
                }
            }
            return best;
        }
    }

    public static final class Member {
        public final String accountId;
        public boolean admin;
        public final int position;
        public final long joinedAt = now();
        public boolean shareLocation = true;
        public long shareOffTimestamp = -1;
        /** Notification preferences of this member for the circle (1 on, 0 off). */
        public int emailPref = 1;
        public int smsPref = 1;
        public int pushPref = 1;
        /** Low-battery alerts this member wants, by member id. */
        public final Map<String, Boolean> lowBatteryAlerts = new LinkedHashMap<>();
        /** Place alerts this member wants, keyed "placeId/memberId": {arrives, leaves}. */
        public final Map<String, boolean[]> placeAlerts = new LinkedHashMap<>();

        Member(String accountId, boolean admin, int position) {
            this.accountId = accountId;
            this.admin = admin;
            this.position = position;
        }
    }

    public static final class Place {
        public final String id;
        public final String circleId;
        public final String ownerId;
        public String name;
        public double latitude;
        public double longitude;
        public float radius;
        public String address = "";
        public int type = 1;
        public String source = "l";
        public String sourceId;
        public String selectionType = "g";
        public final List<Integer> types = new ArrayList<>();
        public int priceLevel = -1;
        public String website;

        Place(String id, String circleId, String ownerId, String name, double latitude, double longitude, float radius) {
            this.id = id;
            this.circleId = circleId;
            this.ownerId = ownerId;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    public static final class MessageThread {
        public final String id;
        public final boolean wholeCircle;
        public final Set<String> participants = new TreeSet<>();
        public final List<Message> messages = new ArrayList<>();
        public final Set<String> hiddenFor = new LinkedHashSet<>();

        MessageThread(String id, boolean wholeCircle) {
            this.id = id;
            this.wholeCircle = wholeCircle;
        }
    }

    public static final class Message {
        public final String id;
        public final String threadId;
        public final String senderId;
        public final String text;
        public final long timestamp = now();
        public String clientId;
        public String type = "m";
        public String intention;
        public JsonObject photo;
        public JsonObject location;
        public boolean deleted;
        public final Set<String> readBy = new LinkedHashSet<>();

        Message(String id, String threadId, String senderId, String text) {
            this.id = id;
            this.threadId = threadId;
            this.senderId = senderId;
            this.text = text;
            readBy.add(senderId);
        }
    }

    public static final class EmergencyContact {
        public final String id;
        public final String ownerId;
        public final JsonObject data;
        public String avatar;
        public int accepted;

        EmergencyContact(String id, String ownerId, JsonObject data) {
            this.id = id;
            this.ownerId = ownerId;
            this.data = data;
        }
    }

    public static final class CheckIn {
        public final String userId;
        public final String placeId;
        public final long time = now();

        CheckIn(String userId, String placeId) {
            this.userId = userId;
            this.placeId = placeId;
        }
    }

    /** A drive reported by the driving engine: its fields as uploaded, and the events that arrived for it. */
    public static final class Trip {
        public final String id;
        public final JsonObject fields;
        public final List<JsonObject> events = new ArrayList<>();
        public int userTag = -1;

        Trip(String id, JsonObject fields) {
            this.id = id;
            this.fields = fields;
        }

        long startTime() {
            return fields.has("startTime") ? fields.get("startTime").getAsLong() : 0;
        }

        int count(String eventType) {
            int n = 0;
            for (JsonObject event : events) {
                if (eventType.equals(string(event, "eventType"))) {
                    n++;
                }
            }
            return n;
        }
    }

    static final class MemberRequest {
        final String id;
        final String circleId;
        final String fromId;
        final String memberId;
        final String type;
        final long createdAt = now();

        MemberRequest(String id, String circleId, String fromId, String memberId, String type) {
            this.id = id;
            this.circleId = circleId;
            this.fromId = fromId;
            this.memberId = memberId;
            this.type = type;
        }
    }

    /** Something the backend sent to a person: channel "sms", "email" or "push". */
    public static final class Outgoing {
        public final String channel;
        public final String to;
        public final String text;

        Outgoing(String channel, String to, String text) {
            this.channel = channel;
            this.to = to;
            this.text = text;
        }

        @Override
        public String toString() {
            return channel + " to " + to + ": " + text;
        }
    }

    /** An alert the backend raised: type "help", "arrival", "departure", "lowBattery", "crash"... */
    public static final class Alert {
        public final String type;
        public final String circleId;
        public final String userId;
        public final String detail;
        public final long time = now();

        Alert(String type, String circleId, String userId, String detail) {
            this.type = type;
            this.circleId = circleId;
            this.userId = userId;
            this.detail = detail;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Lookups shared by the routes

    Account accountForAuthorization(String header) {
        if (header == null) {
            return null;
        }
        String token = header.contains(" ") ? header.substring(header.indexOf(' ') + 1).trim() : header.trim();
        String accountId = tokens.get(token);
        return accountId == null ? null : accounts.get(accountId);
    }

    void revokeToken(String header) {
        if (header != null) {
            tokens.remove(header.contains(" ") ? header.substring(header.indexOf(' ') + 1).trim() : header.trim());
        }
    }

    Account accountByPhone(String phone, String countryCode) {
        String digits = digits(phone);
        for (Account account : accounts.values()) {
            if (account.phone != null && !digits.isEmpty() && digits(account.phone).equals(digits)
                    && (countryCode == null || account.countryCode == null || digits(account.countryCode).equals(digits(countryCode)))) {
                return account;
            }
        }
        return null;
    }

    List<Circle> circlesOf(String accountId) {
        List<Circle> result = new ArrayList<>();
        for (Circle circle : circles.values()) {
            if (circle.members.containsKey(accountId)) {
                result.add(circle);
            }
        }
        return result;
    }

    /** The circle, if the user is in it; 404 otherwise, so circles of others stay hidden. */
    Circle circleFor(Account user, String circleId) {
        Circle circle = circles.get(circleId);
        if (circle == null || !circle.members.containsKey(user.id)) {
            throw new BackendStandIn.ApiError(404, "Circle not found");
        }
        return circle;
    }

    void requireAdmin(Circle circle, Account user) {
        if (!circle.members.get(user.id).admin) {
            throw new BackendStandIn.ApiError(403, "Only a circle admin can do that");
        }
    }

    void send(String channel, String to, String text) {
        if (to != null && !to.isEmpty()) {
            outbox.add(new Outgoing(channel, to, text));
        }
    }

    /** Pushes a notice to every device of the account (the push channel, recorded in the outbox). */
    void push(Account account, String text) {
        if (account != null) {
            send("push", account.id, text);
        }
    }

    int featureFlag(String name, String circleId) {
        Integer value = circleId == null ? null : circleFeatureFlags.get(name + "\n" + circleId);
        if (value == null) {
            value = featureFlags.get(name);
        }
        return value == null ? 0 : value;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // JSON in the shapes the app's models read

    /** The signed-in user (users/me, sign-in replies): a member plus its settings. */
    JsonObject userJson(Account account) {
        JsonObject json = personJson(account);
        json.addProperty("isAdmin", true);
        json.add("settings", account.settings.deepCopy());
        Location location = account.location();
        if (location != null) {
            json.add("location", locationJson(account, location, null));
        }
        return json;
    }

    private JsonObject personJson(Account account) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("firstName", account.firstName);
        json.addProperty("lastName", account.lastName);
        json.addProperty("loginEmail", account.email == null ? "" : account.email);
        json.addProperty("loginPhone", account.phone == null ? "" : account.phone);
        json.addProperty("avatar", account.avatar);
        json.addProperty("createdAt", account.createdAt);
        JsonArray communications = new JsonArray();
        if (account.phone != null && !account.phone.isEmpty()) {
            communications.add(communication("Voice", "Mobile", account.phone));
        }
        if (account.email != null && !account.email.isEmpty()) {
            communications.add(communication("Email", "Email", account.email));
        }
        json.add("communications", communications);
        json.add("issues", issuesJson(account));
        return json;
    }

    private static JsonObject communication(String channel, String type, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("channel", channel);
        json.addProperty("type", type);
        json.addProperty("value", value);
        return json;
    }

    private static JsonObject issuesJson(Account account) {
        String type = null;
        if ("0".equals(account.issues.get("locationPermissions"))) {
            type = "lp";
        } else if ("0".equals(account.issues.get("locationServices"))) {
            type = "ls";
        } else if ("1".equals(account.issues.get("powerSaveMode"))) {
            type = "ps";
        } else if ("1".equals(account.issues.get("loggedOut"))) {
            type = "lo";
        }
        JsonObject json = new JsonObject();
        json.addProperty("disconnected", type != null && !"ps".equals(type));
        json.addProperty("troubleshooting", type != null);
        if (type != null) {
            json.addProperty("type", type);
        }
        return json;
    }

    /** A member of a circle, as seen by the members of that circle. */
    JsonObject memberJson(Circle circle, Member member) {
        Account account = accounts.get(member.accountId);
        JsonObject json = personJson(account);
        json.addProperty("isAdmin", member.admin);
        json.addProperty("position", member.position);
        json.addProperty("circleId", circle.id);
        JsonObject features = new JsonObject();
        features.addProperty("device", true);
        features.addProperty("smartphone", true);
        features.addProperty("nonSmartphoneLocating", false);
        features.addProperty("shareLocation", member.shareLocation);
        features.addProperty("shareOffTimestamp", member.shareOffTimestamp);
        features.addProperty("pendingInvite", false);
        features.addProperty("mapDisplay", true);
        json.add("features", features);
        Location location = account.location();
        if (location != null && member.shareLocation) {
            json.add("location", locationJson(account, location, circle));
        }
        return json;
    }

    /** A location record; numbers as strings and flags as "0"/"1", as the app's location parsers expect. */
    JsonObject locationJson(Account account, Location location, Circle circle) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", account.id);
        json.addProperty("latitude", Double.toString(location.latitude));
        json.addProperty("longitude", Double.toString(location.longitude));
        json.addProperty("accuracy", Float.toString(location.accuracy));
        json.addProperty("startTimestamp", location.startTimestamp);
        json.addProperty("endTimestamp", location.endTimestamp);
        json.addProperty("since", location.startTimestamp);
        json.addProperty("timestamp", location.endTimestamp);
        json.addProperty("address1", location.address1);
        json.addProperty("address2", location.address2);
        json.addProperty("shortAddress", location.address1);
        Place place = circle == null ? null : circle.placeAt(location.latitude, location.longitude);
        json.addProperty("name", place == null ? "" : place.name);
        json.addProperty("battery", location.battery < 0 ? "" : Integer.toString(location.battery));
        json.addProperty("charge", location.charging ? "1" : "0");
        json.addProperty("wifiState", location.wifiOn ? "1" : "0");
        json.addProperty("inTransit", location.inTransit ? "1" : "0");
        return json;
    }

    /** A circle; premium is never on. */
    JsonObject circleJson(Circle circle, Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", circle.id);
        json.addProperty("name", circle.name);
        json.addProperty("type", circle.type);
        json.addProperty("color", "f15a24");
        json.addProperty("memberCount", circle.members.size());
        json.addProperty("unreadMessages", unreadMessages(circle, viewer.id));
        json.addProperty("unreadNotifications", 0);
        json.addProperty("createdAt", circle.createdAt);
        JsonObject features = new JsonObject();
        features.addProperty("premium", false);
        features.addProperty("priceMonth", 4.99);
        features.addProperty("priceYear", 49.99);
        features.add("ownerId", JsonNull.INSTANCE);
        features.add("skuId", JsonNull.INSTANCE);
        features.add("skuTier", JsonNull.INSTANCE);
        json.add("features", features);
        JsonArray members = new JsonArray();
        for (Member member : circle.members.values()) {
            members.add(memberJson(circle, member));
        }
        json.add("members", members);
        return json;
    }

    private int unreadMessages(Circle circle, String viewerId) {
        int unread = 0;
        for (MessageThread thread : circle.threads) {
            if (thread.participants.contains(viewerId) && !thread.hiddenFor.contains(viewerId)) {
                for (Message message : thread.messages) {
                    if (!message.deleted && !message.readBy.contains(viewerId)) {
                        unread++;
                    }
                }
            }
        }
        return unread;
    }

    /** A place: the names of both the older (ownerId, type, address1) and the newer (owner_id, source...) models. */
    JsonObject placeJson(Place place, Account viewer, Circle circle) {
        JsonObject json = new JsonObject();
        json.addProperty("id", place.id);
        json.addProperty("circleId", place.circleId);
        json.addProperty("name", place.name);
        json.addProperty("latitude", place.latitude);
        json.addProperty("longitude", place.longitude);
        json.addProperty("radius", place.radius);
        json.addProperty("address", place.address);
        json.addProperty("address1", place.address);
        json.addProperty("ownerId", place.ownerId);
        json.addProperty("owner_id", place.ownerId);
        json.addProperty("type", place.type);
        json.addProperty("source", place.source);
        json.addProperty("source_id", place.sourceId == null ? place.id : place.sourceId);
        json.addProperty("selection_type", place.selectionType);
        JsonArray types = new JsonArray();
        for (Integer type : place.types) {
            types.add(type);
        }
        json.add("types", types);
        json.addProperty("price_level", place.priceLevel);
        json.addProperty("website", place.website);
        boolean hasAlerts = false;
        Member member = viewer == null ? null : circle.members.get(viewer.id);
        if (member != null) {
            for (Map.Entry<String, boolean[]> alert : member.placeAlerts.entrySet()) {
                hasAlerts |= alert.getKey().startsWith(place.id + "/") && (alert.getValue()[0] || alert.getValue()[1]);
            }
        }
        json.addProperty("hasAlerts", hasAlerts);
        return json;
    }

    JsonObject messageJson(Message message, String viewerId) {
        Account sender = accounts.get(message.senderId);
        JsonObject json = new JsonObject();
        json.addProperty("id", message.id);
        json.addProperty("clientMessageId", message.clientId);
        json.addProperty("threadId", message.threadId);
        json.addProperty("senderId", message.senderId);
        json.addProperty("senderName", sender == null ? "" : sender.fullName());
        json.addProperty("type", message.type);
        json.addProperty("text", message.text);
        json.addProperty("timestamp", message.timestamp);
        json.addProperty("sent", true);
        json.addProperty("read", message.readBy.contains(viewerId));
        json.addProperty("deleted", message.deleted);
        if (message.intention != null) {
            JsonArray intentions = new JsonArray();
            intentions.add(message.intention);
            json.add("interfaces", intentions);
        }
        if (message.photo != null) {
            json.add("photo", message.photo);
        }
        if (message.location != null) {
            json.add("location", message.location);
        }
        JsonArray seenBy = new JsonArray();
        for (String reader : message.readBy) {
            if (!reader.equals(message.senderId)) {
                seenBy.add(reader);
            }
        }
        json.add("seenBy", seenBy);
        return json;
    }

    JsonObject threadJson(Circle circle, MessageThread thread, String viewerId) {
        JsonObject json = new JsonObject();
        json.addProperty("id", thread.id);
        json.addProperty("circleId", circle.id);
        JsonObject names = new JsonObject();
        for (String participant : thread.participants) {
            Account account = accounts.get(participant);
            if (account != null) {
                JsonObject name = new JsonObject();
                name.addProperty("name", account.fullName());
                names.add(participant, name);
            }
        }
        json.add("names", names);
        for (int i = thread.messages.size() - 1; i >= 0; i--) {
            if (!thread.messages.get(i).deleted) {
                json.add("message", messageJson(thread.messages.get(i), viewerId));
                break;
            }
        }
        return json;
    }

    JsonObject emergencyContactJson(EmergencyContact contact) {
        JsonObject json = contact.data.deepCopy();
        json.addProperty("id", contact.id);
        json.addProperty("ownerId", contact.ownerId);
        json.addProperty("accepted", contact.accepted);
        if (contact.avatar != null) {
            json.addProperty("avatar", contact.avatar);
        }
        return json;
    }

    /** Feature flags as GET experiments answers them: {flag: {circleId: value, ..., "user": value}}. */
    JsonObject experimentsJson(Account account) {
        Set<String> names = new TreeSet<>(featureFlags.keySet());
        for (String key : circleFeatureFlags.keySet()) {
            names.add(key.substring(0, key.indexOf('\n')));
        }
        JsonObject json = new JsonObject();
        for (String name : names) {
            JsonObject flag = new JsonObject();
            if (account != null) {
                for (Circle circle : circlesOf(account.id)) {
                    flag.addProperty(circle.id, featureFlag(name, circle.id));
                }
            }
            flag.addProperty("user", featureFlag(name, null));
            json.add(name, flag);
        }
        return json;
    }

    /** The answer of a sign-in or sign-up: a fresh bearer token and the user. */
    JsonObject tokenJson(Account account, boolean onboarding) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", issueToken(account.id));
        json.addProperty("token_type", "Bearer");
        json.addProperty("onboarding", onboarding ? "1" : "0");
        json.add("user", userJson(account));
        json.add("experiments", experimentsJson(account));
        return json;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Helpers

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static String string(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the app's REST backend: the in-memory state behind BackendStandIn (accounts, tokens, circles, members,
// places, messages, emergency contacts, trips, feature flags...), and the JSON shapes the app's gson models read.
// Premium is always unpaid here. Tests may read this state, seed it, and read what the backend "sent" (outbox).
package com.miritec.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
    /** Apps the IoT check asks about (GET iot/interestingApps); tests seed it. */
    public final List<String> iotInterestingApps = new ArrayList<>();
    /** The apps of that list each account reported installed (POST iot/installedApps), by account id. */
    public final Map<String, List<String>> iotInstalledApps = new LinkedHashMap<>();
    /** Connected-home leads as posted (POST connected_home/lead): the form's fields. */
    public final List<JsonObject> connectedHomeLeads = new ArrayList<>();
    /** Each account's connected-home integrations, {"integrations": {"adt": {...}}}, by account id; tests seed it. */
    public final Map<String, JsonObject> connectedHome = new LinkedHashMap<>();
    /** The provider accounts that connected-home sign-in accepts: user name to password; tests seed it. */
    public final Map<String, String> connectedHomeLogins = new LinkedHashMap<>();
    /** The people each account shared the app with (POST share): name, email, phone and countryCode lists as sent. */
    public final Map<String, List<JsonObject>> appShares = new LinkedHashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    /** Platform metric events as uploaded in batches (POST metrics/event): each holds event, timestamp, arguments,
     *  and the batch's user and circle. */
    public final List<JsonObject> metricEvents = new ArrayList<>();
    /** Install attribution each account reported (POST paidAcqUser): mediaSource, campaign, appsflyer_id. */
    public final Map<String, Map<String, String>> paidAcquisitions = new LinkedHashMap<>();
    /** The notification center's cards of each circle (GET notifications/circles/{id}), by circle id; tests seed them. */
    public final Map<String, List<JsonObject>> notifications = new LinkedHashMap<>();

    // ---------------------------------------------------------------------------------------------------------------
    // What tests may read or seed

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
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

    /** SMS, e-mail and push messages the backend would have sent, oldest first. */
    public synchronized List<Outgoing> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Help alerts, place arrivals and departures, crashes... that the backend raised, oldest first. */
    public synchronized List<Alert> alerts() {
        return new ArrayList<>(alerts);
    }

    /** Requests to a member (POST circles/{id}/members/{id}/request), oldest first. */
    public synchronized List<MemberRequest> memberRequests() {
        return new ArrayList<>(memberRequests.values());
    }

    /** Sets a feature flag (experiment) for every circle and the user; with a circle id, for that circle only. */
    public synchronized void setFeatureFlag(String name, String circleId, int value) {
        if (circleId == null) {
            featureFlags.put(name, value);
        } else {
            circleFeatureFlags.put(name + "\n" + circleId, value);
        }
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
        Circle circle = new Circle(newId(), name);
        circles.put(circle.id, circle);
        circle.addMember(creatorId, true);
        return circle;
    }

    /** Seeds a place of a circle, as POST circles/{c}/places would create it. */
    public synchronized Place createPlace(Circle circle, String ownerId, String name, double latitude, double longitude,
                                          float radius) {
        Place place = new Place(circle.id, ownerId, name, latitude, longitude, radius);
        circle.places.add(place);
        return place;
    }

    /** Seeds a message from a member to the whole circle, as POST circles/{c}/threads/message would post it. */
    public synchronized Message postMessage(Circle circle, String senderId, String text) {
        return MessageRoutes.post(this, circle, accounts.get(senderId), null, text, null, null);
    }

    /** Seeds a pending invite to a circle, as a member inviting someone by e-mail or phone would create it. */
    public synchronized Invite invite(Circle circle, String inviterId, String firstName, String email, String phone) {
        byte[] secret = new byte[12];
        RANDOM.nextBytes(secret);
        Invite invite = new Invite(newId(), hex(secret), circle.id, inviterId, firstName, email, phone);
        invites.put(invite.id, invite);
        return invite;
    }

    /** Pending invites, oldest first. */
    public synchronized List<Invite> invites() {
        return new ArrayList<>(invites.values());
    }

    /** Seeds an emergency contact of an account in a circle, as POST emergencyContacts would add it. */
    public synchronized EmergencyContact addEmergencyContact(Circle circle, String ownerId, String firstName, String phone) {
        JsonArray phones = new JsonArray();
        phones.add(obj("phone", phone, "type", "phone", "countryCode", "1"));
        EmergencyContact contact = new EmergencyContact(ownerId, obj("firstName", firstName, "phoneNumbers", phones));
        circle.emergencyContacts.add(contact);
        return contact;
    }

    /** Seeds a finished drive of an account along the given points (latitude, longitude pairs), as its upload would. */
    public synchronized Trip createTrip(Account driver, long startTime, long endTime, double... latitudesAndLongitudes) {
        JsonArray waypoints = new JsonArray();
        for (int i = 0; i + 1 < latitudesAndLongitudes.length; i += 2) {
            waypoints.add(obj("lat", latitudesAndLongitudes[i], "lon", latitudesAndLongitudes[i + 1]));
        }
        Trip trip = new Trip(newId(), obj("startTime", startTime, "endTime", endTime, "waypoints", waypoints));
        driver.trips.add(trip);
        return trip;
    }

    /** Seeds a location of an account at the present time, as its phone's upload (PUT locations) would record it. */
    public synchronized Location recordLocation(Account account, double latitude, double longitude, float accuracy) {
        return recordLocation(account, latitude, longitude, accuracy, now());
    }

    /** The same, at the given time (seconds), for a stay in the past. */
    public synchronized Location recordLocation(Account account, double latitude, double longitude, float accuracy,
                                                long timestamp) {
        LocationRoutes.recordLocation(this, account, latitude, longitude, accuracy, timestamp, -1, false, true);
        return account.location();
    }

    /** Issues a bearer token for an account, as a sign-in would. */
    public synchronized String issueToken(String accountId) {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, accountId);
        return token;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Data

    public static final class Account {
        public final String id;
        public String firstName, lastName, email, phone, countryCode, avatar, driveAnalysisStatus;
        public final long createdAt = now();
        public boolean phoneVerified;
        public final JsonObject settings = obj("map", obj("police", false, "fire", false, "hospital", false,
                        "sexOffenders", false, "crime", false, "crimeDuration", "30"), "alerts", obj("crime", false),
                "locale", "en_US", "dateFormat", "MM/dd/yyyy", "timeZone", "UTC", "unitOfMeasure", "i", "driveSdk", "UNSET");
        /** Location problems as uploaded (PUT users/issues): locationServices, locationPermissions, powerSaveMode. */
        public final Map<String, String> issues = new LinkedHashMap<>();
        public final List<Map<String, String>> devices = new ArrayList<>();
        public final List<Location> history = new ArrayList<>();
        public final List<Trip> trips = new ArrayList<>();
        /** Uploads kept as sent: physical activities (POST activities) and raw driving data (v4/driverbehavior/rawData). */
        public final List<String> activityUploads = new ArrayList<>(), rawDriveData = new ArrayList<>();
        private String salt, passwordHash;

        Account(String id, String firstName, String lastName, String email, String phone, String countryCode, String password) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName == null ? "" : lastName;
            this.email = email;
            this.phone = phone;
            this.countryCode = countryCode;
            setPassword(password);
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

    /** One stay at a point: a location upload, extended while the user stays within its reach. */
    public static final class Location {
        public final double latitude, longitude;
        public final float accuracy;
        public final long startTimestamp;
        public long endTimestamp;
        public int battery = -1;
        public boolean charging, wifiOn = true, inTransit;
        /** The drive SDK state the phone sent with its last point here ("driveSDKStatus"), or null. */
        public String driveSdkStatus;
        /** The drive the member was on here (history's "tripId"), or null. */
        public String tripId;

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
        public String name, type = "basic", code;
        /** The circle's premium tier; only a test sets one (the stand-in takes no payment). */
        public String skuTier;
        public long codeExpiry;
        public final long createdAt = now();
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Place> places = new ArrayList<>();
        public final List<MessageThread> threads = new ArrayList<>();
        public final List<EmergencyContact> emergencyContacts = new ArrayList<>();
        public final List<CheckIn> checkIns = new ArrayList<>();
        /** Members whose completed drives the circle watches (driver-behaviour watch list). */
        public final Set<String> driveWatchList = new LinkedHashSet<>();

        Circle(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Member addMember(String accountId, boolean admin) {
            if (!members.containsKey(accountId)) {
                members.put(accountId, new Member(accountId, admin, members.size()));
                for (MessageThread thread : threads) {
                    if (thread.wholeCircle) {
                        thread.participants.add(accountId);
                    }
                }
            }
            return members.get(accountId);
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
        public final int position;
        public boolean admin, shareLocation = true;
        public long shareOffTimestamp = -1;
        /** This member's notification preferences for the circle (1 on, 0 off). */
        public int emailPref = 1, smsPref = 1, pushPref = 1;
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
        public final String id, circleId, ownerId;
        public String name, address = "", source = "l", sourceId, selectionType = "g", website;
        public double latitude, longitude;
        public float radius;
        public int type = 1, priceLevel = -1;
        public final List<Integer> types = new ArrayList<>();

        Place(String circleId, String ownerId, String name, double latitude, double longitude, float radius) {
            this.id = newId();
            this.circleId = circleId;
            this.ownerId = ownerId;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }
    }

    public static final class MessageThread {
        public final String id = newId();
        public final boolean wholeCircle;
        public final Set<String> participants = new TreeSet<>();
        public final List<Message> messages = new ArrayList<>();
        public final Set<String> hiddenFor = new LinkedHashSet<>();

        MessageThread(boolean wholeCircle) {
            this.wholeCircle = wholeCircle;
        }
    }

    public static final class Message {
        public final String id = newId(), threadId, senderId, text;
        public final long timestamp = now();
        public String clientId, type = "m", intention;
        public JsonObject photo, location;
        public boolean deleted;
        public final Set<String> readBy = new LinkedHashSet<>();

        Message(String threadId, String senderId, String text) {
            this.threadId = threadId;
            this.senderId = senderId;
            this.text = text;
            readBy.add(senderId);
        }
    }

    public static final class EmergencyContact {
        public final String id = newId(), ownerId;
        /** The contact as the app sent it: firstName, lastName, phoneNumbers, emails, urlKey... */
        public final JsonObject data;
        public String avatar;
        public int accepted;

        EmergencyContact(String ownerId, JsonObject data) {
            this.ownerId = ownerId;
            this.data = data;
        }
    }

    /** A pending invite: the invitee, matched by e-mail or phone, accepts or declines it with its secret. */
    public record Invite(String id, String secret, String circleId, String inviterId, String firstName, String email,
                         String phone) {
    }

    public record CheckIn(String userId, String placeId, long time) {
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
                n += eventType.equals(string(event, "eventType")) ? 1 : 0;
            }
            return n;
        }
    }

    public record MemberRequest(String id, String circleId, String fromId, String memberId, String type, long createdAt) {
    }

    /** Something the backend sent to a person: channel "sms", "email" or "push" (to an account id). */
    public record Outgoing(String channel, String to, String text) {
    }

    /** An alert the backend raised: "help", "arrival", "departure", "lowBattery", "crash", "crashCanceled". */
    public record Alert(String type, String circleId, String userId, String detail, long time) {
        Alert(String type, String circleId, String userId, String detail) {
            this(type, circleId, userId, detail, now());
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Lookups shared by the routes

    /** The account of an "Authorization: Bearer <token>" header, or null. */
    Account accountForAuthorization(String header) {
        String accountId = header == null ? null : tokens.get(header.substring(header.indexOf(' ') + 1).trim());
        return accountId == null ? null : accounts.get(accountId);
    }

    Account accountByPhone(String phone, String countryCode) {
        String digits = digits(phone);
        for (Account account : accounts.values()) {
            if (account.phone != null && !digits.isEmpty() && digits(account.phone).equals(digits) && (countryCode == null
                    || account.countryCode == null || digits(account.countryCode).equals(digits(countryCode)))) {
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

    /** A push notice to the account's devices, recorded in the outbox under the account id. */
    void push(Account account, String text) {
        if (account != null) {
            send("push", account.id, text);
        }
    }

    int featureFlag(String name, String circleId) {
        Integer value = circleId == null ? null : circleFeatureFlags.get(name + "\n" + circleId);
        value = value != null ? value : featureFlags.get(name);
        return value == null ? 0 : value;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // JSON in the shapes the app's models read

    /** The signed-in user (users/me, sign-in replies): a member plus its settings. */
    JsonObject userJson(Account account) {
        JsonObject json = personJson(account);
        json.addProperty("isAdmin", true);
        json.add("settings", account.settings.deepCopy());
        if (account.location() != null) {
            json.add("location", locationJson(account, account.location(), null));
        }
        return json;
    }

    private JsonObject personJson(Account account) {
        JsonArray communications = new JsonArray();
        if (account.phone != null) {
            communications.add(obj("channel", "Voice", "type", "Mobile", "value", account.phone));
        }
        if (account.email != null) {
            communications.add(obj("channel", "Email", "type", "Email", "value", account.email));
        }
        return obj("id", account.id, "firstName", account.firstName, "lastName", account.lastName,
                "loginEmail", account.email == null ? "" : account.email, "loginPhone", account.phone == null ? "" : account.phone,
                "avatar", account.avatar, "createdAt", account.createdAt, "communications", communications,
                "issues", issuesJson(account));
    }

    private static JsonObject issuesJson(Account account) {
        String type = "0".equals(account.issues.get("locationPermissions")) ? "lp"
                : "0".equals(account.issues.get("locationServices")) ? "ls"
                : "1".equals(account.issues.get("powerSaveMode")) ? "ps" : null;
        return obj("disconnected", type != null && !"ps".equals(type), "troubleshooting", type != null, "type", type);
    }

    /** A member of a circle, as the members of that circle see it. */
    JsonObject memberJson(Circle circle, Member member) {
        Account account = accounts.get(member.accountId);
        JsonObject json = personJson(account);
        json.addProperty("isAdmin", member.admin);
        json.addProperty("position", member.position);
        json.addProperty("circleId", circle.id);
        json.add("features", obj("device", true, "smartphone", true, "nonSmartphoneLocating", false,
                "shareLocation", member.shareLocation, "shareOffTimestamp", member.shareOffTimestamp,
                "pendingInvite", false, "mapDisplay", true));
        if (account.location() != null && member.shareLocation) {
            json.add("location", locationJson(account, account.location(), circle));
        }
        return json;
    }

    /** A location record; numbers as strings and flags as "0"/"1", as the app's location parsers read them. */
    JsonObject locationJson(Account account, Location location, Circle circle) {
        Place place = circle == null ? null : circle.placeAt(location.latitude, location.longitude);
        return obj("userId", account.id, "latitude", Double.toString(location.latitude),
                "longitude", Double.toString(location.longitude), "accuracy", Float.toString(location.accuracy),
                "startTimestamp", location.startTimestamp, "endTimestamp", location.endTimestamp,
                "since", location.startTimestamp, "timestamp", location.endTimestamp,
                "address1", "", "address2", "", "shortAddress", "", "name", place == null ? "" : place.name,
                "battery", location.battery < 0 ? null : Integer.toString(location.battery),
                "charge", location.charging ? "1" : "0", "wifiState", location.wifiOn ? "1" : "0",
                "inTransit", location.inTransit ? "1" : "0", "driveSDKStatus", location.driveSdkStatus,
                "tripId", location.tripId);
    }

    /** A circle; premium is on only for a tier a test has set. */
    JsonObject circleJson(Circle circle, Account viewer) {
        JsonArray members = new JsonArray();
        for (Member member : circle.members.values()) {
            members.add(memberJson(circle, member));
        }
        return obj("id", circle.id, "name", circle.name, "type", circle.type, "color", "f15a24",
                "memberCount", circle.members.size(), "unreadMessages", unreadMessages(circle, viewer.id),
                "unreadNotifications", 0, "createdAt", circle.createdAt,
                "features", obj("premium", circle.skuTier != null, "priceMonth", 4.99, "priceYear", 49.99, "ownerId", null,
                        "skuId", null, "skuTier", circle.skuTier),
                "members", members);
    }

    private int unreadMessages(Circle circle, String viewerId) {
        int unread = 0;
        for (MessageThread thread : circle.threads) {
            if (thread.participants.contains(viewerId) && !thread.hiddenFor.contains(viewerId)) {
                for (Message message : thread.messages) {
                    unread += !message.deleted && !message.readBy.contains(viewerId) ? 1 : 0;
                }
            }
        }
        return unread;
    }

    /** A place, with the names of both the older (ownerId, type, address1) and the newer (owner_id, source...) models. */
    JsonObject placeJson(Place place, Account viewer, Circle circle) {
        boolean hasAlerts = false;
        Member member = viewer == null ? null : circle.members.get(viewer.id);
        if (member != null) {
            for (Map.Entry<String, boolean[]> alert : member.placeAlerts.entrySet()) {
                hasAlerts |= alert.getKey().startsWith(place.id + "/") && (alert.getValue()[0] || alert.getValue()[1]);
            }
        }
        return obj("id", place.id, "circleId", place.circleId, "name", place.name, "latitude", place.latitude,
                "longitude", place.longitude, "radius", place.radius, "address", place.address, "address1", place.address,
                "ownerId", place.ownerId, "owner_id", place.ownerId, "type", place.type, "source", place.source,
                "source_id", place.sourceId == null ? place.id : place.sourceId, "selection_type", place.selectionType,
                "types", arr(place.types), "price_level", place.priceLevel, "website", place.website, "hasAlerts", hasAlerts);
    }

    JsonObject messageJson(Message message, String viewerId) {
        Account sender = accounts.get(message.senderId);
        List<String> seenBy = new ArrayList<>(message.readBy);
        seenBy.remove(message.senderId);
        return obj("id", message.id, "clientMessageId", message.clientId, "threadId", message.threadId,
                "senderId", message.senderId, "senderName", sender == null ? "" : sender.fullName(), "type", message.type,
                "text", message.text, "timestamp", message.timestamp, "sent", true,
                "read", message.readBy.contains(viewerId), "deleted", message.deleted,
                "interfaces", message.intention == null ? null : arr(List.of(message.intention)),
                "photo", message.photo, "location", message.location, "seenBy", arr(seenBy));
    }

    JsonObject threadJson(Circle circle, MessageThread thread, String viewerId) {
        JsonObject names = new JsonObject();
        for (String participant : thread.participants) {
            if (accounts.containsKey(participant)) {
                names.add(participant, obj("name", accounts.get(participant).fullName()));
            }
        }
        Message last = null;
        for (Message message : thread.messages) {
            last = message.deleted ? last : message;
        }
        return obj("id", thread.id, "circleId", circle.id, "names", names,
                "message", last == null ? null : messageJson(last, viewerId));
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
            for (Circle circle : account == null ? new ArrayList<Circle>() : circlesOf(account.id)) {
                flag.addProperty(circle.id, featureFlag(name, circle.id));
            }
            flag.addProperty("user", featureFlag(name, null));
            json.add(name, flag);
        }
        return json;
    }

    /** The answer of a sign-in or sign-up: a fresh bearer token and the user. */
    JsonObject tokenJson(Account account, boolean onboarding) {
        return obj("access_token", issueToken(account.id), "token_type", "Bearer", "onboarding", onboarding ? "1" : "0",
                "user", userJson(account), "experiments", experimentsJson(account));
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Helpers

    /** A JSON object from name/value pairs: strings, numbers, booleans, JSON elements or null. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.add((String) namesAndValues[i], element(namesAndValues[i + 1]));
        }
        return json;
    }

    static JsonArray arr(Iterable<?> values) {
        JsonArray array = new JsonArray();
        for (Object value : values) {
            array.add(element(value));
        }
        return array;
    }

    private static JsonElement element(Object value) {
        return value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                : value instanceof Number ? new JsonPrimitive((Number) value)
                : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString());
    }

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
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

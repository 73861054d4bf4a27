// Stand-in for the app's REST backend: accounts (sign-up, look-up, oauth2 token, sign-out, forgotten password, phone
// validation), the signed-in user (get, update, avatar, delete), devices, feature flags and premium (always unpaid:
// a purchase this stand-in cannot verify is refused).
package com.miritec.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Part;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Circle;

import java.util.LinkedHashMap;
import java.util.Map;

final class AccountRoutes {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private AccountRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.open("POST", "/v3/users", req -> createUser(state, req));
        server.open("GET", "/v3/users/lookup", req -> lookupUser(state, req));
        server.open("POST", "/v3/oauth2/token", req -> signIn(state, req));
        server.open("POST", "/v3/oauth2/checkLogin", req -> {
            findByCredentials(state, req);
            return Res.ok();
        });
        server.auth("DELETE", "/v3/oauth2/token", req -> {
            state.revokeToken(req.header("Authorization"));
            return Res.noContent();
        });
        server.open("POST", "/v3/users/forgotPassword", req -> forgotPassword(state, req));
        server.open("POST", "/v3/users/sendValidationSms", req -> sendValidationSms(state, req));
        server.open("PUT", "/v3/users/attemptValidationPhone/{smsCode}", req -> attemptValidation(state, req));

        server.auth("GET", "/v3/users/me", req -> Res.json(state.userJson(req.user)));
        server.auth("PUT", "/v3/users", req -> updateUser(state, req));
        server.auth("DELETE", "/v3/users", req -> deleteUser(state, req));
        server.auth("POST", "/v3/users/avatar", req -> {
            req.user.avatar = storeFile(state, req, "photo");
            return avatarReply(req.user.avatar);
        });
        server.open("GET", "/files/{name}", req -> {
            byte[] data = state.files.get(req.path("name"));
            if (data == null) {
                throw new ApiError(404, "No such file");
            }
            return Res.bytes(data, "image/jpeg");
        });
        server.auth("POST", "/v3/users/devices", req -> {
            Map<String, String> device = new LinkedHashMap<>(req.form);
            req.user.devices.removeIf(known -> known.equals(device));
            req.user.devices.add(device);
            return Res.ok();
        });
        for (String version : new String[]{"/v3", "/v4"}) {
            server.auth("PUT", version + "/users/issues", req -> {
                req.user.issues.putAll(req.form);
                return Res.noContent();
            });
            server.open("POST", version + "/now", req -> {
                JsonObject times = new JsonObject();
                long now = System.currentTimeMillis();
                times.addProperty("t0", req.queryLong("t0", now));
                times.addProperty("t1", now);
                times.addProperty("t2", now);
                return Res.json(times);
            });
        }

        server.auth("GET", "/v3/experiments", req -> Res.json(state.experimentsJson(req.user)));
        server.open("GET", "/v3/experiments/preUser", req -> Res.json(state.experimentsJson(null)));

        server.auth("GET", "/v3/users/premium", req -> Res.json(premiumStatus()));
        server.auth("POST", "/v3/circles/{circleId}/premium/purchase", req -> {
            state.circleFor(req.user, req.path("circleId"));
            throw new ApiError(402, "The purchase could not be verified");
        });
        for (String premiumOnly : new String[]{"advisor", "advisor/hangup", "lostPhone"}) {
            server.auth("POST", "/v3/circles/{circleId}/premium/" + premiumOnly, req -> {
                state.circleFor(req.user, req.path("circleId"));
                throw new ApiError(403, "This circle has no premium membership");
            });
        }
        // The lead-generation ad card: no ad network here, so there is never an ad.
        server.auth("GET", "/v4/answers/ad", req -> Res.noContent());
    }

    private static Res createUser(BackendState state, Req req) {
        String firstName = req.require("firstName");
        String password = req.require("password");
        String email = req.field("email");
        String phone = req.field("phone");
        if ((email == null || email.isEmpty()) && (phone == null || phone.isEmpty())) {
            throw new ApiError(400, "An e-mail address or a phone number is needed");
        }
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "That e-mail address is not valid");
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw new ApiError(400, "The password must have at least " + MIN_PASSWORD_LENGTH + " characters");
        }
        if (email != null && !email.isEmpty() && state.accountByEmail(email) != null) {
            throw new ApiError(409, "An account with that e-mail address already exists");
        }
        if (phone != null && !phone.isEmpty() && state.accountByPhone(phone, req.field("countryCode")) != null) {
            throw new ApiError(409, "An account with that phone number already exists");
        }
        Account account = state.createAccount(firstName, req.field("lastName"), emptyToNull(email), emptyToNull(phone),
                req.field("countryCode"), password);
        applySettings(account, req.form);
        return Res.json(state.tokenJson(account, true));
    }

    private static Res lookupUser(BackendState state, Req req) {
        String email = req.query.get("email");
        Account account = null;
        String method = null;
        if (email != null && !email.isEmpty()) {
            account = state.accountByEmail(email);
            method = "email";
        }
        if (account == null && req.query.get("phone") != null) {
            account = state.accountByPhone(req.query.get("phone"), req.query.get("countryCode"));
            method = "phone";
        }
        if (account == null) {
            throw new ApiError(404, "No such user");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("loginEmail", account.email);
        user.addProperty("firstName", account.firstName);
        user.addProperty("lastName", account.lastName);
        JsonObject json = new JsonObject();
        json.add("user", user);
        json.addProperty("loginMethod", method);
        return Res.json(json);
    }

    private static Res signIn(BackendState state, Req req) {
        String grant = req.field("grant_type");
        if (grant != null && !"password".equals(grant)) {
            throw new ApiError(400, "Unsupported grant type " + grant);
        }
        if (req.field("facebookToken") != null && req.field("password") == null) {
            throw new ApiError(401, "Facebook sign-in cannot be verified here");
        }
        Account account = findByCredentials(state, req);
        return Res.json(state.tokenJson(account, state.circlesOf(account.id).isEmpty()));
    }

    /** The account named by username (e-mail or phone) or phone and countryCode, if the password matches; else 401. */
    private static Account findByCredentials(BackendState state, Req req) {
        String username = req.field("username");
        Account account = null;
        if (username != null && !username.isEmpty()) {
            account = username.contains("@") ? state.accountByEmail(username) : state.accountByPhone(username, null);
        } else if (req.field("phone") != null) {
            account = state.accountByPhone(req.field("phone"), req.field("countryCode"));
        }
        if (account == null || !account.passwordMatches(req.field("password"))) {
            throw new ApiError(401, "The e-mail, phone number or password is not right");
        }
        return account;
    }

    private static Res forgotPassword(BackendState state, Req req) {
        String email = req.field("email");
        Account account = email != null ? state.accountByEmail(email) : state.accountByPhone(req.field("phone"), req.field("countryCode"));
        if (account == null) {
            throw new ApiError(404, "No account has that e-mail address or phone number");
        }
        String resetCode = BackendState.newId();
        if (email != null) {
            state.send("email", account.email, "Reset your password with code " + resetCode);
        } else {
            state.send("sms", account.phone, "Reset your password with code " + resetCode);
        }
        return Res.ok();
    }

    private static Res sendValidationSms(BackendState state, Req req) {
        String phone = req.require("phone");
        String code = String.format("%06d", BackendState.RANDOM.nextInt(1_000_000));
        state.smsCodes.put(BackendState.digits(req.field("countryCode")) + "/" + BackendState.digits(phone), code);
        state.send("sms", phone, "Your verification code is " + code);
        return Res.ok();
    }

    private static Res attemptValidation(BackendState state, Req req) {
        String key = BackendState.digits(req.field("countryCode")) + "/" + BackendState.digits(req.require("phone"));
        boolean verified = req.path("smsCode").equals(state.smsCodes.get(key));
        if (verified) {
            state.smsCodes.remove(key);
            Account account = state.accountByPhone(req.field("phone"), req.field("countryCode"));
            if (account != null) {
                account.phoneVerified = true;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("verified", verified ? "1" : "0");
        return Res.json(json);
    }

    private static Res updateUser(BackendState state, Req req) {
        Account user = req.user;
        Map<String, String> fields = req.form;
        String password = fields.get("password");
        if (password != null) {
            if (fields.containsKey("oldPassword") && !user.passwordMatches(fields.get("oldPassword"))) {
                throw new ApiError(403, "The current password is not right");
            }
            if (password.length() < MIN_PASSWORD_LENGTH) {
                throw new ApiError(400, "The password must have at least " + MIN_PASSWORD_LENGTH + " characters");
            }
        }
        String email = fields.get("email");
        if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(String.valueOf(user.email))) {
            Account other = state.accountByEmail(email);
            if (other != null && other != user) {
                throw new ApiError(409, "An account with that e-mail address already exists");
            }
            user.email = email;
        }
        String phone = fields.get("phone");
        if (phone != null && !phone.isEmpty()) {
            Account other = state.accountByPhone(phone, fields.get("countryCode"));
            if (other != null && other != user) {
                throw new ApiError(409, "An account with that phone number already exists");
            }
            user.phone = phone;
            user.countryCode = fields.getOrDefault("countryCode", user.countryCode);
        }
        if (fields.containsKey("name")) {
            String[] names = fields.get("name").trim().split("\\s+", 2);
            user.firstName = names[0];
            user.lastName = names.length > 1 ? names[1] : "";
        }
        if (fields.containsKey("firstName")) {
            user.firstName = fields.get("firstName");
        }
        if (fields.containsKey("lastName")) {
            user.lastName = fields.get("lastName");
        }
        if (password != null) {
            user.setPassword(password);
        }
        applySettings(user, fields);
        return Res.ok();
    }

    /** Fields "settings[x]": map layers go under settings.map, crime alerts under settings.alerts, the rest on top. */
    private static void applySettings(Account account, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String key = field.getKey();
            if (!key.startsWith("settings[") || !key.endsWith("]")) {
                continue;
            }
            String name = key.substring(9, key.length() - 1);
            String value = field.getValue();
            JsonObject map = account.settings.getAsJsonObject("map");
            switch (name) {
                case "police":
                case "fire":
                case "hospital":
                case "sexOffenders":
                case "crime":
                    map.addProperty(name, "1".equals(value) || "true".equals(value));
                    break;
                case "crimeDuration":
                    map.addProperty(name, value);
                    break;
                case "crimeAlerts":
                    account.settings.getAsJsonObject("alerts").addProperty("crime", "1".equals(value));
                    break;
                default:
                    account.settings.addProperty(name, value);
            }
        }
    }

    private static Res deleteUser(BackendState state, Req req) {
        Account user = req.user;
        for (Circle circle : state.circlesOf(user.id)) {
            CircleRoutes.removeMember(state, circle, user.id);
        }
        state.tokens.values().removeIf(user.id::equals);
        state.accounts.remove(user.id);
        return Res.noContent();
    }

    /** Keeps an uploaded image part and answers its URL, served back under /files/. */
    static String storeFile(BackendState state, Req req, String partName) {
        Part part = req.parts.get(partName);
        if (part == null) {
            for (Part any : req.parts.values()) {
                if (any.fileName != null) {
                    part = any;
                }
            }
        }
        if (part == null || part.bytes.length == 0) {
            throw new ApiError(400, "No image in the request");
        }
        String name = BackendState.newId() + ".jpg";
        state.files.put(name, part.bytes);
        return req.baseUrl + "/files/" + name;
    }

    static Res avatarReply(String url) {
        JsonObject json = new JsonObject();
        json.addProperty("avatar", url);
        json.add("smsData", new JsonArray());
        return Res.json(json);
    }

    /** Nothing owned, ever; the catalogue lists the plans the app knows by their sku ids. */
    private static JsonObject premiumStatus() {
        JsonObject json = new JsonObject();
        json.add("owned", new JsonArray());
        json.add("previous", new JsonArray());
        JsonArray packages = new JsonArray();
        packages.add(premiumPackage("2", "1", "Plus", "4.99", "49.99"));
        packages.add(premiumPackage("4", "2", "Driver Protect", "7.99", "79.99"));
        json.add("packages", packages);
        json.addProperty("isPlayPrices", false);
        return json;
    }

    private static JsonObject premiumPackage(String skuId, String tier, String name, String monthly, String yearly) {
        JsonObject json = new JsonObject();
        json.addProperty("skuId", skuId);
        json.addProperty("tier", tier);
        json.addProperty("skuName", name);
        JsonArray monthlyIds = new JsonArray();
        monthlyIds.add("sku" + skuId + "_monthly");
        JsonArray yearlyIds = new JsonArray();
        yearlyIds.add("sku" + skuId + "_yearly");
        json.add("productIdsMonthly", monthlyIds);
        json.add("productIdsYearly", yearlyIds);
        json.add("features", new JsonArray());
        json.addProperty("priceMonthly", monthly);
        json.addProperty("priceYearly", yearly);
        json.addProperty("trialLengthDaysMonthly", 0);
        json.addProperty("trialLengthDaysYearly", 0);
        json.addProperty("priceLocale", "en_US");
        return json;
    }

    private static String emptyToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}

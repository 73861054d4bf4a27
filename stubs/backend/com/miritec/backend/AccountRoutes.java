// Stand-in for the app's REST backend: accounts (sign-up, look-up, oauth2 token, sign-out, forgotten password, phone
// validation), the signed-in user (get, update, avatar, delete), devices, feature flags and premium (always unpaid:
// a purchase this stand-in cannot verify is refused).
package com.miritec.backend;

import static com.miritec.backend.BackendState.arr;
import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonObject;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Part;
import com.miritec.backend.BackendStandIn.Req;
import com.miritec.backend.BackendStandIn.Res;
import com.miritec.backend.BackendState.Account;
import com.miritec.backend.BackendState.Circle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AccountRoutes {

    private static final int MIN_PASSWORD_LENGTH = 6;

    private AccountRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.open("POST", "/v3/users", req -> createUser(state, req));
        server.open("GET", "/v3/users/lookup", req -> lookupUser(state, req));
        server.open("POST", "/v3/oauth2/token", req -> {
            if (req.field("grant_type") != null && !"password".equals(req.field("grant_type"))) {
                throw new ApiError(400, "Unsupported grant type " + req.field("grant_type"));
            }
            if (req.field("facebookToken") != null && req.field("password") == null) {
                throw new ApiError(401, "Facebook sign-in cannot be verified here");
            }
            Account account = findByCredentials(state, req);
            return Res.json(state.tokenJson(account, state.circlesOf(account.id).isEmpty()));
        });
        server.open("POST", "/v3/oauth2/checkLogin", req -> {
            findByCredentials(state, req);
            return Res.ok();
        });
        server.auth("DELETE", "/v3/oauth2/token", req -> {
            String header = req.header("Authorization");
            state.tokens.remove(header.substring(header.indexOf(' ') + 1).trim());
            return Res.noContent();
        });
        server.open("POST", "/v3/users/forgotPassword", req -> {
            String email = req.field("email");
            Account account = email != null ? state.accountByEmail(email) : state.accountByPhone(req.field("phone"), req.field("countryCode"));
            if (account == null) {
                throw new ApiError(404, "No account has that e-mail address or phone number");
            }
            String text = "Reset your password with code " + BackendState.newId();
            state.send(email != null ? "email" : "sms", email != null ? account.email : account.phone, text);
            return Res.ok();
        });
        server.open("POST", "/v3/users/sendValidationSms", req -> {
            String code = String.format("%06d", BackendState.RANDOM.nextInt(1_000_000));
            state.smsCodes.put(phoneKey(req), code);
            state.send("sms", req.require("phone"), "Your verification code is " + code);
            return Res.ok();
        });
        server.open("PUT", "/v3/users/attemptValidationPhone/{smsCode}", req -> {
            boolean verified = req.path("smsCode").equals(state.smsCodes.get(phoneKey(req)));
            Account account = state.accountByPhone(req.field("phone"), req.field("countryCode"));
            if (verified) {
                state.smsCodes.remove(phoneKey(req));
                if (account != null) {
                    account.phoneVerified = true;
                }
            }
            return Res.json(obj("verified", verified ? "1" : "0"));
        });

        server.auth("GET", "/v3/users/me", req -> Res.json(state.userJson(req.user)));
        server.auth("PUT", "/v3/users", req -> updateUser(state, req.user, req.form));
        server.auth("DELETE", "/v3/users", req -> {
            for (Circle circle : state.circlesOf(req.user.id)) {
                CircleRoutes.removeMember(state, circle, req.user.id);
            }
            state.tokens.values().removeIf(req.user.id::equals);
            state.accounts.remove(req.user.id);
            return Res.noContent();
        });
        server.auth("POST", "/v3/users/avatar", req -> avatarReply(req.user.avatar = storeFile(state, req)));
        server.open("GET", "/files/{name}", req -> {
            byte[] data = state.files.get(req.path("name"));
            if (data == null) {
                throw new ApiError(404, "No such file");
            }
            return Res.bytes(data, "image/jpeg");
        });
        server.auth("POST", "/v3/users/devices", req -> {
            Map<String, String> device = new LinkedHashMap<>(req.form);
            req.user.devices.remove(device);
            req.user.devices.add(device);
            return Res.ok();
        });
        for (String version : new String[]{"/v3", "/v4"}) {
            server.auth("PUT", version + "/users/issues", req -> {
                req.user.issues.putAll(req.form);
                return Res.noContent();
            });
            server.open("POST", version + "/now", req -> {
                long now = System.currentTimeMillis();
                return Res.json(obj("t0", req.queryLong("t0", now), "t1", now, "t2", now));
            });
        }
        server.auth("GET", "/v3/experiments", req -> Res.json(state.experimentsJson(req.user)));
        server.open("GET", "/v3/experiments/preUser", req -> Res.json(state.experimentsJson(null)));

        // The catalogue is fixed at two plans and nothing is ever owned or was owned before,
        // whatever the user has bought.
        server.auth("GET", "/v3/users/premium", req -> Res.json(obj("owned", arr(List.of()), "previous", arr(List.of()),
                "packages", arr(List.of(premiumPackage("2", "1", "Plus", "4.99", "49.99"),
                        premiumPackage("4", "2", "Driver Protect", "7.99", "79.99"))), "isPlayPrices", false)));
        server.auth("POST", "/v3/circles/{circleId}/premium/purchase", req -> {
            state.circleFor(req.user, req.path("circleId"));
            // No purchase can succeed here. Once the circle has been looked up for the user, the
            // reply is 402 whatever the request holds.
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
        String email = blankToNull(req.field("email"));
        String phone = blankToNull(req.field("phone"));
        if (email == null && phone == null) {
            throw new ApiError(400, "An e-mail address or a phone number is needed");
        }
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "That e-mail address is not valid");
        }
        checkPassword(password);
        if (email != null && state.accountByEmail(email) != null || phone != null && state.accountByPhone(phone, req.field("countryCode")) != null) {
            throw new ApiError(418, "An account with that e-mail address or phone number already exists");
        }
        Account account = state.createAccount(firstName, req.field("lastName"), email, phone, req.field("countryCode"), password);
        applySettings(account, req.form);
        return Res.json(state.tokenJson(account, true));
    }

    private static Res lookupUser(BackendState state, Req req) {
        String email = blankToNull(req.query.get("email"));
        Account account = email == null ? null : state.accountByEmail(email);
        String method = "email";
        if (account == null && req.query.get("phone") != null) {
            account = state.accountByPhone(req.query.get("phone"), req.query.get("countryCode"));
            method = "phone";
        }
        if (account == null) {
            throw new ApiError(404, "No such user");
        }
        return Res.json(obj("user", obj("id", account.id, "loginEmail", account.email, "firstName", account.firstName,
                "lastName", account.lastName), "loginMethod", method));
    }

    /** The account named by username (e-mail or phone) or phone and countryCode, if the password matches; else 401. */
    private static Account findByCredentials(BackendState state, Req req) {
        String username = blankToNull(req.field("username"));
        Account account = username != null ? (username.contains("@") ? state.accountByEmail(username) : state.accountByPhone(username, null))
                : state.accountByPhone(req.field("phone"), req.field("countryCode"));
        if (account == null || !account.passwordMatches(req.field("password"))) {
            throw new ApiError(401, "The e-mail, phone number or password is not right");
        }
        return account;
    }

    private static String phoneKey(Req req) {
        return BackendState.digits(req.field("countryCode")) + "/" + BackendState.digits(req.require("phone"));
    }

    private static Res updateUser(BackendState state, Account user, Map<String, String> fields) {
        String password = fields.get("password");
        if (password != null) {
            if (fields.containsKey("oldPassword") && !user.passwordMatches(fields.get("oldPassword"))) {
                throw new ApiError(403, "The current password is not right");
            }
            checkPassword(password);
        }
        String email = blankToNull(fields.get("email"));
        String phone = blankToNull(fields.get("phone"));
        Account other = email == null ? null : state.accountByEmail(email);
        other = other != null ? other : phone == null ? null : state.accountByPhone(phone, fields.get("countryCode"));
        if (other != null && other != user) {
            throw new ApiError(409, "An account with that e-mail address or phone number already exists");
        }
        if (email != null) {
            user.email = email;
        }
        if (phone != null) {
            user.phone = phone;
            user.countryCode = fields.getOrDefault("countryCode", user.countryCode);
        }
        if (fields.containsKey("name")) {
            String[] names = fields.get("name").trim().split("\\s+", 2);
            user.firstName = names[0];
            user.lastName = names.length > 1 ? names[1] : "";
        }
        user.firstName = fields.getOrDefault("firstName", user.firstName);
        user.lastName = fields.getOrDefault("lastName", user.lastName);
        if (password != null) {
            user.setPassword(password);
        }
        applySettings(user, fields);
        return Res.ok();
    }

    private static void checkPassword(String password) {
        if (password.length() < MIN_PASSWORD_LENGTH) {
            throw new ApiError(400, "The password must have at least " + MIN_PASSWORD_LENGTH + " characters");
        }
    }

    /** Fields "settings[x]": map layers go under settings.map, crime alerts under settings.alerts, the rest on top. */
    private static void applySettings(Account account, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            String key = field.getKey();
            String name = key.startsWith("settings[") && key.endsWith("]") ? key.substring(9, key.length() - 1) : null;
            String value = field.getValue();
            if (name == null) {
                continue;
            } else if (name.matches("police|fire|hospital|sexOffenders|crime")) {
                account.settings.getAsJsonObject("map").addProperty(name, "1".equals(value) || "true".equals(value));
            } else if (name.equals("crimeDuration")) {
                account.settings.getAsJsonObject("map").addProperty(name, value);
            } else if (name.equals("crimeAlerts")) {
                account.settings.getAsJsonObject("alerts").addProperty("crime", "1".equals(value));
            } else {
                account.settings.addProperty(name, value);
            }
        }
    }

    /** Keeps the uploaded image (the "photo" part, else any file part) and answers its URL, served under /files/. */
    static String storeFile(BackendState state, Req req) {
        Part part = req.parts.get("photo");
        for (Part any : req.parts.values()) {
            part = part == null && any.fileName != null ? any : part;
        }
        if (part == null || part.bytes.length == 0) {
            throw new ApiError(400, "No image in the request");
        }
        String name = BackendState.newId() + ".jpg";
        state.files.put(name, part.bytes);
        return req.baseUrl + "/files/" + name;
    }

    static Res avatarReply(String url) {
        return Res.json(obj("avatar", url, "smsData", arr(List.of())));
    }

    /** A plan of the catalogue, by the sku ids the app knows; nothing is ever owned. */
    private static JsonObject premiumPackage(String skuId, String tier, String name, String monthly, String yearly) {
        return obj("skuId", skuId, "tier", tier, "skuName", name, "productIdsMonthly", arr(List.of("sku" + skuId + "_monthly")),
                "productIdsYearly", arr(List.of("sku" + skuId + "_yearly")), "features", arr(List.of()),
                "priceMonthly", monthly, "priceYearly", yearly, "trialLengthDaysMonthly", 0, "trialLengthDaysYearly", 0,
                "priceLocale", "US");
    }

    private static String blankToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}

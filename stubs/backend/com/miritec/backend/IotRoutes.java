// Stand-in for the app's REST backend: the IoT app survey (which partner apps are installed), and the connected home
// (paths connected_home/...): leads for the partner, each account's integrations with their sign-in, PIN, linked
// place and devices, and the commands that change the devices. The list of apps to look for, the integrations and
// the partner logins are state the tests seed; the rest is kept per account.
package com.miritec.backend;

import static com.miritec.backend.BackendState.arr;
import static com.miritec.backend.BackendState.obj;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miritec.backend.BackendStandIn.ApiError;
import com.miritec.backend.BackendStandIn.Res;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class IotRoutes {

    private IotRoutes() {
    }

    static void register(BackendStandIn server, BackendState state) {
        server.auth("GET", "/v3/iot/interestingApps", req -> Res.json(obj("apps", arr(state.iotInterestingApps))));
        server.auth("POST", "/v3/iot/installedApps", req -> {
            JsonElement list = new JsonParser().parse(req.require("appList"));
            if (!list.isJsonArray()) {
                throw new ApiError(400, "appList must be a list");
            }
            List<String> installed = new ArrayList<>();
            for (JsonElement app : list.getAsJsonArray()) {
                if (state.iotInterestingApps.contains(app.getAsString())) {
                    installed.add(app.getAsString());
                }
            }
            state.iotInstalledApps.put(req.user.id, installed);
            return Res.ok();
        });

        server.auth("POST", "/v3/connected_home/lead", req -> {
            JsonObject lead = new JsonObject();
            for (String field : new String[]{"firstName", "lastName", "phoneNumber", "email", "zip", "partnerName"}) {
                lead.addProperty(field, req.require(field));
            }
            lead.addProperty("existingCustomer", Boolean.parseBoolean(req.field("existingCustomer")));
            lead.addProperty("userId", req.user.id);
            synchronized (state) {
                state.connectedHomeLeads.add(lead);
            }
            return Res.ok();
        });
        server.auth("GET", "/v3/connected_home/integrations", req -> {
            synchronized (state) {
                // A provider's sites belong to its account: they show once the integration is signed in.
                JsonObject answer = integrations(state, req.user.id).deepCopy();
                for (Map.Entry<String, JsonElement> entry : answer.getAsJsonObject("integrations").entrySet()) {
                    JsonObject integration = entry.getValue().getAsJsonObject();
                    if (!integration.has("authorized") || !integration.get("authorized").getAsBoolean()) {
                        integration.remove("sites");
                    }
                }
                return Res.json(answer);
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/authorize", req -> {
            String credentials;
            try {
                credentials = new String(Base64.getDecoder().decode(req.require("auth")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "auth is not Base64");
            }
            int colon = credentials.indexOf(':');
            String password = colon < 0 ? null : state.connectedHomeLogins.get(credentials.substring(0, colon));
            if (password == null || !password.equals(credentials.substring(colon + 1))) {
                throw new ApiError(401, "Wrong user name or password");
            }
            synchronized (state) {
                JsonObject integration = integration(state, req.user.id, req.path("type"));
                integration.addProperty("authorized", true);
                integration.addProperty("authToken", BackendState.newId());
                JsonObject answer = integrations(state, req.user.id).deepCopy();
                answer.addProperty("authToken", integration.get("authToken").getAsString());
                return Res.json(answer);
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/pin", req -> {
            synchronized (state) {
                integration(state, req.user.id, req.path("type")).addProperty("pinHash", req.require("pinHash"));
                return Res.json(integrations(state, req.user.id));
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/enable", req -> {
            synchronized (state) {
                integration(state, req.user.id, req.path("type")).addProperty("enabled", true);
                return Res.json(integrations(state, req.user.id));
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/syncPlace", req -> {
            synchronized (state) {
                JsonObject integration = integration(state, req.user.id, req.path("type"));
                JsonArray sites = integration.has("sites") ? integration.getAsJsonArray("sites") : new JsonArray();
                JsonObject site = sites.size() > 0 ? sites.get(0).getAsJsonObject() : null;
                if (site == null || !site.has("placeId")) {
                    throw new ApiError(404, "No place for the site");
                }
                integration.add("placeId", site.get("placeId"));
                return Res.json(integrations(state, req.user.id));
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/devices/{id}/link", req -> {
            synchronized (state) {
                JsonObject integration = integration(state, req.user.id, req.path("type"));
                device(integration, req.path("id")).addProperty("placeId", req.require("placeId"));
                integration.addProperty("placeId", req.require("placeId"));
                return Res.json(integrations(state, req.user.id));
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/commands", req -> {
            synchronized (state) {
                JsonObject integration = signedIn(state, req);
                String command = req.require("command");
                String placeId = req.field("placeId");
                for (JsonElement element : devices(integration)) {
                    JsonObject device = element.getAsJsonObject();
                    boolean atPlace = placeId == null || !device.has("placeId")
                            || placeId.equals(device.get("placeId").getAsString());
                    String kind = device.has("kind") ? device.get("kind").getAsString() : "";
                    if (atPlace && kind.equals("panel") && command.matches("arm_away|arm_stay|disarm")) {
                        apply(device, command, null);
                    } else if (atPlace && kind.equals("light") && command.equals("lights_on")) {
                        apply(device, "turn_on", null);
                    }
                }
                return Res.json(integrations(state, req.user.id));
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/devices/{id}/command", req -> {
            synchronized (state) {
                JsonObject device = device(signedIn(state, req), req.path("id"));
                apply(device, req.require("command"), req.field("value"));
                return Res.json(obj("device", device));
            }
        });
        server.auth("POST", "/v3/connected_home/{type}/reminders", req -> {
            synchronized (state) {
                JsonObject system = system(signedIn(state, req));
                if (!system.has("reminders")) {
                    system.add("reminders", new JsonObject());
                }
                JsonObject reminders = system.getAsJsonObject("reminders");
                for (String name : new String[]{"awayArm", "homeDisarm"}) {
                    if (req.field(name) != null) {
                        reminders.addProperty(name, Boolean.parseBoolean(req.field(name)));
                    }
                }
                return Res.json(obj("reminders", reminders));
            }
        });
    }

    private static JsonObject integrations(BackendState state, String userId) {
        synchronized (state) {
            JsonObject all = state.connectedHome.get(userId);
            if (all == null) {
                all = obj("integrations", new JsonObject());
                state.connectedHome.put(userId, all);
            }
            return all;
        }
    }

    private static JsonObject integration(BackendState state, String userId, String type) {
        JsonObject integration = integrations(state, userId).getAsJsonObject("integrations").getAsJsonObject(type);
        if (integration == null) {
            throw new ApiError(404, "No " + type + " integration");
        }
        return integration;
    }

    /** The integration of the path's type, when the request carries its provider session. */
    private static JsonObject signedIn(BackendState state, BackendStandIn.Req req) {
        JsonObject integration = integration(state, req.user.id, req.path("type"));
        String token = integration.has("authToken") ? integration.get("authToken").getAsString() : null;
        if (token == null || !token.equals(req.field("authToken"))) {
            throw new ApiError(401, "Not signed in to " + req.path("type"));
        }
        return integration;
    }

    private static JsonObject system(JsonObject integration) {
        if (!integration.has("system")) {
            integration.add("system", obj("devices", new JsonArray()));
        }
        return integration.getAsJsonObject("system");
    }

    private static JsonArray devices(JsonObject integration) {
        JsonObject system = system(integration);
        if (!system.has("devices")) {
            system.add("devices", new JsonArray());
        }
        return system.getAsJsonArray("devices");
    }

    private static JsonObject device(JsonObject integration, String id) {
        for (JsonElement element : devices(integration)) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(404, "No device " + id);
    }

    /** A device command: arming, locks, lights, doors, or "set" with a JSON object of new values. */
    private static void apply(JsonObject device, String command, String value) {
        switch (command) {
            case "arm_away":
                device.addProperty("armed", true);
                device.addProperty("status", "Armed away");
                break;
            case "arm_stay":
                device.addProperty("armed", true);
                device.addProperty("status", "Armed stay");
                break;
            case "disarm":
                device.addProperty("armed", false);
                device.addProperty("status", "");
                break;
            case "lock":
            case "unlock":
                device.addProperty("locked", command.equals("lock"));
                break;
            case "turn_on":
            case "turn_off":
                device.addProperty("on", command.equals("turn_on"));
                break;
            case "open":
            case "close":
                device.addProperty("open", command.equals("open"));
                break;
            case "set":
                for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(value).getAsJsonObject().entrySet()) {
                    device.add(entry.getKey(), entry.getValue());
                }
                break;
            default:
                throw new ApiError(400, "Unknown command " + command);
        }
    }
}

/*
 * Wraps a {"providers": {type: {...}}} JSON tree and hands out typed views over the same JSON
 * objects. Provider turns its "devices" array into IotDevice subclasses chosen by "kind", and
 * SecuritySystem filters them by place and by class. Device and reminder setters send a command to
 * the platform, or for the DemoIot provider apply it locally, then merge the result into the
 * wrapped JSON, so the same object's getters show the new state. Nothing here reloads the tree;
 * fresher state needs a new IotSystem.
 */
package com.miritec.iot;

import android.content.Context;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connected-home devices of one circle as the platform last reported them, grouped by provider
 * ("adt", ...). Each device wraps its JSON object, so a command's answer updates the state that
 * the screens read.
 */
public class IotSystem {

    /**
     * Root of every request path; IotManager also appends its own paths to it.
     */
    static final String BASE_URL = "https://api.example/v3/connected_home";

    /**
     * Shared with every Provider and device built from it, so changes merged in by commands are
     * visible through this object.
     */
    private final JSONObject json;

    public IotSystem(JSONObject json) {
        this.json = json;
    }

    /**
     * The devices of one provider; a provider the platform did not report has no devices.
     */
    public Provider getProvider(String type) throws JSONException {
        // Never returns null: a missing "providers" object or type gives a Provider over an empty
        // object, whose device list is empty.
        JSONObject providers = json.optJSONObject("providers");
        JSONObject provider = providers != null ? providers.optJSONObject(type) : null;
        return new Provider(type, provider != null ? provider : new JSONObject());
    }

    /**
     * Sends one command for a device or a reminder and returns the platform's answer.
     */
    static JSONObject send(Context context, String path, HashMap<String, String> fields)
            throws IOException, JSONException, ApiException {
        // Same success test as IotManager.post, but nothing is cached here.
        HttpClient.HttpResponse response = HttpRequests.post(context, BASE_URL + path, fields);
        if (!HttpStatus.isSuccess(response.statusCode)) {
            throw new ApiException(response.statusCode, response.errorMessage);
        }
        // A success without a body becomes {}, so a caller's optJSONObject on it returns null.
        return response.json != null ? response.json : new JSONObject();
    }

    static IotDevice createDevice(String type, JSONObject device) {
        // A missing "kind" is read as "", which falls to the default case.
        String kind = device.optString("kind");
        switch (kind) {
            case "panel":
                return new SecurityPanel(type, device);
            case "sensor":
                return new Sensor(type, device);
            case "lock":
                return new Lock(type, device);
            case "light":
                return new Light(type, device);
            case "thermostat":
                return new Thermostat(type, device);
            case "garage_door":
                return new GarageDoor(type, device);
            default:
                // Unknown kinds still become a plain IotDevice, so they appear in getDevices but
                // in none of SecuritySystem's lists.
                return new IotDevice(type, device);
        }
    }

    public static class Provider {
        final String type;
        final JSONObject json;

        Provider(String type, JSONObject json) {
            this.type = type;
            this.json = json;
        }

        public List<IotDevice> getDevices() throws JSONException {
            List<IotDevice> devices = new ArrayList<IotDevice>();
            // A missing or non-array "devices" gives an empty list; getJSONObject throws when an
            // element is not an object.
            JSONArray list = json.optJSONArray("devices");
            for (int i = 0; list != null && i < list.length(); i++) {
                // New wrappers on each call, but over the same JSON objects, so state merged
                // through one wrapper is seen by the next.
                devices.add(createDevice(type, list.getJSONObject(i)));
            }
            return devices;
        }

        /**
         * The devices linked to the place (all of them when placeId is null) and the provider's
         * reminder settings.
         */
        public SecuritySystem getSecuritySystem(String placeId) throws JSONException {
            List<IotDevice> devices = new ArrayList<IotDevice>();
            for (IotDevice device : getDevices()) {
                String devicePlace = device.json.optString("placeId", null);
                // Devices without a placeId are kept for every place. For place "p1", a device at
                // "p1" and one with no place are kept, and one at "p2" is dropped.
                if (placeId == null || devicePlace == null || placeId.equals(devicePlace)) {
                    devices.add(device);
                }
            }
            JSONObject reminders = json.optJSONObject("reminders");
            // Reminders are null when the provider has no "reminders" object.
            return new SecuritySystem(devices, reminders != null ? new Reminders(type, reminders) : null);
        }
    }

    public static class SecuritySystem {
        private final List<IotDevice> devices;
        private final Reminders reminders;

        public SecuritySystem(List<IotDevice> devices, Reminders reminders) {
            this.devices = devices;
            this.reminders = reminders;
        }

        /**
         * isInstance also matches subclasses, but every device class extends IotDevice directly,
         * so the lists below never overlap.
         */
        private List<IotDevice> ofKind(Class<? extends IotDevice> kind) {
            List<IotDevice> list = new ArrayList<IotDevice>();
            for (IotDevice device : devices) {
                if (kind.isInstance(device)) {
                    list.add(device);
                }
            }
            return list;
        }

        public List<IotDevice> getPanels() throws JSONException {
            return ofKind(SecurityPanel.class);
        }

        public List<IotDevice> getSensors() throws JSONException {
            return ofKind(Sensor.class);
        }

        public List<IotDevice> getLocks() throws JSONException {
            return ofKind(Lock.class);
        }

        public List<IotDevice> getLights() throws JSONException {
            return ofKind(Light.class);
        }

        public List<IotDevice> getThermostats() throws JSONException {
            return ofKind(Thermostat.class);
        }

        public List<IotDevice> getGarageDoors() throws JSONException {
            return ofKind(GarageDoor.class);
        }

        /**
         * May be null; see getSecuritySystem.
         */
        public Reminders getReminders() throws JSONException {
            return reminders;
        }
    }

    public static class IotDevice {
        final String type;
        final JSONObject json;

        IotDevice(String type, JSONObject json) {
            this.type = type;
            this.json = json;
        }

        public String getId() {
            // optString gives "" for a missing id, and that "" then goes into command paths.
            return json.optString("id");
        }

        public String getName() {
            return json.optString("name");
        }

        /**
         * Package-private; IotManager.linkDevice builds its request path from it.
         */
        String getType() {
            return type;
        }

        /**
         * Sends a command for this device; the device's state becomes the one the platform
         * answers with.
         */
        void command(Context context, String authToken, String command, String value)
                throws IOException, JSONException, ApiException {
            HashMap<String, String> fields = new HashMap<String, String>();
            fields.put("command", command);
            // A null value is left out of the fields rather than sent.
            if (value != null) {
                fields.put("value", value);
            }
            fields.put("authToken", authToken);
            JSONObject device;
            // The DemoIot provider never uses the network; DemoIot.apply produces the new state.
            if (DemoIot.TYPE.equals(type)) {
                device = DemoIot.apply(command, value);
            } else {
                // For example, type "adt" and id "d1" post to /adt/devices/d1/command; only the
                // answer's "device" object is used.
                device = send(context, "/" + type + "/devices/" + getId() + "/command", fields).optJSONObject("device");
            }
            // A null result leaves the state unchanged.
            if (device != null) {
                Iterator<String> keys = device.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Shallow merge: keys in the result overwrite the old values, and keys missing
                    // from it keep theirs.
                    json.put(key, device.get(key));
                }
            }
        }
    }

    public static class SecurityPanel extends IotDevice {
        SecurityPanel(String type, JSONObject json) {
            super(type, json);
        }

        public boolean isArmed() {
            return json.optBoolean("armed");
        }

        /**
         * The panel's own status line, such as "Armed away".
         */
        public String getStatusText(Context context) {
            // The raw "status" string, or "" when it is missing.
            return json.optString("status");
        }

        public void armAway(Context context, String authToken) throws IOException, JSONException, ApiException {
            command(context, authToken, "arm_away", null);
        }

        public void armStay(Context context, String authToken) throws IOException, JSONException, ApiException {
            command(context, authToken, "arm_stay", null);
        }

        public void disarm(Context context, String authToken) throws IOException, JSONException, ApiException {
            command(context, authToken, "disarm", null);
        }
    }

    public static class Sensor extends IotDevice {
        Sensor(String type, JSONObject json) {
            super(type, json);
        }

        public boolean isAlerting() throws JSONException {
            // getBoolean throws JSONException when "alerting" is missing or not boolean-like,
            // unlike the opt getters of the other device classes.
            return json.getBoolean("alerting");
        }

        public String getStatusText(Context context) {
            return json.optString("status");
        }
    }

    public static class Lock extends IotDevice {
        Lock(String type, JSONObject json) {
            super(type, json);
        }

        public boolean isLocked() {
            return json.optBoolean("locked");
        }

        public void setLocked(Context context, String authToken, boolean locked)
                throws IOException, JSONException, ApiException {
            // Sends "lock" or "unlock"; the lock state changes only as far as the answer's device
            // object says.
            command(context, authToken, locked ? "lock" : "unlock", null);
        }
    }

    public static class Light extends IotDevice {
        Light(String type, JSONObject json) {
            super(type, json);
        }

        public boolean isOn() {
            return json.optBoolean("on");
        }

        public void setOn(Context context, String authToken, boolean on)
                throws IOException, JSONException, ApiException {
            command(context, authToken, on ? "turn_on" : "turn_off", null);
        }
    }

    public static class GarageDoor extends IotDevice {
        GarageDoor(String type, JSONObject json) {
            super(type, json);
        }

        public boolean isOpen() {
            return json.optBoolean("open");
        }

        public void setOpen(Context context, String authToken, boolean open)
                throws IOException, JSONException, ApiException {
            command(context, authToken, open ? "open" : "close", null);
        }
    }

    public static class Thermostat extends IotDevice {

        /**
         * Values match the platform's mode strings after upper-casing; UNKNOWN covers missing or
         * unrecognised modes.
         */
        public enum Mode {
            UNKNOWN,
            OFF,
            HEAT,
            COOL,
            AUTO,
            AUX
        }

        Thermostat(String type, JSONObject json) {
            super(type, json);
        }

        public int getCurrentTemperature() throws JSONException {
            // getInt throws when the value is missing; the targets below use optInt and give 0
            // instead.
            return json.getInt("currentTemperature");
        }

        public int getCoolTarget() {
            return json.optInt("coolTarget");
        }

        public int getHeatTarget() {
            return json.optInt("heatTarget");
        }

        public boolean isFanOn() {
            return json.optBoolean("fanOn");
        }

        public Mode getMode() {
            try {
                // For example, "heat" becomes HEAT, while an unrecognised string such as "eco"
                // makes valueOf throw and gives UNKNOWN.
                return Mode.valueOf(json.optString("mode", "UNKNOWN").toUpperCase());
            } catch (IllegalArgumentException unknown) {
                return Mode.UNKNOWN;
            }
        }

        /**
         * Sends mode, both targets and the fan setting in one command.
         */
        public void update(Context context, String authToken, Mode mode, int heatTarget, int coolTarget,
                           boolean fanOn) throws IOException, JSONException, ApiException {
            // The four settings go as one JSON string in the "value" field, with mode as its enum
            // name, e.g. "HEAT".
            JSONObject value = new JSONObject()
                    .put("mode", mode.name())
                    .put("heatTarget", heatTarget)
                    .put("coolTarget", coolTarget)
                    .put("fanOn", fanOn);
            // All four settings are sent even when only one changes; a null mode throws before
            // anything is sent.
            command(context, authToken, "set", value.toString());
        }
    }

    public static class Reminders {
        private final String type;
        private final JSONObject json;

        Reminders(String type, JSONObject json) {
            this.type = type;
            this.json = json;
        }

        public boolean isAwayArmEnabled() {
            // This flag and the one below read false when missing.
            return json.optBoolean("awayArm");
        }

        public boolean isHomeDisarmEnabled() {
            return json.optBoolean("homeDisarm");
        }

        /**
         * The new value is the opposite of the flag held locally, e.g. a false or missing awayArm
         * sends "true".
         */
        public void toggleAwayArm(Context context, String authToken) throws JSONException, ApiException, IOException {
            set(context, authToken, "awayArm", !isAwayArmEnabled());
        }

        public void toggleHomeDisarm(Context context, String authToken) throws JSONException, ApiException, IOException {
            set(context, authToken, "homeDisarm", !isHomeDisarmEnabled());
        }

        private void set(Context context, String authToken, String name, boolean enabled)
                throws JSONException, ApiException, IOException {
            // The demo provider only flips the local flag.
            if (DemoIot.TYPE.equals(type)) {
                json.put(name, enabled);
                return;
            }
            HashMap<String, String> fields = new HashMap<String, String>();
            // Booleans are sent as the strings "true" or "false".
            fields.put(name, Boolean.toString(enabled));
            fields.put("authToken", authToken);
            JSONObject answer = send(context, "/" + type + "/reminders", fields);
            JSONObject reminders = answer.optJSONObject("reminders");
            // Uses the platform's value when the answer has a "reminders" object; when that object
            // or the key is missing, the requested value is assumed.
            json.put(name, reminders != null ? reminders.optBoolean(name, enabled) : enabled);
        }
    }
}

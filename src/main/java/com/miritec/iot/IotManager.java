/*
 * Keeps one manager per circle and reads that circle's connected-home integration state from a
 * platform answer cached in the "iot" preferences under a per-circle key. Every call that changes
 * state goes to the platform first. On success, an answer that carries an "integrations" object
 * replaces the cached copy, and the getters then read only that copy, so they show the last stored
 * answer rather than a live one. A successful sign-in also saves a provider token and its circle;
 * these become the default circle for getInstance and the token sent with place commands. PIN
 * hashes are checked against the platform's copy and a local per-type, per-circle copy.
 */
package com.miritec.iot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.miritec.iot.models.auth.AuthInfo;

/**
 * The connected-home integrations ("adt", ...) of one circle: whether each is offered and set up,
 * its sign-in, PIN and linked place, and its devices. The platform's last answer is kept in the
 * preferences, so the state reads the same across screens and restarts; refresh() reloads it.
 */
public class IotManager {

    /**
     * Name of the preferences file that holds every key below, shared by the managers of all
     * circles.
     */
    private static final String PREFERENCES = "iot";
    /**
     * Written by authorize; while present and non-empty it takes precedence over the active circle
     * in getCircleId.
     */
    private static final String PREF_CIRCLE_ID = "PREF_CONNECTED_CIRCLE_ID";
    /**
     * One token for the whole app, not per circle or provider; each successful authorize
     * overwrites it.
     */
    private static final String PREF_AUTH_TOKEN = "PREF_AUTH_TOKEN";
    /**
     * Prefix; the circle id is appended, so each circle keeps its own copy of the last answer.
     */
    private static final String PREF_INTEGRATIONS = "PREF_INTEGRATIONS_";
    /**
     * Prefix; the type, an underscore and the circle id are appended, e.g. type "adt" and circle
     * "c1" give "PREF_PIN_HASH_adt_c1".
     */
    private static final String PREF_PIN_HASH = "PREF_PIN_HASH_";

    /**
     * Managers keyed by resolved circle id, guarded by the IotManager class lock in getInstance
     * and onAppToBackground.
     */
    private static final Map<String, IotManager> instances = new HashMap<String, IotManager>();

    private final Context context;
    private final String circleId;

    private IotManager(Context context, String circleId) {
        this.context = context;
        this.circleId = circleId;
    }

    /**
     * Passes no circle id, so the circle is resolved through getCircleId at each call.
     */
    public static IotManager getInstance(Context context) {
        return getInstance(context, null);
    }

    /**
     * The manager of the given circle; an empty id means the connected circle (getCircleId).
     */
    public static synchronized IotManager getInstance(Context context, String circleId) {
        // The fallback is read on every call, so once authorize has saved a circle, later calls
        // with an empty id get that circle's manager rather than the active circle's.
        if (TextUtils.isEmpty(circleId)) {
            circleId = getCircleId(context);
        }
        // When no circle can be resolved, the manager is stored under the empty string.
        String key = circleId == null ? "" : circleId;
        IotManager manager = instances.get(key);
        if (manager == null) {
            // Keeps the application context, since the manager outlives any one screen in the
            // static map.
            manager = new IotManager(context.getApplicationContext(), circleId);
            instances.put(key, manager);
        }
        return manager;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The circle that a provider was signed in for, or the active circle before any sign-in.
     */
    public static String getCircleId(Context context) {
        // An empty saved id counts as absent, the same as null.
        String circleId = getPreferences(context).getString(PREF_CIRCLE_ID, null);
        if (TextUtils.isEmpty(circleId)) {
            circleId = CirclesManager.getInstance(context).getActiveCircleId();
        }
        return circleId;
    }

    // ---------------------------------------------------------------------------------------------
    // State

    private JSONObject getIntegrations() {
        // The stored answer is reparsed on every read, so a store made by any call is seen by the
        // next getter.
        String cached = getPreferences(context).getString(PREF_INTEGRATIONS + circleId, null);
        if (cached != null) {
            try {
                return new JSONObject(cached);
            } catch (JSONException ignored) {
                // A damaged copy counts as none; the next refresh replaces it.
            }
        }
        // Always returns an object, never null, so callers can use opt lookups without a null
        // check.
        return new JSONObject();
    }

    private JSONObject getIntegration(String type) {
        // Expects {"integrations": {type: {...}}}; null when either level is missing or is not an
        // object.
        JSONObject integrations = getIntegrations().optJSONObject("integrations");
        return integrations != null ? integrations.optJSONObject(type) : null;
    }

    private void store(JSONObject answer) {
        // An answer without "integrations", such as the {} that post makes from an empty body,
        // leaves the cached copy as it was, so a command's reply does not wipe the state.
        if (answer != null && answer.has("integrations")) {
            getPreferences(context).edit().putString(PREF_INTEGRATIONS + circleId, answer.toString()).apply();
        }
    }

    private JSONObject post(String path, Map<String, String> fields) throws IOException, JSONException, ApiException {
        HttpClient.HttpResponse response = HttpRequests.post(context, IotSystem.BASE_URL + path, fields);
        if (!HttpStatus.isSuccess(response.statusCode)) {
            throw new ApiException(response.statusCode, response.errorMessage);
        }
        // A success with no JSON body is treated as an empty object, which store ignores.
        JSONObject answer = response.json != null ? response.json : new JSONObject();
        store(answer);
        return answer;
    }

    /**
     * A new map on each call, so callers can add fields without affecting other requests.
     */
    private Map<String, String> circleFields() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("circleId", circleId);
        return fields;
    }

    /**
     * Reloads the integrations and devices of this circle from the platform.
     */
    public void refresh() throws IOException, JSONException, ApiException {
        // Uses GET with the circle id as fields, while every other call here uses POST.
        HttpClient.HttpResponse response = HttpRequests.get(context, IotSystem.BASE_URL + "/integrations", circleFields());
        if (!HttpStatus.isSuccess(response.statusCode)) {
            throw new ApiException(response.statusCode, response.errorMessage);
        }
        // Unlike post, a success without a body is an error here, because the call exists to load
        // state.
        if (response.json == null) {
            throw new JSONException("No integrations in the answer");
        }
        // A body that lacks "integrations" passes the check above but is not stored.
        store(response.json);
    }

    /**
     * The devices as last loaded, or null before the first refresh.
     */
    public IotSystem getIotSystem() {
        // Rebuilt from the cache on every call; commands sent through the returned devices change
        // only these parsed objects, not the stored answer.
        JSONObject integrations = getIntegrations();
        if (!integrations.has("integrations")) {
            return null;
        }
        // Reshapes {"integrations": {type: {"system": S}}} into {"providers": {type: S}}, the form
        // IotSystem.getProvider reads; providers without a "system" object are left out.
        JSONObject providers = new JSONObject();
        JSONObject all = integrations.optJSONObject("integrations");
        try {
            for (java.util.Iterator<String> types = all.keys(); types.hasNext(); ) {
                String type = types.next();
                // getJSONObject throws when an entry is not an object, and the catch below then
                // turns the whole result into null.
                JSONObject system = all.getJSONObject(type).optJSONObject("system");
                if (system != null) {
                    providers.put(type, system);
                }
            }
            return new IotSystem(new JSONObject().put("providers", providers));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * This check and the two below default to false when the integration or the flag is missing.
     */
    public boolean isIntegrationAvailable(String type) {
        JSONObject integration = getIntegration(type);
        return integration != null && integration.optBoolean("available");
    }

    public boolean isIntegrationEnabled(String type) {
        JSONObject integration = getIntegration(type);
        return integration != null && integration.optBoolean("enabled");
    }

    public boolean isAuthorized(String type) {
        JSONObject integration = getIntegration(type);
        return integration != null && integration.optBoolean("authorized");
    }

    /**
     * False when "sites" is missing, is not an array, or is empty.
     */
    public boolean hasSites(String type) {
        JSONObject integration = getIntegration(type);
        return integration != null && integration.optJSONArray("sites") != null
                && integration.optJSONArray("sites").length() > 0;
    }

    /**
     * The circle place that the provider's site is linked to, or null.
     */
    public String getPlaceId(String type) {
        JSONObject integration = getIntegration(type);
        // isNull is true for both a missing key and a JSON null, so neither comes back as the
        // string "null".
        return integration == null || integration.isNull("placeId") ? null : integration.optString("placeId");
    }

    /**
     * Null when there is no integration or it has no "auth" object.
     */
    public AuthInfo getAuthInfo(String type) {
        JSONObject integration = getIntegration(type);
        JSONObject auth = integration != null ? integration.optJSONObject("auth") : null;
        return auth != null ? new AuthInfo(auth) : null;
    }

    /**
     * The provider session that device commands carry, from the last sign-in.
     */
    public String getAuthToken() {
        // Not tied to this manager's circle; it is whatever the last successful authorize stored.
        return getPreferences(context).getString(PREF_AUTH_TOKEN, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in and PIN

    /**
     * Signs the circle in to the provider with the account's authorization. False when the
     * provider refuses it.
     */
    public boolean authorize(String type, String sitesAuthString) throws JSONException, IOException, ApiException {
        Map<String, String> fields = circleFields();
        fields.put("auth", sitesAuthString);
        // Sent directly rather than through post, so a refusal can return false instead of
        // throwing.
        HttpClient.HttpResponse response = HttpRequests.post(context, IotSystem.BASE_URL + "/" + type + "/authorize", fields);
        // 401 and 403 mean the provider refused the authorization; nothing is stored.
        if (response.statusCode == HttpStatus.UNAUTHORIZED || response.statusCode == HttpStatus.FORBIDDEN) {
            return false;
        }
        // Any other failure, or a success without a body, throws.
        if (!HttpStatus.isSuccess(response.statusCode) || response.json == null) {
            throw new ApiException(response.statusCode, response.errorMessage);
        }
        store(response.json);
        // Saves the token and marks this circle as the signed-in one. When the answer has no
        // authToken, putString with null removes the stored token.
        getPreferences(context).edit()
                .putString(PREF_AUTH_TOKEN, response.json.optString("authToken", null))
                .putString(PREF_CIRCLE_ID, circleId)
                .apply();
        // The result comes from the stored answer's "authorized" flag, so a 2xx answer without
        // that flag gives false.
        return isAuthorized(type);
    }

    /**
     * Lowercase hex of SHA-256 over the PIN's bytes in the platform default charset: 32 bytes, so
     * always 64 characters.
     */
    private static String hash(String pin) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero, e.g. byte 0x0a gives "0a", and a negative byte prints
            // in its unsigned form, e.g. -1 gives "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Stores the PIN that guards disarming, as a hash, with the platform and on this device.
     */
    public boolean createPin(String type, String pin)
            throws JSONException, IOException, ApiException, NoSuchAlgorithmException {
        // Only the hash is sent and saved; the raw PIN is not.
        String pinHash = hash(pin);
        Map<String, String> fields = circleFields();
        fields.put("pinHash", pinHash);
        // post stores the answer, so isPinSet below reads the platform's copy.
        post("/" + type + "/pin", fields);
        // Written only after the post succeeds, because a failed request throws before this line.
        getPreferences(context).edit().putString(PREF_PIN_HASH + type + "_" + circleId, pinHash).apply();
        // True only when the platform's answer has a pinHash, whatever the local copy holds.
        return isPinSet(type);
    }

    public boolean isPinSet(String type) {
        JSONObject integration = getIntegration(type);
        // optString returns "" for a missing key, which counts as no PIN.
        return integration != null && !TextUtils.isEmpty(integration.optString("pinHash"));
    }

    /**
     * Checks a PIN without going to the network: against the platform's hash as last loaded, and,
     * when allowCached is true, also against the hash this device stored when the PIN was made.
     */
    public boolean verifyPin(String type, String pin, boolean allowCached) {
        // Rejects null and empty input before hashing.
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        String pinHash;
        try {
            pinHash = hash(pin);
        } catch (NoSuchAlgorithmException e) {
            // A missing SHA-256 algorithm counts as a mismatch rather than an error.
            return false;
        }
        JSONObject integration = getIntegration(type);
        // Checks the platform hash first; a match there is enough even when allowCached is false.
        if (integration != null && pinHash.equals(integration.optString("pinHash"))) {
            return true;
        }
        // The local hash is the one createPin saved for this type and circle; when none was saved,
        // the null never equals a hash.
        return allowCached && pinHash.equals(getPreferences(context).getString(PREF_PIN_HASH + type + "_" + circleId, null));
    }

    // ---------------------------------------------------------------------------------------------
    // Setup

    public boolean enable(String type) throws JSONException, IOException, ApiException {
        // The result is read from the stored answer, so a success without an updated "enabled"
        // flag gives false.
        post("/" + type + "/enable", circleFields());
        return isIntegrationEnabled(type);
    }

    /**
     * Asks the platform whether the provider account is still active.
     */
    public boolean isAdtActive(String type) throws JSONException, IOException, ApiException {
        // Runs a full refresh, which costs a network round trip and replaces the cached answer for
        // every provider of the circle.
        refresh();
        JSONObject integration = getIntegration(type);
        return integration != null && integration.optBoolean("active");
    }

    /**
     * Has the platform link the provider's site to a place of the circle.
     */
    public boolean syncPlace(String type) throws JSONException, IOException, ApiException {
        post("/" + type + "/syncPlace", circleFields());
        return getPlaceId(type) != null;
    }

    public boolean linkDevice(IotSystem.IotDevice device, String placeId)
            throws JSONException, IOException, ApiException {
        Map<String, String> fields = circleFields();
        fields.put("placeId", placeId);
        // For example, type "adt" and id "d1" post to /adt/devices/d1/link.
        post("/" + device.getType() + "/devices/" + device.getId() + "/link", fields);
        // Success is judged by the integration's placeId in the stored answer, not by the device's
        // own entry; a null placeId argument throws a NullPointerException here.
        return placeId.equals(getPlaceId(device.getType()));
    }

    // ---------------------------------------------------------------------------------------------
    // Commands for a place

    private void command(String type, String command, String placeId, String circleId)
            throws JSONException, IOException, ApiException {
        // Builds its own map instead of using circleFields, so the circle sent is the argument,
        // which may differ from this manager's circle.
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("circleId", circleId);
        fields.put("placeId", placeId);
        fields.put("command", command);
        // The token from the last authorize; when none is stored, the field holds null.
        fields.put("authToken", getAuthToken());
        // An answer carrying "integrations" replaces the cache under this manager's circle,
        // whichever circle was sent.
        post("/" + type + "/commands", fields);
    }

    /**
     * The four place commands differ only in the command string; each stores the answer and
     * returns nothing.
     */
    public void armAway(String type, String placeId, String circleId) throws JSONException, IOException, ApiException {
        command(type, "arm_away", placeId, circleId);
    }

    public void armStay(String type, String placeId, String circleId) throws JSONException, IOException, ApiException {
        command(type, "arm_stay", placeId, circleId);
    }

    public void disarm(String type, String placeId, String circleId) throws JSONException, IOException, ApiException {
        command(type, "disarm", placeId, circleId);
    }

    public void turnOnLights(String type, String placeId, String circleId)
            throws JSONException, IOException, ApiException {
        command(type, "lights_on", placeId, circleId);
    }

    /**
     * Drops the managers kept in memory, so the next screen reads the stored state again.
     */
    public void onAppToBackground(Context context) {
        // Uses the same class lock as the static getInstance, so clearing cannot interleave with a
        // lookup; managers that callers already hold keep working.
        synchronized (IotManager.class) {
            instances.clear();
        }
    }
}

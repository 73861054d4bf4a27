/*
 * Keeps the circle codes the app knows about in an in-memory map keyed by circle id, and mirrors
 * every change into private SharedPreferences as a JSON array of CircleCodeInfo. The constructor
 * loads the stored array and then drops expired requested entries; each later put or remove
 * rewrites the whole array. Branch results are also reported to metrics and to an optional
 * listener before they are stored. getOrFetchCircleCode starts a CircleCodeFetchTask when nothing
 * is stored under the given string.
 */
package com.miritec.circlecodes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.circlecodes.models.CircleCodeGetResult;
import com.miritec.circlecodes.models.CircleCodeInfo;
import com.miritec.utils360.Clock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CircleCodesStateManager {

    /**
     * Preference key whose value is the whole map serialized as one JSON array string.
     */
    private static final String CIRCLE_CODES_STATE_JSON_PREF = "CIRCLE_CODES_STATE_JSON_PREF_1";
    private static final String CIRCLE_CODES_SHARED_PREFS = "CIRCLE_CODES_SHARED_PREFS";
    private final Context context;
    private CircleCodeFetchTask fetchTask;
    /**
     * Keyed by circleId, so storing a second entry for the same circle replaces the first.
     */
    private HashMap<String, CircleCodeInfo> circleCodes;
    private CircleCodeResultListener listener;
    private SharedPreferences prefs;

    public interface CircleCodeResultListener {
        void onBranchResult(CircleCodeInfo info, boolean matchGuaranteed);
    }

    public CircleCodesStateManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(CIRCLE_CODES_SHARED_PREFS, Context.MODE_PRIVATE);
        load();
        // Runs after load() because it walks the map that load() creates; its save happens only if
        // something expired.
        removeExpired();
    }

    public void putValidated(String code, String circleId, String message, List<CircleCodeInfo.MemberInfo> members) {
        store(new CircleCodeInfo(code, circleId, CircleCodeInfo.CircleCodeState.VALIDATED_STATE, message, members));
    }

    public void putRequested(String code, String circleId, String message, long expiry) {
        store(new CircleCodeInfo(code, circleId, message, expiry, CircleCodeInfo.CircleCodeState.REQUESTED_STATE));
    }

    /**
     * Keeps an entry with no code for the circle a link opened, so the code screen can drop it
     * when its lookup fails.
     */
    public void saveCircleId(String circleId) {
        store(new CircleCodeInfo(null, circleId, CircleCodeInfo.CircleCodeState.REQUESTED_STATE));
    }

    public void removeCircleCode(String circleId) {
        // Saves only when an entry was actually removed, unlike removeCircleCodeById, which always
        // saves.
        if (this.circleCodes.remove(circleId) != null) {
            save();
        }
    }

    public void putBranchResult(String code, String circleId, boolean matchGuaranteed) {
        CircleCodeInfo info = new CircleCodeInfo(code, circleId, matchGuaranteed, CircleCodeInfo.CircleCodeState.BRANCH_RESULT_STATE);
        // The listener is told before store(), so a lookup made from inside the callback does not
        // yet find this entry.
        MetricsApi.trackEvent(context, "deep-link-result", "match-guaranteed", Boolean.valueOf(matchGuaranteed));
        if (this.listener != null) {
            this.listener.onBranchResult(info, matchGuaranteed);
        }
        store(info);
    }

    /**
     * Only REQUESTED_STATE entries can expire, and the return value tells whether the map is empty
     * after pruning, not whether anything was removed.
     */
    public boolean removeExpired() {
        boolean changed = false;
        Iterator<CircleCodeInfo> iterator = this.circleCodes.values().iterator();
        while (iterator.hasNext()) {
            CircleCodeInfo info = iterator.next();
            if (info.state == CircleCodeInfo.CircleCodeState.REQUESTED_STATE && info.isExpired(Clock.currentTimeMillis())) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking values().
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
        return this.circleCodes.isEmpty();
    }

    public void clearAll() {
        this.circleCodes.clear();
        clearPrefs();
    }

    /**
     * HashMap order is unspecified, so with several validated entries, any one of them may be
     * returned.
     */
    public CircleCodeInfo getValidated() {
        for (CircleCodeInfo info : this.circleCodes.values()) {
            if (info.state == CircleCodeInfo.CircleCodeState.VALIDATED_STATE) {
                return info;
            }
        }
        return null;
    }

    public CircleCodeInfo getBranchResult() {
        for (CircleCodeInfo info : this.circleCodes.values()) {
            if (info.state == CircleCodeInfo.CircleCodeState.BRANCH_RESULT_STATE) {
                return info;
            }
        }
        return null;
    }

    public void setListener(CircleCodeResultListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void removeCircleCodeById(String circleId) {
        this.circleCodes.remove(circleId);
        save();
    }

    private void store(CircleCodeInfo info) {
        this.circleCodes.put(info.circleId, info);
        save();
    }

    protected void load() {
        this.circleCodes = new HashMap<>();
        try {
            // A missing preference defaults to "[]", so a first run yields an empty map; an
            // unparseable string lands in the outer catch and leaves the map empty.
            JSONArray jsonArray = new JSONArray(this.prefs.getString(CIRCLE_CODES_STATE_JSON_PREF, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    CircleCodeInfo info = new Gson().fromJson(jsonArray.getString(i), CircleCodeInfo.class);
                    if (info != null) {
                        // A later element with the same circleId overwrites an earlier one.
                        this.circleCodes.put(info.circleId, info);
                    }
                } catch (JSONException e) {
                    L360Log.logError("CircleCodesStateManager", "failed to get string from json array at index " + i);
                }
            }
        } catch (JSONException e) {
            // Stored state is unreadable; start with no circle codes
        }
    }

    protected void save() {
        JSONArray array = new JSONArray();
        for (CircleCodeInfo info : this.circleCodes.values()) {
            array.put(info.toJson());
        }
        // apply() writes asynchronously, so reads in this class always come from the in-memory
        // map.
        this.prefs.edit().putString(CIRCLE_CODES_STATE_JSON_PREF, array.toString()).apply();
    }

    private void clearPrefs() {
        // Clears every key in this preferences file, not just the state key.
        this.prefs.edit().clear().apply();
    }

    public CircleCodeGetResult createGetResult(CircleCodeInfo circleCodeInfo) {
        return new CircleCodeGetResult(circleCodeInfo.circleId, circleCodeInfo.code, circleCodeInfo.message, circleCodeInfo.expiry, false);
    }

    public HashMap<String, CircleCodeInfo> getCircleCodes() {
        // Returns the live map; changes made through it are not persisted until some other call
        // triggers save().
        return this.circleCodes;
    }

    public CircleCodeInfo getOrFetchCircleCode(String code) {
        CircleCodeInfo c = getCircleCodes().get(code);
        // A new task starts only if none exists or the last one is no longer running; the method
        // still returns null at once, and any fetched result arrives later through
        // CircleCodeGetResult.
        if (c == null && (this.fetchTask == null || !this.fetchTask.isRunning())) {
            this.fetchTask = new CircleCodeFetchTask(this.context, code, this);
            this.fetchTask.execute(new Void[0]);
        }
        return c;
    }
}

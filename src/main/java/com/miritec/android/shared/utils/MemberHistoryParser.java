package com.miritec.android.shared.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the backend's member history: a "locations" array of location objects, each with the
 * member's "userId" and its "endTimestamp" in seconds.
 */
public class MemberHistoryParser {

    private static final String TAG = "MemberHistoryParser";

    /**
     * Seconds in a timestamp string; fractions are dropped and an unreadable value gives 0.
     */
    public static long parseTimestamp(String timestamp) {
        try {
            return (long) Double.parseDouble(timestamp);
        } catch (NumberFormatException | NullPointerException e) {
            L360Log.logError(TAG, "Invalid timestamp " + timestamp);
            return 0;
        }
    }

    /**
     * The locations of each member, in the array's order; entries without a userId are skipped.
     */
    public static HashMap<String, JSONArray> groupLocationsByUserId(JSONArray locations) {
        HashMap<String, JSONArray> byUser = new HashMap<>();
        for (int i = 0; i < locations.length(); i++) {
            JSONObject location = locations.optJSONObject(i);
            String userId = (location == null) ? null : location.optString("userId", null);
            if (userId == null) {
                continue;
            }
            JSONArray list = byUser.get(userId);
            if (list == null) {
                list = new JSONArray();
                byUser.put(userId, list);
            }
            list.put(location);
        }
        return byUser;
    }

    /**
     * The locations of each member, newest (largest endTimestamp) first.
     */
    public static HashMap<String, JSONArray> parseSortedLocations(JSONArray locations) {
        HashMap<String, JSONArray> sorted = new HashMap<>();
        for (Map.Entry<String, JSONArray> entry : groupLocationsByUserId(locations).entrySet()) {
            List<JSONObject> list = new ArrayList<>();
            JSONArray group = entry.getValue();
            for (int i = 0; i < group.length(); i++) {
                list.add(group.optJSONObject(i));
            }
            Collections.sort(list, (a, b) -> Long.compare(
                    parseTimestamp(b.optString("endTimestamp")), parseTimestamp(a.optString("endTimestamp"))));
            sorted.put(entry.getKey(), new JSONArray(list));
        }
        return sorted;
    }

    /**
     * Each member's newest location in a history response.
     */
    public static Map<String, JSONObject> parseLatestLocations(String historyJson) throws JSONException {
        JSONArray locations = new JSONObject(historyJson).optJSONArray("locations");
        Map<String, JSONObject> latest = new HashMap<>();
        if (locations == null) {
            return latest;
        }
        for (Map.Entry<String, JSONArray> entry : parseSortedLocations(locations).entrySet()) {
            latest.put(entry.getKey(), entry.getValue().getJSONObject(0));
        }
        return latest;
    }
}

package com.miritec.android.places.geofences;

import android.content.Context;
import android.text.TextUtils;

import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/** Responsible for parsing json responses from the server and converting to geofence alerts or geofence violations */
public class GeofenceParser {
	
	/**
     * Parses a JSONObject representing a circle for geofence specific alerting.
     *
     * @param jobj Circles alert configuration for a single owner and multiple observed members.
     * @return List of alerts for the observed members
     */

	public static List<GeofenceAlert> parseAlerts(JSONObject jobj) {
		List<GeofenceAlert> alerts = new ArrayList<GeofenceAlert>();
		if(jobj == null)
			return alerts;
		
		// optString gives "" for a missing key, so a missing owner yields an empty list.
		String ownerId = jobj.optString("ownerId");
		if(TextUtils.isEmpty(ownerId))
			return alerts;
		
		JSONArray members = jobj.optJSONArray("members");
		if(members == null)
			return alerts;
		
		int numMembers = members.length();
		
		for(int k = 0; k < numMembers; k++) {
			// Entries that are not objects are skipped rather than failing the whole list.
			JSONObject member = members.optJSONObject(k);
			if(member == null)
				continue;
			// A missing memberId becomes "", and addAlerts then skips that member.
			addAlerts(alerts, member.optJSONArray("alerts"), ownerId, member.optString("memberId"));
		}
		
		
		return alerts;
	}
	
	/** Adds the alerts */
	protected static void addAlerts(List<GeofenceAlert> alerts, JSONArray alertsArray, String ownerId, String memberId) {
		if(alerts == null || alertsArray == null || TextUtils.isEmpty(ownerId) || TextUtils.isEmpty(memberId))
			return;
		
		if(alertsArray == null || TextUtils.isEmpty(memberId))
			return;
		
		int numAlerts = alertsArray.length();
		for(int i = 0; i < numAlerts; i++) {
			JSONObject alert = alertsArray.optJSONObject(i);
			GeofenceAlert geoAlert = parseAlert(alert, ownerId, memberId);
			if(geoAlert != null)
				alerts.add(geoAlert);
		}
	}
	
	/** Parses the actual alert */
	protected static GeofenceAlert parseAlert(JSONObject alert, String ownerId, String observedId) {
		if(alert == null || TextUtils.isEmpty(ownerId) || TextUtils.isEmpty(observedId))
			return null;
		
        String placeId = alert.optString("placeId");
		String placeName = alert.optString("placeName");
		// Only the value 1 sets a flag; a missing key, 0 or any other number leaves it false.
		boolean leaves = alert.optInt("leaves", 0) == 1;
		boolean arrives = alert.optInt("arrives", 0) == 1;
		
		// A missing placeId still produces an alert, with "" as its id.
		return new GeofenceAlert(placeId, ownerId, observedId, arrives, leaves);
	}


    public static void deletePlace(Context context, String circleId, String placeId) throws ApiException {
        try {
            Response<Void> response = Life360Platform.getInterface(context)
                .deletePlace(circleId, placeId)
                .execute();
            // A non-success HTTP status and a connection failure both surface as ApiException.
            if (!response.isSuccessful())
                throw Life360Platform.createApiException(context, response);
        } catch (IOException e) {
            L360Log.logError("Geofences", "Could not connect to Life360", e);
            throw new ApiException(context, e);
        }
    }

	/** Parses a JSONObject representing an alert for a particular place and multiple observed members. 
	 * @throws JSONException */
	protected static List<GeofenceAlert> parsePlaceAlerts(JSONObject jobj) throws JSONException {
		List<GeofenceAlert> alerts = new ArrayList<GeofenceAlert>();
		if(jobj == null)
			return alerts;
		
		// These throw JSONException when a key is missing. processCursor then deletes the cached
		// row.
		String placeId = jobj.getString("placeId");
		String ownerId = jobj.getString("ownerId");
		JSONArray alertsArray = jobj.getJSONArray("alerts");
		if(alertsArray != null)
			addAlerts(alerts, alertsArray, placeId, ownerId);
		
		return alerts;
	}
	
	/** Parses a JSONObject representing a circle's violation
	 * 
	 * @param jobj JSONObject including the violation
	 * @return The constructed GeofenceViolation
	 * @throws JSONException The exception thrown from the JSON reader.
	 * 
	 * */
    public static GeofenceViolation parseViolation(JSONObject jobj) throws JSONException {
        // Never actually throws; any failure, including a null object, yields null.
        return parseViolationOrNull(jobj);
    }
        

    /**
     * Parses a violation, returning null if it can't be parsed.
     */
    public static GeofenceViolation parseViolationOrNull(JSONObject jobj) {
        try {
            String timestampString = jobj.getString("timestamp");
            String direction = jobj.getString("direction");
            JSONObject place = jobj.getJSONObject("place");
            String ownerId = place.getString("ownerId");
            String geoId = place.getString("id");
            String observedId = jobj.getJSONObject("member").getString("id");

            // The timestamp arrives as a string and is trimmed first, so " 1500 " parses to 1500.
            // A non-numeric value yields null through the catch below.
            long timestamp = Long.parseLong(timestampString.trim());
            return new GeofenceViolation(geoId, ownerId, observedId, direction, timestamp);
        } catch(Exception e) {
            L360Log.logError("Geofences", "Could not parse geofence alert", e);
            return null;
        }
    }

}

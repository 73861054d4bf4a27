/*
 * Turns a JSON history response into HistoryRecord objects. parseRecords walks the "locations"
 * array and hands each entry to parseRecord. It keeps entries in array order but drops any entry
 * that starts after endTime, and any entry whose start time has already been kept. parseRecord
 * reads the required coordinates and timestamps, converting timestamps from seconds to
 * milliseconds, and sets each optional field only when its key is present and not JSON null.
 */
package com.miritec.android.history;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryJsonParser {

	public HistoryJsonParser() {
	}
	
	/**
	 * Returns null, not an empty list, when "locations" is absent or JSON null. Example: entries
	 * starting at 100, 100 and 200 with endTime 150 give one record, the first entry at 100.
	 */
	public static List<HistoryRecord> parseRecords(JSONObject response, long startTime, long endTime) throws JSONException {
		if (response.isNull("locations")) {
			return null;
		}
		
		JSONArray locations = response.getJSONArray("locations");
		List<HistoryRecord> events = new ArrayList<HistoryRecord>();
		
		// Keep a unique set of start times for detecting redundant records
		Set<Long> keys = new HashSet<Long>();
		
		for (int i = 0; i < locations.length(); i++) {
			JSONObject record = locations.getJSONObject(i);
			HistoryRecord event = parseRecord(record);
			// The duplicate check uses only the start time, so a later entry with the same start
			// but other coordinates is discarded.
			if (event.getStartTime() <= endTime && !keys.contains(event.getStartTime())) {
				events.add(event);
				keys.add(event.getStartTime());
			}
		}
		
		return events;
	}
	
	public static HistoryRecord parseRecord(JSONObject locationJson) throws JSONException {
		
		double latitude = locationJson.getDouble("latitude");
		double longitude = locationJson.getDouble("longitude");
		// The server sends seconds and this multiplies them by 1000 to get milliseconds, so 1500
		// becomes 1500000.
		long startTimestamp = locationJson.getLong("startTimestamp") * 1000;
		long endTimestamp = locationJson.getLong("endTimestamp") * 1000;
		// Both address parts default to empty strings, so the record never receives null for them.
		String street1 = "";
		String street2 = "";
		
		Location point = new Location("history");
		point.setLatitude(latitude);
		point.setLongitude(longitude);
		
		if (!locationJson.isNull("address1")) {
			street1 = locationJson.getString("address1");
		}
		if (!locationJson.isNull("address2")) {
			street2 = locationJson.getString("address2");
		}
		
		HistoryRecord record = new HistoryRecord(point, street1, street2, startTimestamp, endTimestamp);
		
		if (!locationJson.isNull("name")) {
			record.setName(locationJson.getString("name"));
		}
		
		if (!locationJson.isNull("accuracy")) {
			// Accuracy is read as a string and then parsed, so a non-numeric value throws
			// NumberFormatException rather than JSONException.
			record.setAccuracy(Float.parseFloat(locationJson.getString("accuracy")));
		}
		
		if (!locationJson.isNull("inTransit")) {
			// Only the exact string "1" sets in-transit; values such as "true" or "0" give false.
			record.setInTransit(locationJson.getString("inTransit").equals("1"));
		}
		
		if (!locationJson.isNull("tripId")) {
			record.setTripId(locationJson.getString("tripId"));
		}
		
		if (!locationJson.isNull("battery")) {
			record.setBatteryLevel(locationJson.getInt("battery"));
		}
		
		if (!locationJson.isNull("driveSDKStatus")) {
			record.setDriveSdkStatus(locationJson.getString("driveSDKStatus"));
		}

		if (!locationJson.isNull("speed")) {
			record.setSpeed(locationJson.getDouble("speed"));
		}
		
		return record;
	}

}

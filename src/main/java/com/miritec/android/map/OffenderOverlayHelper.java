/*
 * Fetches offender records for the map's visible area and turns the JSON reply into Offender
 * objects carrying personal details and an address. loadOffenders sends the far-left and
 * near-right corners of the VisibleRegion as string coordinates and runs the call synchronously.
 * It passes the response to parseOffenders, which walks the "offenders" array through addOffenders
 * and parseOffender. Network, HTTP and JSON failures are logged and produce a shorter or empty
 * list, never null.
 */
package com.miritec.android.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.map.models.Offender;
import com.miritec.android.map.models.OffenderInfo;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class OffenderOverlayHelper {
	public static ArrayList<Offender> loadOffenders(Context context, VisibleRegion surroundingArea)
	{
		LatLng ll1 = surroundingArea.farLeft;
		LatLng ll2 = surroundingArea.nearRight;

		Call<ResponseBody> getOffendersCall =
			Life360Platform.getInterface(context).getOffenders(String.valueOf(ll1.latitude), String.valueOf(ll1.longitude),
					String.valueOf(ll2.latitude), String.valueOf(ll2.longitude));

		retrofit2.Response<ResponseBody> response =
			null;
		// A connection failure leaves response null, which parseOffenders maps to an empty list.
		try {
			response = getOffendersCall.execute();
		} catch (IOException ex) {
			L360Log.logError("GetSexOffenders", "Could not connect to Northwind", ex);
		}

		return parseOffenders(response);
	}

	private static ArrayList<Offender> parseOffenders(retrofit2.Response<ResponseBody> response) {
		ArrayList<Offender> offenders = new ArrayList<Offender>();

		if (response == null) {
			return offenders;
		}

		try {
			// A non-success status returns the empty list. A missing "offenders" key makes
			// getJSONArray throw JSONException, which is logged below.
			if (response.isSuccessful()) {
				JSONObject root = new JSONObject(response.body().string());
				JSONArray jsonOffenders = root.getJSONArray("offenders");
				if (jsonOffenders != null) {
					addOffenders(jsonOffenders, offenders, 100);
				}
			}
		} catch (JSONException ex) {
			L360Log.logError("GetSexOffenders", "Unexpected JSON result", ex);
		} catch (IOException e) {
			L360Log.logError("GetSexOffenders", "Problems parsing offenders", e);
		}

		return offenders;
	}

	/**
	 * Appends parsed offenders in array order, skipping entries that parseOffender rejects. A
	 * non-object entry makes getJSONObject throw, which ends the whole loop and propagates to
	 * parseOffenders.
	 */
	private static void addOffenders(JSONArray jsonOffenders, ArrayList<Offender> offenders, int max)
		    throws JSONException
	{
		if (jsonOffenders == null) return;
		for (int i = 0; i < jsonOffenders.length(); ++i) {
			JSONObject jsonOffender = jsonOffenders.getJSONObject(i);
			if (jsonOffender != null) {
				Offender offender = parseOffender(jsonOffender);
				if (null != offender) {
					offenders.add(offender);
					// Checked after adding, and only when the size exceeds max, so with max 100
					// the list can reach 101 entries.
					if (offenders.size() > max) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Requires "id", "latitude" and "longitude". Any exception here, including one from the info
	 * or address helpers, is logged and becomes null, so addOffenders skips the entry.
	 */
	private static Offender parseOffender(JSONObject jsonOffender) {
		Offender offender;

		try {
			String id = jsonOffender.getString("id");
			double latitude = jsonOffender.getDouble("latitude");
			double longitude = jsonOffender.getDouble("longitude");
			Location location = new Location("Northwind");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			offender = new Offender(id, location);
			offender.setOffenderInfo(parseOffenderInfo(jsonOffender, true));
			offender.setAddress(getAddress(jsonOffender), getCityStateZip(jsonOffender));
		} catch (Exception ex) {
			L360Log.logError("GetSexOffenders", "Could not parse offender", ex);
			return null;
		}
		return offender;
	}

	/**
	 * Name and photo are always read. The remaining fields are read only when fetchDetailedInfo is
	 * set, which parseOffender always does. Every field defaults to "" when missing.
	 */
	private static OffenderInfo parseOffenderInfo(JSONObject jsonOffender, boolean fetchDetailedInfo) {
		OffenderInfo offenderInfo = new OffenderInfo();
		offenderInfo.name = getStringOrEmpty(jsonOffender, "name");
		offenderInfo.photo = getStringOrEmpty(jsonOffender, "photo");
		if (fetchDetailedInfo) {
			offenderInfo.age = getStringOrEmpty(jsonOffender, "age");
			offenderInfo.dob = getStringOrEmpty(jsonOffender, "dob");
			offenderInfo.sex = getStringOrEmpty(jsonOffender, "sex");
			offenderInfo.height = getStringOrEmpty(jsonOffender, "height");
			offenderInfo.race = getStringOrEmpty(jsonOffender, "race");
			offenderInfo.weight = getStringOrEmpty(jsonOffender, "weight");
			try {
				// A missing or non-object "charge" throws JSONException. The exception is printed
				// and charge is left unset, rather than rejecting the offender.
				JSONObject jsonCharge = jsonOffender.getJSONObject("charge");
				if (jsonCharge != null) {
					offenderInfo.charge = getStringOrEmpty(jsonCharge, "charge");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return offenderInfo;
	}

	private static String getAddress(JSONObject jsonOffender) {
		return getStringOrEmpty(jsonOffender, "address");
	}

	/**
	 * Appends each non-empty part after the city, separated by ", ". Example: city Austin, state
	 * TX and an empty zip give "Austin, TX". An empty city with state TX gives ", TX".
	 */
	private static String getCityStateZip(JSONObject jsonOffender) {
		String city = getStringOrEmpty(jsonOffender, "city");
		String state = getStringOrEmpty(jsonOffender, "state");
		String zipCode = getStringOrEmpty(jsonOffender, "zipCode");
		String cityStateZip = city;
		if (state.length() != 0) {
			cityStateZip += ", " + state;
		} 
		if (zipCode.length() != 0) {
			cityStateZip += ", " + zipCode;
		}
		return cityStateZip;
	}

	/**
	 * Any lookup failure, including a missing key or a null object, yields "", so optional fields
	 * never reject an offender.
	 */
	private static String getStringOrEmpty(JSONObject jsonObject, String key) {
		if (jsonObject == null)
			return "";

		try {
			return jsonObject.getString(key);
		} catch (Exception e) {
			return "";
		}
	}
}

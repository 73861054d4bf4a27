/*
 * Fetches crime reports for the map's visible area and turns the JSON reply into Crime objects.
 * loadCrimes sends the far-left and near-right corners of the VisibleRegion as string coordinates
 * and runs the call synchronously on the calling thread. It hands the response to parseCrimes,
 * which walks the "crimes" array through addCrimes and parseCrime. A failed request or parse is
 * logged and yields a shorter or empty list, never null.
 */
package com.miritec.android.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.map.models.Crime;
import com.miritec.android.map.models.CrimeInfo;
import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CrimeOverlayHelper {
	/**
	 * Cap passed to addCrimes by parseCrimes. It is a non-final static, so every call shares the
	 * same value.
	 */
	private static int maxCrimes = 50;

	public static ArrayList<Crime> loadCrimes(Context context, VisibleRegion surroundingArea)
	{
		LatLng ll1 = surroundingArea.farLeft;
		LatLng ll2 = surroundingArea.nearRight;

		Call<ResponseBody> getCrimesCall =
				Life360Platform.getInterface(context).getCrimes(String.valueOf(ll1.latitude), String.valueOf(ll1.longitude),
						String.valueOf(ll2.latitude), String.valueOf(ll2.longitude));

		retrofit2.Response<ResponseBody> response =
				null;
		// A connection failure leaves response null, which parseCrimes turns into an empty list.
		try {
			response = getCrimesCall.execute();
		} catch (IOException ex) {
			L360Log.logError("LoadCrimes", "Could not connect to Northwind", ex);
		}

		return parseCrimes(response);
	}

	private static ArrayList<Crime> parseCrimes(retrofit2.Response<ResponseBody> response) {
		ArrayList<Crime> crimes = new ArrayList<Crime>();

		if (response == null) {
			return crimes;
		}

		try {
			// A non-success HTTP status skips parsing and returns the empty list. A missing
			// "crimes" key makes getJSONArray throw JSONException, which is logged below.
			if (response.isSuccessful()) {
				JSONObject root = new JSONObject(response.body().string());
				JSONArray jsonCrimes = root.getJSONArray("crimes");
				if (jsonCrimes != null) {
					addCrimes(jsonCrimes, crimes, maxCrimes);
				}
			}
		} catch (JSONException ex) {
			L360Log.logError("LoadCrimes", "Problems parsing crimes", ex);
		} catch (IOException e) {
			L360Log.logError("LoadCrimes", "Problems parsing crimes", e);
		}

		return crimes;
	}

	/**
	 * Appends parsed crimes to the caller's list in array order. An entry that is not an object
	 * makes getJSONObject throw, which ends the whole loop and propagates to parseCrimes. An entry
	 * that parseCrime rejects is only skipped.
	 */
	private static void addCrimes(JSONArray jsonCrimes, ArrayList<Crime> crimes, int max)
			throws JSONException
	{
		if (jsonCrimes == null) return;
		for (int i = 0; i < jsonCrimes.length(); ++i) {
			JSONObject jsonCrime = jsonCrimes.getJSONObject(i);
			if (jsonCrime != null) {
				Crime crime = parseCrime(jsonCrime);
				if (null != crime) {
					crimes.add(crime);
					// A reported accuracy of exactly 0 is replaced with 15, so no kept crime has
					// zero accuracy.
					if (crime.getAccuracy() == 0) crime.setAccuracy(15);
					// The limit is checked after adding, so at most maxCrimes (50) crimes are
					// kept.
					if (crimes.size() >= max) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Requires "id", "latitude" and "longitude". If any of them is missing or has the wrong type,
	 * the exception is logged and null is returned, so addCrimes skips the entry. The Location's
	 * provider string is only a label.
	 */
	private static Crime parseCrime(JSONObject jsonCrime) {
		Crime crime;

		try {
			String id = jsonCrime.getString("id");
			double latitude = jsonCrime.getDouble("latitude");
			double longitude = jsonCrime.getDouble("longitude");
			Location location = new Location("Northwind");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			crime = new Crime(id, location);
			crime.setCrimeInfo(parseCrimeInfo(jsonCrime, true));
		} catch (Exception ex) {
			L360Log.logError("LoadCrimes", "Could not parse crime", ex);
			return null;
		}
		return crime;
	}

	/**
	 * Copies five text fields from the same JSON object that supplied the coordinates, each
	 * defaulting to "" when absent.
	 */
	private static CrimeInfo parseCrimeInfo(JSONObject jsonCrime, boolean fetchDetailedInfo) {
		CrimeInfo crimeInfo = new CrimeInfo();
		crimeInfo.id = getStringOrEmpty(jsonCrime, "id");
		crimeInfo.incidentDate = getStringOrEmpty(jsonCrime, "incidentDate");
		crimeInfo.type = getStringOrEmpty(jsonCrime, "type");
		crimeInfo.address = getStringOrEmpty(jsonCrime, "address");
		crimeInfo.description = getStringOrEmpty(jsonCrime, "description");
		return crimeInfo;
	}

	/**
	 * Turns any lookup failure, including a missing key or a null object, into "", so optional
	 * fields never abort a crime's parse.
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

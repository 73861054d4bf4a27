/*
 * Builds location work requests (reverse geocoding, geocoding and sending a location) and runs
 * them through a task queue service, which asks this class for a handler for each request type.
 * Static factory methods pack coordinates, an address, a bounding box, or a location with extras
 * and an auth string into a ServiceRequest tagged with a type code. addRequest marks send-location
 * requests to hold a wake lock and then enqueues them; removeRequest sends a remove-action intent
 * instead. createRequestHandler gives each task the single static Volley queue and, for the
 * geocoding types, one of two LRU caches held by the instance. onDestroy stops the shared queue.
 */
package com.miritec.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.miritec.android.services.TaskQueueService;
import com.miritec.android.services.requestservice.ServiceRequest;
import com.miritec.android.utils.DensityUtils;

public class LocationRequestService extends TaskQueueService {

	/**
	 * Each type code is a separate power of two. requestTypeName, shouldHoldWakelock and
	 * createRequestHandler all switch on these codes, so a new type needs a case in each method.
	 */
	static final int REQUEST_TYPE_REVERSE_GEOCODE = 2;
	static final int REQUEST_TYPE_GEOCODE = 4;
	static final int REQUEST_TYPE_PUT_LOCATION = 8;	

	// Service extras
	public static final String PARAM_LOCATION 	= "com.miritec.android.location.PARAM_LOCATION";
	public static final String PARAM_LATITUDE 	= "com.miritec.android.location.PARAM_LATITUDE";
	public static final String PARAM_LONGITUDE 	= "com.miritec.android.location.PARAM_LONGITUDE";
	public static final String PARAM_ADDRESS 	= "com.miritec.android.location.PARAM_ADDRESS";
	public static final String PARAM_SW_LAT 	= "com.miritec.android.location.PARAM_SW_LAT";
	public static final String PARAM_SW_LON 	= "com.miritec.android.location.PARAM_SW_LON";
	public static final String PARAM_NE_LAT 	= "com.miritec.android.location.PARAM_NE_LAT";
	public static final String PARAM_NE_LON 	= "com.miritec.android.location.PARAM_NE_LON";
	public static final String PARAM_LMODE 		= "com.miritec.android.location.PARAM_LMODE";
	public static final String PARAM_EXTRAS 	= "com.miritec.android.location.PARAM_EXTRAS";
	public static final String PARAM_AUTH_STR 	= "com.miritec.android.location.PARAM_AUTH_STR";	
	public static final String PARAM_SENDLOC	= "com.miritec.android.location.PARAM_SENDLOC";	
	
	private LruCache<String, Address> reverseGeocodeCache;
	private LruCache<String, Address> geocodeCache;
	/**
	 * Static, so the queue outlives any one service instance. getVolleyQueue creates it lazily,
	 * and every handler shares it.
	 */
	private static RequestQueue volleyQueue;
	
	public static void addRequest(Context ctx, ServiceRequest request) {
		if (DEBUG)
			Log.v("TQS", "LocationRequestService.addRequest: " + requestTypeName(request.getType()));
		
		// Place wake lock on some requests
		if (shouldHoldWakelock(request)) {
			// Only send-location requests get this flag, because that is the only type for which
			// shouldHoldWakelock returns true.
			request.putBoolean("should_hold_wakelock", true);
		}
		
		TaskQueueService.enqueueRequest(ctx, request, LocationRequestService.class);
	}
	
	public static void removeRequest(Context ctx, ServiceRequest request) {
		if (DEBUG)
			Log.v("TQS", "LocationRequestService.removeRequestListener: " + requestTypeName(request.getType()));
		
		// Removal sends the service an intent with the remove action and the request as an extra,
		// rather than going through enqueueRequest.
		Intent intent = new Intent(ctx, LocationRequestService.class);
		intent.setAction("taskservice.action.remove");
		intent.putExtra("taskservice.extra.request", request);

		startTaskService(ctx, intent);
	}
	
	// Reverse Geocode request
	public static ServiceRequest newReverseGeocodeRequest(Location location) {
		// A null location makes this return null. addRequest calls getType() on the request, so
		// callers must check the result before passing it on.
		ServiceRequest req = null;
		if (location != null) {
			if (DEBUG)
				Log.v(
						"TQS",
						String.format(
								"newReverseGeocodeRequest: %.6f, %.6f",
								location.getLatitude(),
								location.getLongitude()
						)
				);

			// Stores both the Location parcel and its plain coordinates, so a handler can read
			// either form.
			req = new ServiceRequest(REQUEST_TYPE_REVERSE_GEOCODE);
			req.putParcelable(PARAM_LOCATION, location);
			req.putDouble(PARAM_LATITUDE, location.getLatitude());
			req.putDouble(PARAM_LONGITUDE, location.getLongitude());
		}
		return req;
	}
	
	public static ServiceRequest newReverseGeocodeRequest(double latitude, double longitude) {
		if (DEBUG)
			Log.v(
					"TQS",
					String.format(
							"newReverseGeocodeRequest: %.6f, %.6f",
							latitude,
							longitude
					)
			);

		ServiceRequest req = new ServiceRequest(REQUEST_TYPE_REVERSE_GEOCODE);
		req.putDouble(PARAM_LATITUDE, latitude);
		req.putDouble(PARAM_LONGITUDE, longitude);
		return req;
	}
	
	// Geocode requests
	public static ServiceRequest newGeocodeRequest(String address) {
		ServiceRequest req = new ServiceRequest(REQUEST_TYPE_GEOCODE);
		req.putString(PARAM_ADDRESS, address);
		return req;
	}
	
	/**
	 * The bounds are the south-west and north-east corners, stored as four separate doubles next
	 * to the address.
	 */
	public static ServiceRequest newBoundedGeocodeRequest(String address, double swLat, double swLon, double neLat, double neLon) {
		ServiceRequest req = new ServiceRequest(REQUEST_TYPE_GEOCODE);
		req.putString(PARAM_ADDRESS, address);
		req.putDouble(PARAM_SW_LAT, swLat);
		req.putDouble(PARAM_SW_LON, swLon);
		req.putDouble(PARAM_NE_LAT, neLat);
		req.putDouble(PARAM_NE_LON, neLon);
		return req;
	}
	
	// Send location to back-end (PUT)
	public static ServiceRequest newPutLocationRequest(Location location, String sensor, Bundle extras, String auth) {
		// When DEBUG is on, extras must be non-null, because extras.toString() is called here.
		if (DEBUG) {
			LocationDispatch.logLocationRecursive(location, "TQS", "newPutLocationRequest");
			Log.v("TQS", String.format("newPutLocationRequest: %s, %s", sensor, extras.toString()));
		}
		
		ServiceRequest req = new ServiceRequest(REQUEST_TYPE_PUT_LOCATION);
		req.putParcelable(PARAM_SENDLOC, location);
		req.putBundle(PARAM_EXTRAS, extras);
		req.putString(PARAM_AUTH_STR, auth);
		req.putString(PARAM_LMODE, sensor);
		return req;
	}
	
	// Create the HttpStack and Volley RequestQueue if the queue is null, then start the queue.
	private RequestQueue getVolleyQueue() {
		if (volleyQueue == null) {
			volleyQueue = Volley.newRequestQueue(this, createHttpStack());
			VolleyLog.setTag("TQS-VOLLEY");
		}
		
		// start() runs on every call, including when the queue already exists, so every handler
		// gets a started queue.
		volleyQueue.start();
		
		return volleyQueue;
	}
	
	// Create correct httpStack instance for proxy if need be
	private HttpStack createHttpStack() {
		// Check for Proxy if on data network
		String proxy = System.getProperty("http.proxyHost");
		int port = -1;
		try {
			// If http.proxyPort is missing, parseInt(null) throws NumberFormatException, just as
			// it does for a non-numeric value. Either way port becomes 0 and no proxy is used.
			port = Integer.parseInt(System.getProperty("http.proxyPort"));
		} catch (NumberFormatException e) {
			port = 0;
		}
		boolean useProxy = false;
		if ((proxy != null) && (port > 0)) {
			NetworkInfo nwk = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// Type 0 is ConnectivityManager.TYPE_MOBILE, so the proxy is used only when the active
			// network is mobile data.
			useProxy = (nwk != null) && (nwk.getType() == 0);
		}
		
		// Create HttpStack instance
		HttpStack httpStack = null;
		// API 9 and later use the HttpURLConnection-based HurlStack. Older versions use
		// AndroidHttpClient with the app's user agent.
		if (Build.VERSION.SDK_INT >= 9) {
			httpStack = (useProxy) ? new ProxyHurlStack(proxy, port) : new HurlStack();
		} else {
			String userAgent = DensityUtils.USER_AGENT;
			httpStack = (useProxy) ? 
				    new ProxyHttpClientStack(AndroidHttpClient.newInstance(userAgent), proxy, port) : 
				    new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}
		
		return httpStack;
	}
	
	@Override
	public void onDestroy() {
		// The queue is null if no handler was ever created, for example when no request ran while
		// this instance was alive.
		if (volleyQueue != null) {
			volleyQueue.addRequestFinishedListener(new QueueFinishedListener(this));
			volleyQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected int getMaxThreads() {
		return 3;
	}

	@Override
	public RequestHandler createRequestHandler(int type) {
		switch (type) {
		case REQUEST_TYPE_REVERSE_GEOCODE:
			// Each handler fetches the shared queue and its cache when it is created, so the queue
			// and caches are built lazily on the first request of each kind.
			return new ReverseGeocodeTask(getVolleyQueue(), getReverseGeocodeCache());
		case REQUEST_TYPE_GEOCODE:
			return new GeocodeTask(getVolleyQueue(), getGeocodeCache());
		case REQUEST_TYPE_PUT_LOCATION:
			return new PutLocationTask(getVolleyQueue());
		}
		
		// An unknown type code gets no handler.
		return null;
	}

	public static String cacheKey(double x, double y) {
		// Rounds each value to four decimals and joins them with no separator. For example,
		// 51.507351 and -0.127758 give "51.5074-0.1278", so nearby points share one cache entry.
		// String.format uses the default locale, which can change the decimal mark.
		return String.format("%.4f%.4f", x, y);
	}
	
	private LruCache<String, Address> getGeocodeCache() {
		if (geocodeCache == null) {
			// The default sizeOf counts each entry as 1, so this cache holds at most 64 addresses
			// before the least recently used one is evicted.
			geocodeCache = new LruCache<String, Address>(64);
		}
		
		if (DEBUG)
			Log.v("TQS", String.format("mGeocodeCache size: %d, hitCount: %d, missCount: %d",
					geocodeCache.size(), geocodeCache.hitCount(), geocodeCache.missCount()));
		
		return geocodeCache;
	}
	
	private LruCache<String, Address> getReverseGeocodeCache() {
		if (reverseGeocodeCache == null) {
			// Kept apart from geocodeCache so that keys from the two request kinds never collide.
			reverseGeocodeCache = new LruCache<String, Address>(64);
		}
		
		if (DEBUG)
			Log.v("TQS", String.format("mRevGeocodeCache size: %d, hitCount: %d, missCount: %d",
					reverseGeocodeCache.size(), reverseGeocodeCache.hitCount(), reverseGeocodeCache.missCount()));
		
		return reverseGeocodeCache;
	}
	
	public static String requestTypeName(int type) {
		switch (type) {
		case REQUEST_TYPE_REVERSE_GEOCODE:
			return "REQUEST_TYPE_REVERSE_GEOCODE";
		case REQUEST_TYPE_GEOCODE:
			return "REQUEST_TYPE_GEOCODE";
		case REQUEST_TYPE_PUT_LOCATION:
			return "REQUEST_TYPE_PUT_LOCATION";
		}
		// Unknown types return null, which the debug log prints as "null".
		return null;
	}
	
	private static boolean shouldHoldWakelock(ServiceRequest req) {
		switch (req.getType()) {
		case REQUEST_TYPE_PUT_LOCATION:
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		// Only delegates; the queue and caches are created lazily when requests arrive, not here.
		super.onCreate();
	}
}

/*
 * Static helpers that build post bodies from event and trip JSON, keep a persistent hashed user
 * id, and send trips and raw data-exchange files to the server. After a successful send they
 * delete the local file through DriverBehaviorFileDelegate. The file-type numbers and the
 * preference-key formats here are shared with that delegate, which uses the same preferences file.
 * Both send methods call execute on the network request, so they block the calling thread until a
 * response or an exception arrives.
 */
package com.miritec.android.driver_behavior;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.gson.DriverBehaviorResponse;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.driver_behavior.network.DriverBehaviorApi;
import com.miritec.android.shared.utils.ApiErrorCounter;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.FileLoggerApi;
import com.miritec.android.shared.utils.L360Log;
import com.miritec.utils360.error_handling.Life360SilentException;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DriverBehaviorHelper
{
	
    /**
     * Preferences key under which the hashed or random user id is cached after the first
     * successful lookup.
     */
    private static final String PREF_DRIVERSITI_USERID = "PREF_DRIVERSITI_USERID";

    /**
     * These type numbers fill the "%1$d" in the two key formats below, so each file type has its
     * own current-file name and timestamp.
     */
    static final int FILE_TYPE_TRIP = 1;
    static final int FILE_TYPE_EVENT = 2;
    static final int FILE_TYPE_DATAEXCHG = 3;

    static final String PREF_DRIVER_BEHAVIOR_CURRENT_FILE_NAME = "PREF_DRIVER_BEHAVIOR_CURRENT_FILE_NAME_%1$d";
    static final String PREF_DRIVER_BEHAVIOR_CURRENT_FILE_CREATED = "PREF_DRIVER_BEHAVIOR_CURRENT_FILE_CREATED_%1$d";
	
    /**
     * Wraps one event as {"events":[event]} after removing isMock; for example,
     * {"id":"1","isMock":false} becomes {"events":[{"id":"1"}]}. Returns null for empty input, a
     * parse error or a missing isMock. For a mock event the early return also skips the log below.
     */
    public static JSONObject getEventJson(String tag, Context context, String eventJson)
	{
		JSONObject postBody = null;
		if(!TextUtils.isEmpty(eventJson))
		{
			// Generate the post body
			JSONObject event;
			try
			{
				event = new JSONObject(eventJson);
				// Do not post event JSON for Mock events
    			if(event.getBoolean("isMock"))
    				return null;
    			event.remove("isMock");
    			JSONArray events = new JSONArray();
    			events.put(event);
    			
    			postBody = new JSONObject();
    			postBody.put("events", events);

    		}
			catch (Exception e)
			{
				Life360SilentException.report(e);
			}
		}
		
		if(postBody == null)
    	{
    		FileLoggerApi.logMessage(context, tag, "Unable to get JSON for event");
    	}
		
		return postBody;
	}

    /**
     * Parses the trip JSON as it is. On empty or invalid input it returns null and logs the
     * failure.
     */
    public static JSONObject getTripJson(String tag, Context context, String tripJson)
	{
		JSONObject postBody = null;
		if(!TextUtils.isEmpty(tripJson))
		{
			// Generate the post body
			try
			{
				postBody = new JSONObject(tripJson);
    		}
			catch (Exception e)
			{
				Life360SilentException.report(e);
			}
		}
		
		if(postBody == null)
    	{
    		FileLoggerApi.logMessage(context, tag, "Unable to get JSON for trip");
    	}
		return postBody;
	}
	
	/**
	 * The single preferences file that holds the cached user id and the current-file stamps.
	 */
	public static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences("DriverBehaviorPrefs.xml", Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Returns the cached id if present. Otherwise it needs an authenticated user and returns the
	 * SHA-1 hex of the initialized user id, or a random UUID if that id is empty or hashing fails.
	 * The result is persisted, so later calls reuse it even if it is a UUID. Returns null only
	 * when nothing is cached and the user is not authenticated.
	 */
	public static String getOrCreateUserId(String tag, Context context)
	{
		String userId = null;
		// Get the SHA1 of the userId and store that for future use.  In the event that we cannot get it, we will just use a UUID.
		SharedPreferences dbPrefs = getPreferences(context);  
		userId = dbPrefs.getString(PREF_DRIVERSITI_USERID, null);
		if(TextUtils.isEmpty(userId))
		{
			if(!User.isAuthenticated(context))
			{
				FileLoggerApi.logMessage(context, tag, "Started after user logged out. Stopping");
				return null;
			}
			userId = UserManager.getInstance(context).initialize();

			if(!TextUtils.isEmpty(userId))
			{
    			try
    			{
    				userId = AppUtils.sha1Hex(userId);
    			}
    			catch (NoSuchAlgorithmException e1)
    			{
    				FileLoggerApi.logMessage(context, tag, "Error getting SHA1 of user ID. Using random UUID");
    			}
			}
			if(TextUtils.isEmpty(userId))
			{
				userId = UUID.randomUUID().toString();	
				FileLoggerApi.logMessage(context, tag, "using random UUID as couldnot generate SHA1 " + userId);
			}

			dbPrefs.edit().putString(PREF_DRIVERSITI_USERID, userId).apply();
		}
		return userId;
	}

	/**
	 * Returns false at once while ApiErrorCounter reports a block. Otherwise it posts the body and
	 * returns true only for a successful response. The caller's JSONObject is then extended with
	 * the status, the raw response and the user id before it is logged.
	 */
	public static boolean sendTripToPlatform(String tag, Context context, DriverBehaviorApi api, String userId, JSONObject eventPostBody, File eventFile)
	{
		boolean alreadyUploaded = false;
		
		// If we have been blocked then skip send event
		if(ApiErrorCounter.isBlocked(context))
		{
			String message = "Skip sendEventsToPlatform cause api error 401 Count=";
			message += ApiErrorCounter.getErrorCount(context);
			return false;
		}
		else
		{
			try
			{
				String postBodyString = eventPostBody.toString();
				Call<DriverBehaviorResponse.BeingWatched> call = api.postDriverBehaviorEvents(RequestBody.create(MediaType.parse("application/json"), postBodyString));
				Response<DriverBehaviorResponse.BeingWatched> apiResult = call.execute();
				
				if(apiResult.isSuccessful())
				{
					// Set before deleting and logging, so an exception in those later steps still
					// returns true and the caller does not resend.
					alreadyUploaded = true;
					
					// Delete the file that was sent if successful.
					if(eventFile != null)
						new DriverBehaviorFileDelegate(context).deleteFile(eventFile);
					
					FileLoggerApi.logMessage(context, tag, "Sent trip to platform successfully.");
				}
				
				// Add this on to the event post body
				eventPostBody.put("Response Status", apiResult.code());
    			eventPostBody.put("Response Json", apiResult.raw().toString());
				if(!TextUtils.isEmpty(userId))
				{
					eventPostBody.put("DBUserId", userId);
				}
    			
				FileLoggerApi.logLongMessage(context, tag, eventPostBody.toString());

			}
			catch (Exception e)
			{
				Life360SilentException.report(e);

				// Something went wrong if the trip was not uploaded yet
				if(!alreadyUploaded)
				{
					FileLoggerApi.logMessage(context, tag, "Failed to send trip to platform. " + e.getMessage());
				}
			}
			
			return alreadyUploaded;
		}
	}

	/**
	 * Returns false while blocked, when reading or decrypting gives nothing, and on IOException;
	 * the file is deleted only after a successful response, so failed files stay for a later
	 * attempt.
	 */
	public static boolean sendRawExchangeToPlatform(String tag, Context context, DriverBehaviorApi api, File file)
	{
		// If we have been blocked then skip send raw data exchange
		if(ApiErrorCounter.isBlocked(context))
		{
			String message = "Skip sendRawExchangeToPlatform cause api error 401 Count=";
			message += ApiErrorCounter.getErrorCount(context);
			return false;
		}
		else
		{
			// Read the Driver SDK data exchange file into the post body
			String rawJsonString;
			
			try
			{
				DriverBehaviorFileDelegate fileDelegate = new DriverBehaviorFileDelegate(context);
				rawJsonString = fileDelegate.readRawExchange(file);
				if(!TextUtils.isEmpty(rawJsonString))
				{
					boolean alreadyUploaded = false;
					Call call = api.postRawDataExchange(rawJsonString);
					Response apiResult = call.execute();
					
					if(apiResult.isSuccessful())
					{
						alreadyUploaded = true;
						fileDelegate.deleteFile(file);
						
						FileLoggerApi.logMessage(context, tag, "Sent raw data exchange to platform successfully.");
					}
					else
					{
						// On a non-successful response the error body is read and logged, and the
						// file is kept.
						FileLoggerApi.logMessage(context, tag, "Failed to send raw data exchange to platform. " + new String(apiResult.errorBody().bytes()));
					}
					
					return alreadyUploaded;
				}
				else
				{
					FileLoggerApi.logMessage(context, tag, "Failed to send raw data exchange to platform. rawJsonString was empty");
					return false;
				}
				
			}
			catch(IOException e)
			{
				L360Log.logError(tag, e.getMessage(), e);
				FileLoggerApi.logMessage(context, tag, "Failed to send raw data exchange to platform. " + e.getMessage());
				return false;
			}
				
		}
	}
}

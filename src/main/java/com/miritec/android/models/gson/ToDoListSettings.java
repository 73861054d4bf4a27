/*
 * Models one user's settings for one list (notifications and visibility) and moves them to and
 * from the list settings endpoint, whose URL is LIST_SETTINGS_URL with the list id filled in. save
 * posts the two booleans of an existing object as form parameters. The static get fetches the
 * settings and builds a new object from the JSON response with the shared Gson instance. Both
 * paths turn I/O errors, JSON errors and non-success HTTP statuses into ApiException, so callers
 * handle a single exception type.
 */
package com.miritec.android.models.gson;

import android.content.Context;
import android.util.Log;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ToDoListSettings
{
	private static final String		LOG_TAG						= "ToDoListSettings";

	/**
	 * These constants are the parameter names that save posts.
	 */
	public static final String		JSON_TAG_RECV_NOTIFS		= "receiveNotifs";
	public static final String		JSON_TAG_VISIBLE			= "visible";
	public static final String		LIST_SETTINGS_URL			= "https://android.app.example/v3/lists/%s/settings";

	private String					userId;
	private String					listId;
	private boolean					receiveNotifs;
	private boolean					visible;

	public ToDoListSettings( String userId, String listId, boolean receiveNotifs, boolean visible )
	{
		this.userId = userId;
		this.listId = listId;
		this.receiveNotifs = receiveNotifs;
		this.visible = visible;
	}

	@Override
	public String toString()
	{
		return "listId " + this.listId + 
			"user Id " + this.userId +
			"notifications " + receiveNotifs +
			"visible " + visible;
	}
	
	/**
	 * Returns true whenever it returns at all; every failure surfaces as ApiException instead of
	 * false.
	 */
	public boolean save( Context ctx ) throws ApiException
	{		
		// A null listId is formatted as the text "null" in the path, so the list id must be set
		// before saving.
		String url = String.format( LIST_SETTINGS_URL, this.getListId() );
		
		Map<String, String> params = new HashMap<String, String>();
		// The booleans travel as "1"/"0" strings; for example, receiveNotifs true and visible
		// false give {receiveNotifs=1, visible=0}.
		params.put( JSON_TAG_RECV_NOTIFS, this.receiveNotifs ? "1" : "0" );
		params.put( JSON_TAG_VISIBLE, this.visible ? "1" : "0" );
		
		Log.d( LOG_TAG, params.toString() );
		
		HttpClient.HttpResponse res;
		try
		{
			res = HttpRequests.post( ctx, url, params );
		}
		catch ( IOException e )
		{
			throw new ApiException( ctx, e );
		}
		
		catch ( JSONException e )
		{
			throw new ApiException( ctx, e );
		}

		// A response that arrives with a non-success status is still a failure, and its code and
		// message are carried in the exception.
		if ( !HttpStatus.isSuccess( res.statusCode ) )
			throw new ApiException( res.statusCode, res.message );
		return true;
	}

	/**
	 * The returned object's fields come only from the response body; the listId argument only
	 * selects the URL and is not copied into the result.
	 */
	public static ToDoListSettings get( Context ctx, String listId ) throws ApiException
	{
		
        String url = String.format( LIST_SETTINGS_URL, listId );
        
        try
		{
			HttpClient.HttpResponse res = HttpRequests.get( ctx, url );
			
			// The status is checked before parsing, so an error body is never deserialized as
			// settings.
			if ( !HttpStatus.isSuccess( res.statusCode ) )
				throw new ApiException( res.statusCode, res.message );

			ToDoListSettings settings = HttpRequests.getGson().fromJson( res.body.toString(), ToDoListSettings.class );
			
			return settings;
		}
		catch ( IOException e )
		{
			throw new ApiException( ctx, e );
		}
		catch ( JSONException e )
		{
			throw new ApiException( ctx, e );
		}
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId( String userId )
	{
		this.userId = userId;
	}

	public String getListId()
	{
		return listId;
	}

	public void setListId( String listId )
	{
		this.listId = listId;
	}

	public boolean isReceiveNotifs()
	{
		return receiveNotifs;
	}

	public void setReceiveNotifs( boolean receiveNotifs )
	{
		this.receiveNotifs = receiveNotifs;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible( boolean visible )
	{
		this.visible = visible;
	}

}

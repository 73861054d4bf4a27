/*
 * Fetches, in a single GET, a version string plus one entry per list holding its id and an updated
 * value. It deserializes the response into this class with the shared Gson instance. I/O errors,
 * JSON errors and non-success statuses all become ApiException, so callers of get see either a
 * parsed result or that exception.
 */
package com.miritec.android.models.gson;

import android.content.Context;

import com.miritec.android.communication.http.HttpClient;
import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.HttpStatus;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ToDoVersionInfo
{
	private static final String	LOG_TAG						= "ToDoVersionInfo";

	private final static String	BASE_URL					= "https://android.app.example/v3/lists/versions";

	private String				version;
	private List<ToDoListVersionInfo>			lists;

	public String getVersion()
	{
		return version;
	}

	public void setVersion( String version )
	{
		this.version = version;
	}

	public List<ToDoListVersionInfo> getLists()
	{
		return lists;
	}

	public void setLists( List<ToDoListVersionInfo> lists )
	{
		this.lists = lists;
	}

	public static ToDoVersionInfo get( Context ctx ) throws ApiException
	{
		try
		{
			HttpClient.HttpResponse res = HttpRequests.get( ctx, BASE_URL );

			// The status is checked before parsing, so an error response is reported with its code
			// and message instead of being deserialized.
			if ( !HttpStatus.isSuccess( res.statusCode ) )
				throw new ApiException( res.statusCode, res.message );

			ToDoVersionInfo versions = HttpRequests.getGson().fromJson( res.body.toString(), ToDoVersionInfo.class );

			return versions;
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
	
	public class ToDoListVersionInfo
	{
		private String	id;
		private long	updated;

		public String getId()
		{
			return id;
		}

		public void setId( String id )
		{
			this.id = id;
		}

		public long getUpdated()
		{
			return updated;
		}

		public void setUpdated( long updated )
		{
			this.updated = updated;
		}
	}

}

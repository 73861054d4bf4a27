/*
 * Runnable that executes one Retrofit call synchronously on whatever thread runs it and reports
 * the outcome to a ResponseCallback under the request URI.
 */
package com.miritec.android.shared.httpcache;

import android.net.Uri;

import com.miritec.android.shared.utils.L360Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RequestTask implements Runnable {
	private Uri uri;
	private Call<ResponseBody> entry;
	private ResponseCallback callback = null;

	public RequestTask(Uri uri, Call<ResponseBody> entry, ResponseCallback callback) {
		this.uri = uri;
		this.entry = entry;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			Response<ResponseBody> response = entry.execute();
			// Non-2xx responses and IOExceptions both go to onError; a successful response with no
			// body is delivered as null.
			if(response.isSuccessful()){
				// this is our body as a string
				String body = null;
				if(response.body() != null){
					body = response.body().string();
				}
				callback.onResponse(uri, body);
			} else{
				callback.onError(uri);
			}
		} catch (IOException e) {
			String msg = "exception processing asynch request";
			L360Log.logError("Retro-UriRequestTask", msg, e);
			callback.onError(uri);
		}
	}
}

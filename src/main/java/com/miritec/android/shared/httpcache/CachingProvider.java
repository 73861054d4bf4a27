/*
 * Provider base that runs each network call on its own thread, at most one per URI at a time, and
 * stores a successful body by inserting it into itself through the content resolver. The entries
 * map holds in-flight tasks; a URI's entry is cleared on response or error so that URI can be
 * requested again.
 */
package com.miritec.android.shared.httpcache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

abstract public class CachingProvider extends ContentProvider implements ResponseCallback {

	private final Map<Uri, RequestTask> entries = new HashMap<Uri, RequestTask>();

	private RequestTask getEntry(Uri uri) {
		synchronized (entries) {
			return entries.get(uri);
		}
	}

	public void removeEntry (Uri uri) {
		synchronized (entries) {
			entries.remove(uri);
		}
	}

	RequestTask addEntry(Uri uri, Call<ResponseBody> entry) {
		RequestTask task = new RequestTask(uri, entry, this);
		synchronized (entries) {
			entries.put(uri, task);
		}
		return task;
	}

	public void startRequest(Uri uri, Call<ResponseBody> entry) {
		// The lock is held across lookup and add so two callers for the same URI cannot both start
		// a thread; the second caller's Call is simply dropped.
		synchronized (entries) {
			RequestTask task = getEntry(uri);
			if (task == null) {
				task = addEntry(uri, entry);
				Thread t = new Thread(task);
				t.start();
			}
		}
	}

	@Override
	public void onResponse(Uri uri, String response) {
		ContentValues values = new ContentValues();
		values.put("timestamp",System.currentTimeMillis());
		values.put("url", uri.toString());
		values.put("response", response);
		getContext().getContentResolver().insert(uri, values);
		removeEntry(uri);
	}

	@Override
	public void onError(Uri uri) {
		removeEntry(uri);
	}
}

/*
 * Callback through which a RequestTask reports each finished request by its URI.
 */
package com.miritec.android.shared.httpcache;

import android.net.Uri;

public interface ResponseCallback {

	void onResponse(Uri uri, String response);
	void onError(Uri uri);
}

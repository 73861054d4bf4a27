package com.miritec.android.swrve;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritec.android.shared.base.DeepLinkLauncherUtils;

/**
 * Told about each Swrve push the user opens: a push that carries a deep link ("_sd") is routed
 * like any other deep link action from the activity it was created with.
 */
public class SwrvePushListener implements com.swrve.sdk.gcm.c_2
{
	private final Activity activity;

	public SwrvePushListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(Bundle extras)
	{
		String deepLink = extras != null ? extras.getString("_sd") : null;
		if (activity != null && !TextUtils.isEmpty(deepLink))
		{
			DeepLinkLauncherUtils.launchFromAction(activity, deepLink, Uri.parse(deepLink));
		}
	}
}

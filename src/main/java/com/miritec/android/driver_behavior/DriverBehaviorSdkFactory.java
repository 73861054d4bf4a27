/*
 * Creates the default driver-behavior recorder through the SDK wrapper's create method, passing
 * the context, the active user id from settings, the event callback and the API client, and it
 * logs that choice first.
 */
package com.miritec.android.driver_behavior;

import android.content.Context;

import com.miritec.android.driver_behavior.arity.ArityDriveSdkWrapper;
import com.miritec.android.driver_behavior.network.DriverBehaviorApi;
import com.miritec.android.settings.data.SettingsProvider;
import com.miritec.android.shared.utils.FileLoggerApi;

public class DriverBehaviorSdkFactory
{
	public static DriverBehavior.Recorder createDefaultSdk(Context context, String authToken, DriverBehavior.EventCallback callback, DriverBehaviorApi api)
	{
		FileLoggerApi.logMessage(context, "DriverBehaviorSDKFactory", "getDefaultSDK returning the ArityDriveSdkWrapper");
		return ArityDriveSdkWrapper.create(context, SettingsProvider.getActiveUserId(context), callback, api);
	}
}

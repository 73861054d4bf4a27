/*
 * Decides when to show a dialog asking the user to turn on network location, GPS and Wi-Fi, and
 * runs that dialog. createIfNeeded returns a new fragment only when a setting is off and the
 * dialog has not been shown twice within 24 hours, using a show count and a timestamp in
 * SharedPreferences that onCreateView updates. A static dialogShown flag, set in onCreateView and
 * cleared only by resetShown, blocks further instances in the same process. While visible,
 * onResume refreshes per-setting check or cross icons and dismisses once all three are on, and
 * onPause always dismisses.
 */
package com.miritec.android.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.base.BaseDialogFragment;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.DialogPriorityManager;

public class LocationServicesDialogFragment extends BaseDialogFragment
//****************************************************************************************************************
{
	/**
	 * Process-wide, so it outlives any single fragment; once set, createIfNeeded returns null
	 * until resetShown is called.
	 */
	private static boolean dialogShown = false;
	private static final String PREFERENCES_NAME = "LocationSourceCheckDialogPrefs";
	private static final String SHOW_COUNT = "showCount";
	private static final String LAST_SHOWN_TIME = "lastShownTime";
	/**
	 * When set, the next createIfNeeded call skips the rate limit, clears this flag and the stored
	 * count, and returns a dialog only if all three settings are off.
	 */
	private static boolean forceShowNext = false;
	/**
	 * The 1000l literal makes the product long arithmetic: 86,400,000 ms.
	 */
	private static final long MILLIS_IN_24_HOURS = 1000l * 60 * 60 * 24;

	@Override
	public String getDialogId()
	//****************************************
	{
		return "location_services_dialog_fragment";
	}

	/**
	 * Gets a LocationServicesDialogFragment if one is not open and needs to be.
	 * Resets forceShowNext flag.
	 *
	 * @param context
	 * @return location services fragment or null if none needed
	 */
	public static LocationServicesDialogFragment createIfNeeded(Context context)
	//*********************************************************************************************************************
	{
		if (!dialogShown)
		{
			// In order, the three flags hold the network-location, GPS and Wi-Fi checks; the logic
			// below only combines them with all-or-any tests, so which name holds which check does
			// not change results.
			boolean gpsEnabled = AndroidUtils.isNetworkLocationEnabled(context);
			boolean netLocEnabled = AndroidUtils.isGpsEnabled(context);
			boolean wifiEnabled = AndroidUtils.isWifiEnabled2(context);

			SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			int showCount = preferences.getInt(SHOW_COUNT, 0);

			if (forceShowNext) {
				forceShowNext = false;
				preferences.edit().putInt(SHOW_COUNT, 0).apply();
				// In this forced path, any one setting being on is enough to skip the dialog,
				// whereas the normal path below needs all three on.
				if (gpsEnabled || netLocEnabled || wifiEnabled) {
					return null;
				}

				return new LocationServicesDialogFragment();
			}

			if (gpsEnabled && netLocEnabled && wifiEnabled) {
				// A positive count means the dialog was shown since the settings were last all on.
				// The count is reset and, on releases after Android 7.1, a provider-check
				// broadcast is sent.
				if (showCount > 0) {
					// if it's enabled after the dialog has been
					// shown then reset and send off intent for check
					preferences.edit().putInt(SHOW_COUNT, 0).apply();
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
						Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_CHECK_LOCATION_PROVIDERS");
						context.sendBroadcast(intent);
					}
				}
				return null;
			}

			// for any reason that location doesn't work and this
			// dialog has shown less than 2 times in 24 hrs, show it
			boolean showIt = true;
			// For example, shows at 09:00 and 10:00 give a count of 2, so a call at 20:00 returns
			// null. A call at 10:01 the next day finds more than 24 hours since the last show,
			// resets the count and shows again.
			if (showCount >= 2) { // have to check time
				long lastShown = preferences.getLong(LAST_SHOWN_TIME, 0l);
				if (System.currentTimeMillis() - lastShown > MILLIS_IN_24_HOURS) {
					// reset the count b/c it's been over 24hrs
					preferences.edit().putInt(SHOW_COUNT, 0).apply();
				}
				else {
					// dialog has shown twice in 24hrs, don't show
					showIt = false;
				}
			}
			// The count is not increased here; only onCreateView does that, so a fragment that is
			// never displayed does not use up a show.
			if (showIt) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
					Intent intent = SharedIntents.getAppIntent(context, ".SharedIntents.ACTION_CHECK_LOCATION_PROVIDERS");
					context.sendBroadcast(intent);
				}

				return new LocationServicesDialogFragment();
			}
			return null;
		}
		return null;
	}

	public static void resetShown()
	//***********************************
	{
		dialogShown = false;
	}

	@Override
	public DialogPriorityManager.Category getCategory()
	//******************************
	{
		return DialogPriorityManager.Category.SYSTEM;
	}

	@Override
	protected int getContentViewResourceId()
	//**************************************
	{
		return R.layout.dialog_location_services;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	//***************************************************************************************************
	{
		// Marks the dialog as shown and stores count + 1 with the current time, which feeds the
		// rate limit in createIfNeeded.
		dialogShown = true;
		SharedPreferences sp = mActivity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		int showCount = sp.getInt(SHOW_COUNT, 0);
		sp.edit().putInt(SHOW_COUNT, ++showCount).putLong(LAST_SHOWN_TIME, System.currentTimeMillis()).apply();

		final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		final Context appContext = mActivity.getApplicationContext();
		fragmentView.findViewById(R.id.location_settings_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			//*************************
			{
				// Opens location source settings when either location check fails, and opens Wi-Fi
				// settings only when both location checks pass.
				boolean gpsOff = !AndroidUtils.isNetworkLocationEnabled(appContext);
				boolean netLocOff = !AndroidUtils.isGpsEnabled(appContext);
				Intent intent = new Intent();
				if (gpsOff || netLocOff) {
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					Metrics.logEvent("location-warning-loc-settings");
				} else {
					intent.setAction(Settings.ACTION_WIFI_SETTINGS);
					Metrics.logEvent("location-warning-wifi-settings");
				}

				startActivity(intent);
			}
		});
		return fragmentView;
	}

	@Override
	public void onResume()
	//*********************************************************
	{
		super.onResume();

		Context appContext = getActivity();
		boolean gpsEnabled = AndroidUtils.isGpsEnabled(appContext);
		boolean netLocEnabled = AndroidUtils.isNetworkLocationEnabled(appContext);
		boolean wifiEnabled = AndroidUtils.isWifiEnabled2(appContext);

		// If something changed, update the checks and become passive
		if (gpsEnabled && netLocEnabled && wifiEnabled)
			dismiss();

		// dismiss above does not return early, so the icons below are still updated on a dialog
		// that is closing.
		Resources res = appContext.getResources();
		Drawable checkDrawable = res.getDrawable(R.drawable.a_locationservices_check);
		Drawable xDrawable = res.getDrawable(R.drawable.a_locationservices_x);
		View fragmentView = getView();

		// Each row shows the check drawable when its setting is on and the cross otherwise.
		TextView v = (TextView) fragmentView.findViewById(R.id.gps_provider);
		v.setCompoundDrawablesWithIntrinsicBounds(null, null, gpsEnabled ? checkDrawable : xDrawable, null);

		v = (TextView) fragmentView.findViewById(R.id.wireless_networks_provider);
		v.setCompoundDrawablesWithIntrinsicBounds(null, null, netLocEnabled ? checkDrawable : xDrawable, null);

		v = (TextView) fragmentView.findViewById(R.id.wifi_provider);
		v.setCompoundDrawablesWithIntrinsicBounds(null, null, wifiEnabled ? checkDrawable : xDrawable, null);
	}

	@Override
	public void onPause()
	//******************
	{
		// if activity is paused, then we need to be dismissed
		super.onPause();
		// Leaving the screen always closes the dialog. dialogShown stays true, so createIfNeeded
		// will not make another until resetShown.
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	//******************************************
	{
		// Cancelling and the close button log the same event; a plain dismiss, as from onPause or
		// onResume, logs nothing.
		super.onCancel(dialog);
		// track when cancelled, not dismissed
		Metrics.logEvent("location-warning-cancel");
	}

	@Override
	public void onCloseButtonPressed()
	//***************************
	{
		super.onCloseButtonPressed();
		Metrics.logEvent("location-warning-cancel");
	}
}

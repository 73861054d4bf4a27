/*
 * Holds an in-memory flag for drive analysis and tells the rest of the app when it changes,
 * through a broadcast limited to this package. Turning analysis on also registers a listener on
 * the DriverBehaviorPrefs.xml preferences. The first write to the self-drive setting key then
 * turns the flag off, and the listener unregisters itself. isDeviceSupported and isAnalysisActive
 * read the same preferences file in multi-process mode instead of using the flag.
 */
package com.miritec.koko.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.miritec.android.core.models.gson.Features;
import com.miritec.utils360.error_handling.Preconditions;
import com.miritec.utils360.units.LocaleUtils;

import java.util.Locale;

public class DriveAnalysisManager
{
    /**
     * Kept in memory only; it starts false for each instance and is never read back from
     * preferences.
     */
    private boolean analysisOn = false;
    private Context context;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, so an
     * anonymous listener with no strong reference could be garbage collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener selfDriveListener;

    public DriveAnalysisManager(Context context)
    {
        this.context = context;
    }

    public boolean isAnalysisOn()
    {
        return analysisOn;
    }

    /**
     * True when the locale check for the US passes or premiumDpLite is enabled for any circle;
     * setAnalysisEnabled, isAnalysisActive and the self-drive default all depend on it.
     */
    public static boolean isAvailable(Context context)
    {
        return LocaleUtils.isLocaleCountry(Locale.US) || Features.isEnabledForAnyCircle(context, "premiumDpLite");
    }

    public void setAnalysisEnabled(boolean newSetting)
    {
        if (!isAvailable(context))
        {
            return;
        }
        // The flag changes only when the feature is available, and the broadcast carries the
        // requested value as EXTRA_IS_ANALYSIS_ON.
        analysisOn = newSetting;

        Intent toggleStateIntent = createAnalysisIntent(context, ".DriverBehavior.ACTION_DRIVING_ANALYSIS_TOGGLED");

        toggleStateIntent.putExtra("EXTRA_IS_ANALYSIS_ON", newSetting);

        context.sendBroadcast(toggleStateIntent);

        listenForSelfDriveChange(newSetting);
    }

    private void listenForSelfDriveChange(boolean newSetting)
    {
        // If setting to true need to check if self-drive changes
        if (!newSetting)
        {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("DriverBehaviorPrefs.xml", Context.MODE_PRIVATE);

        selfDriveListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key)
            {
                // Any write to this key turns analysis off, whatever value is written, and this
                // listener then removes itself so it reacts only once.
                if (key.equals("PREF_DVB_V2_SELF_DRIVE_SETTING"))
                {
                    analysisOn = false;
                    unregisterPrefListener(this);
                }
            }
        };
        pref.registerOnSharedPreferenceChangeListener(selfDriveListener);
    }

    private void unregisterPrefListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        SharedPreferences pref = context.getSharedPreferences("DriverBehaviorPrefs.xml", Context.MODE_PRIVATE);
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public Intent createAnalysisIntent(Context context, String action)
    {
        // The action is the package name followed by the suffix, and setPackage limits delivery to
        // receivers in this app.
        String packageName = context.getPackageName();
        return new Intent(packageName + action).setPackage(packageName);
    }

    public boolean isDeviceSupported()
    {
        SharedPreferences prefs = context
                .getSharedPreferences("DriverBehaviorPrefs.xml", Context.MODE_MULTI_PROCESS);
        // Defaults to true when the key has never been written.
        return prefs.getBoolean("PREF_DEVICE_SUPPORT", true);
    }

    public boolean isAnalysisActive()
    {
        return isAvailable(context) &&
                isSelfDriveEnabled(context.getSharedPreferences("DriverBehaviorPrefs.xml",
                        Context.MODE_MULTI_PROCESS));
    }

    private boolean isSelfDriveEnabled(SharedPreferences driverBehaviorPrefs)
    {
        Preconditions.checkNotNull(context);
        // A stored self-drive value takes priority; when none is stored, the default is the
        // availability check, so an available feature with no stored value counts as active.
        return context != null && driverBehaviorPrefs
                .getBoolean("PREF_DVB_V2_SELF_DRIVE_SETTING", isAvailable(context));
    }
}

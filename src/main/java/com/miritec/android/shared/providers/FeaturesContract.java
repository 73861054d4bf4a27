/*
 * Exposes a static facade over the feature-flag store in which each method passes the caller's
 * Context and its arguments to a matching nested method class of DataProviderBase, so callers
 * never reach the provider directly. Initialization, lookup, clearing, update and the debug
 * experiment overrides all take this same path. The constants give the default-disabled flag value
 * and three negative error codes, and getUri builds the store's content URI from the running app's
 * package name.
 */
package com.miritec.android.shared.providers;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

import org.json.JSONObject;

public class FeaturesContract {
    public static final int FLAG_FEATURE_DEFAULT_DISABLED = 0;

    public static final int ERROR_FEATURE_FLAGS_NOT_INITIALIZED = -1;
    public static final int ERROR_FEATURE_NOT_INITIALIZED = -2;
    public static final int ERROR_NO_CIRCLE_ID_IN_FEATURE = -3;

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".shared.providers.provider/features");
    }

    /**
     * Declared Serializable, so any implementation must itself be serializable.
     */
    public interface FeaturesUpdatedListener extends Serializable {
        void featuresUpdated(Context context);
    }

    /**
     * Initialize Features
     */
    public static void initialize(Context context, JSONObject featureResponse) {
        DataProviderBase.InitializeMethod.callMethod(context, featureResponse);
    }

    /**
     * Returns if Features are already initialized
     *
     * @return true if Features are already initialized
     */
    public static boolean isInitialized(Context context) {
        return DataProviderBase.IsInitializedMethod.callMethod(context);
    }

    public static void clearMethod(Context context) {
        DataProviderBase.ClearMethod.callMethod(context);
    }

    /**
     * The int result is what callers compare with FLAG_FEATURE_DEFAULT_DISABLED (0) and the
     * negative ERROR_ codes above; circleId is forwarded unchanged.
     */
    public static int get(Context context, String featureName, String circleId) {
        return DataProviderBase.GetMethod.callMethod(context, featureName, circleId);
    }

    /**
     * Both arguments pass through unchanged; FeaturesImpl.update shows that a non-forced call
     * inside the refresh period does nothing.
     */
    public static void update(Context context, boolean forceUpdate, FeaturesUpdatedListener featuresUpdatedListener) {
        DataProviderBase.UpdateMethod.callMethod(context, forceUpdate, featuresUpdatedListener);
    }

    public static void toggleDebugExperiments(Context context, boolean enabled) {
        DataProviderBase.ToggleDebugMethod.callMethod(context, enabled);
    }

    public static boolean areDebugExperimentsEnabled(Context context) {
        return DataProviderBase.GetDebugExperimentsEnabledMethod.callMethod(context);
    }

    public static String[] getDebugExperimentsList(Context context) {
        return DataProviderBase.GetDebugExperimentsListMethod.callMethod(context);
    }

    public static Integer[] getSupportedDebugExperimentValues(Context context, String experimentName) {
        return DataProviderBase.GetSupportedDebugExperimentValuesMethod.callMethod(context, experimentName);
    }

    public static int getCurrentDebugExperimentValue(Context context, String experimentName) {
        return DataProviderBase.GetCurrentDebugExperimentValueMethod.callMethod(context, experimentName);
    }

    /**
     * Overrides one experiment's value; getSupportedDebugExperimentValues gives the values offered
     * for that name.
     */
    public static void setDebugExperimentValue(Context context, String experimentName, int value) {
        DataProviderBase.SetDebugExperimentMethod.callMethod(context, experimentName, value);
    }
}

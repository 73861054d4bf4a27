package com.miritec.android.shared;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

/**
 * Static app configuration values.
 */
public class AppConfig
{
    /**
     * Whether this is a beta build, identified by a version name ending in ".42".
     * @return true if beta
     */
    public static boolean isBetaBuild(Context context)
    {
        // Stays false if the package lookup fails, so such builds count as production.
        boolean betaBuild = false;

        // is this a beta build
        try
        {
            betaBuild = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName.endsWith(".42");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // failed
        }

        return betaBuild;
    }

    public enum AppEnvironment
    {
        @SerializedName("alpha") ALPHA,
        @SerializedName("beta") BETA,
        @SerializedName("production") PRODUCTION;

        /**
         * The lowercased name, for example "beta", matches each constant's serialized name.
         */
        public String toString()
        {
            return name().toLowerCase();
        }
    }

    /**
     * Get the app environment.
     * @return BETA for beta builds, otherwise PRODUCTION
     */
    public static AppEnvironment getEnvironment(Context context)
    {
        // ALPHA is never returned here.
        return isBetaBuild(context) ?
                AppEnvironment.BETA :
                AppEnvironment.PRODUCTION;
    }

    public static String primaryKey;
    public static String secondaryKey;
    public static boolean flagOne;
    public static String labelOne;
    public static boolean flagTwo;
    public static boolean flagThree;
    public static boolean flagFour;
    public static String labelTwo;

    public static String labelThree;

    public static String labelFour;
    public static String labelFive;

    public static String apiHost;

    // The same values under the names their readers use; configureAppConfig in
    // Life360Application sets them from the fields above. Nothing sets helpshiftFlag.
    public static String apiUrl;
    public static String apiBaseUrl;
    public static String cloudFrontApiUrl;
    public static String cloudFrontApiBaseUrl;
    public static String v4BaseUrl;
    public static String v4CloudFrontBaseUrl;
    public static String BACKEND_BASE_URL;
    public static String CLOUDFRONT;
    public static String CLOUDFRONT_BACKEND_BASE_URL;
    public static boolean isDebug;
    public static boolean debug;
    public static boolean debugBuild;
    public static boolean isRelease;
    public static boolean helpshiftFlag;

}

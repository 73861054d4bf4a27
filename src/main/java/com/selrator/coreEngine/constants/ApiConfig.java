package com.selrator.coreEngine.constants;

import android.content.Context;

import com.selrator.coreEngine.InternalConfiguration.InternalConfigurationManager;
import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.support.EngineUtils;

import java.util.Locale;

/**
 * The ApiConfig will hold all the web URLs and Configuration level
 * details.
 *
 */
public class ApiConfig {

    public static final Locale defaultLocale = Locale.US;
    public static final String buildInfo = EngineUtils.getVersionDigits();
    //Debug Flag, copied from debugFlag while the class is initialized
    public static final boolean logEnabled = ApiConfig.debugFlag;
    // Verbose Log Flag
    public static final boolean verboseLogs = false;
    // Audit info Tag for logs
    public static String auditPrefix = " Audit: ";
    //**** local values *****//
    public static boolean debugFlag;
    public static int logLevel = 6;
    // InstanceConfiguration
    public static String instanceConfigKey = "I_CNFG";

    // get configuration json
    public static String clientConfigKey = "CL_CNFG";
    public static String deviceConfigKey = "DD_CNFG";
    // State label for logs
    public static String stateLabel = " State: ";

    public static String getSensorDataUrl(Context context, boolean isDeviceGroupConfig) {
        if (isDeviceGroupConfig)
            return getBaseUrl(context, true);

        return getBaseUrl(context, false).concat("/v1/groups/%s/sensors/%s/data");
    }

    public static String getBaseUrl(Context context, boolean forInstanceConfiguration) {
        if (forInstanceConfiguration) {
            return InternalConfigurationManager.getInternalConfiguration(context).getArityBaseUrl();
        }
        boolean isStagingEnv = ConfigValidator.getActiveConfiguration().isEnableDeveloperMode();
        if (isStagingEnv)
            return "https://api-sandbox.telematics.example";

        // else use production
        return "https://api.telematics.example";
    }

    public interface HttpMethods {
        String[] httpMethods = {"GET", "POST", "PUT", "DELETE"};
    }

    public static class Timeouts {
        public static final long timeoutMillis = debugFlag ? 1000L : 10000L;
    }

    public enum TripPointStatus {
        tp_val,     // valid
        tp_inval,   // invalid
        tp_false,   // false event
        tp_unprocessed    // non processed event
    }

    public enum SensorMode {
        A,
        T
    }
}

/*
 * Downloads one of three server configuration kinds, chosen by an int id (1 is the private
 * configuration, 2 the collision parameters, 3 the distracted-driving parameters), and passes the
 * response body to the manager class that owns that kind. fetchConfiguration is the only public
 * method. It fetches on a new thread when a refresh is forced or the kind's interval is due, and
 * DataStore.isSuitcaseEnabled and the network check also pass. Otherwise it asks the owning
 * manager to reapply what is already stored. A failed fetch publishes an ErrorInfo and then either
 * pushes the stored last-updated time one hour later or falls back to the default private
 * configuration, which exists only for id 1.
 */
package com.selrator.coreEngine.InternalConfiguration;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreEngine.config.ConfigValidator;
import com.selrator.coreEngine.constants.ApiConfig;
import com.selrator.coreEngine.driving.DrivingEngineManager;
import com.selrator.coreEngine.model2.ClientDetails;
import com.selrator.coreEngine.model2.ErrorInfo;
import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.support.CoreLogger;
import com.selrator.coreEngine.support.EngineUtils;
import com.selrator.coreEngine.support.ErrorManager;
import com.selrator.coreEngine.support.WebServiceClient;

public class InternalConfigurationFetcher {
    private static final String CLASS_TAG = "I_CONFIG_MGR";

    /**
     * These ids drive every switch in the class. Any other value matches no case, so the switches
     * give their neutral results: false for the interval check, a null response, an empty URI and
     * an empty fetch mode.
     */
    private static final int FETCH_UTILITY_URL = 1;
    private static final int FETCH_COLLISION_UTILITY_URL = 2;
    private static final int FETCH_DISTRACTED_DRIVING_UTILITY_URL = 3;

    /**
     * Passed to executeWithRetries on each of the three request builders, so every configuration
     * kind gets the same retry budget.
     */
    private static final int RETRY_COUNT = 3;
    private Context context;

    public InternalConfigurationFetcher(final Context context) {
        this.context = context;
    }

    /**
     * Fetches the private configuration, or the default one without the customer app headers.
     *
     * @param isDefault      false if credentials are set, otherwise true
     *
     * @return ServiceResponse object
     */
    private WebServiceClient.ServiceResponse fetchConfigFromUrl(final boolean isDefault) {
        // With isDefault true the URL is a fixed default endpoint that depends only on developer
        // mode. With isDefault false it comes from getConfigUri with id 1, the same URL used for
        // the private configuration.
        String url;
        if (isDefault) {
            final boolean isEnableDeveloperMode = ConfigValidator.getActiveConfiguration().
                    isEnableDeveloperMode();
            if (isEnableDeveloperMode) {
                url = "https://api-staging.vendor.example/engineapi/v1/defaultprivateconfiguration";
            } else {
                url = "https://api.vendor.example/engineapi/v1/defaultprivateconfiguration";
            }
        } else {
            url = getConfigUri(FETCH_UTILITY_URL);
        }

        final WebServiceClient.ServiceRequest serviceRequest =
                new WebServiceClient.ServiceRequest(url);

        // Set headers
        serviceRequest.addHeader("Authorization",
                "Bearer " + DrivingEngineManager.ClientDetailsProvider.getClientDetails().getScopeToken());

        // The default request carries only the Authorization header, built from the live scope
        // token. The customer request adds the cached user id, device id and cached scope token
        // (under the header names used here) and the build info, so the server can tell the two
        // requests apart.
        if (!isDefault) {
            serviceRequest.addHeader("customerId",
                    DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedUserId());
            serviceRequest.addHeader("appId",
                    DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedDeviceId());
            serviceRequest.addHeader("appVersion",
                    DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedScopeToken());
            serviceRequest.addHeader("sdkVersion", ApiConfig.buildInfo);
        }

        CoreLogger.logTagged(CLASS_TAG, "getUriResponse", "Calling executeServiceRequest()");

        final WebServiceClient client = new WebServiceClient(context, serviceRequest);
        // The caller in fetchConfiguration checks this result for null and for success before
        // using its message.
        return client.executeWithRetries(RETRY_COUNT);
    }

    /**
     * Check if k/v download interval has elapsed.
     *
     * @param fetchUrl configuration id
     * @return true if next KVM download has passed
     */
    private boolean isKVMTimeElapsed(int fetchUrl) {
        boolean isKVMElapsed = false;

        // Each id maps to its own due check in EngineUtils. An unknown id leaves the result false,
        // so without forceRefresh no fetch starts for it.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                isKVMElapsed = EngineUtils.isUploadDue(context);
                break;
            case FETCH_COLLISION_UTILITY_URL:
                isKVMElapsed = EngineUtils.isTripUploadDue(context);
                break;
            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                isKVMElapsed = EngineUtils.isEventUploadDue(context);
                break;
        }
        CoreLogger.logTagged(CLASS_TAG, "isKVMTimeElapsed", fetchUrl + ": isKVMElapsed : " + isKVMElapsed);
        return isKVMElapsed;
    }

    private WebServiceClient.ServiceResponse fetchCollisionParameters() {
        // Requests the same endpoint as the distracted-driving fetch (getConfigUri maps ids 2 and
        // 3 to one URI). The UtilityType header below is what selects the collision parameters.
        final WebServiceClient.ServiceRequest serviceRequest =
                new WebServiceClient.ServiceRequest(getConfigUri(FETCH_COLLISION_UTILITY_URL));

        // Set headers
        serviceRequest.addHeader("customerId",
                DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedUserId());
        serviceRequest.addHeader("appId",
                DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedDeviceId());
        serviceRequest.addHeader("appVersion",
                DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedScopeToken());
        serviceRequest.addHeader("sdkVersion", ApiConfig.buildInfo);
        // This value is the only header that differs from the distracted-driving request.
        serviceRequest.addHeader("UtilityType",
                "collisionParameters");
        serviceRequest.addHeader("Authorization",
                "Bearer " + DrivingEngineManager.ClientDetailsProvider.getClientDetails().getScopeToken());

        CoreLogger.logTagged(CLASS_TAG, "getCollisionUriResponse", "Calling executeServiceRequest()");

        final WebServiceClient client = new WebServiceClient(context, serviceRequest);
        return client.executeWithRetries(RETRY_COUNT);
    }

    private WebServiceClient.ServiceResponse fetchDistractedDrivingParameters() {
        // Builds the same request as fetchCollisionParameters, but with UtilityType set to the
        // distracted-driving value.
        final WebServiceClient.ServiceRequest serviceRequest =
                new WebServiceClient.ServiceRequest(getConfigUri(FETCH_DISTRACTED_DRIVING_UTILITY_URL));

        // Set headers
        serviceRequest.addHeader("customerId",
                DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedUserId());
        serviceRequest.addHeader("appId",
                DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedDeviceId());
        serviceRequest.addHeader("appVersion",
                DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedScopeToken());
        serviceRequest.addHeader("sdkVersion", ApiConfig.buildInfo);
        serviceRequest.addHeader("UtilityType",
                "distractedDrivingParameters");
        serviceRequest.addHeader("Authorization",
                "Bearer " + DrivingEngineManager.ClientDetailsProvider.getClientDetails().getScopeToken());

        CoreLogger.logTagged(CLASS_TAG, "getDistractedDrivingUriResponse", "Calling executeServiceRequest()");

        final WebServiceClient client = new WebServiceClient(context, serviceRequest);
        return client.executeWithRetries(RETRY_COUNT);
    }

    /**
     * Fetch KVM from the engine API.
     * @param fetchUrl configuration id
     * @return service response, or null for an unknown id
     */
    private WebServiceClient.ServiceResponse getEngineApiResponse(final int fetchUrl) {
        WebServiceClient.ServiceResponse engineApiResponse = null;

        // An unknown id returns null. fetchConfiguration treats that null like a server failure
        // and records "Response is null" with error code 0.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                engineApiResponse = fetchConfigFromUrl(false);
                break;
            case FETCH_COLLISION_UTILITY_URL:
                engineApiResponse = fetchCollisionParameters();
                break;
            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                engineApiResponse = fetchDistractedDrivingParameters();
                break;
        }
        CoreLogger.logTagged(CLASS_TAG, "getEngineAPIResponse", fetchUrl + ": engineApiResponse!!!");

        return engineApiResponse;
    }

    /**
     * Method to return correct configuration URI.
     * @param fetchUrl int
     * @return String
     */
    private String getConfigUri(final int fetchUrl) {
        String uri = "";
        final boolean isEnableDeveloperMode = ConfigValidator.getActiveConfiguration().
                isEnableDeveloperMode();

        // Developer mode picks the staging host over the production one. Ids 2 and 3 fall through
        // to a single shared path, and an unknown id returns the empty string set above.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                if (isEnableDeveloperMode) {
                    uri = "https://api-staging.vendor.example/engineapi/v1/privateconfiguration";
                } else {
                    uri = "https://api.vendor.example/engineapi/v1/privateconfiguration";
                }
                break;

            case FETCH_COLLISION_UTILITY_URL:
            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                if (isEnableDeveloperMode) {
                    uri = "https://api-staging.vendor.example/engineapi/v1/utilitytext";
                } else {
                    uri = "https://api.vendor.example/engineapi/v1/utilitytext";
                }
                break;
        }
        CoreLogger.logTagged(CLASS_TAG, "getUri", "configId :" + fetchUrl + ", uri :" + uri);

        return uri;
    }

    /**
     * Method to process response received for configurations and apply them.
     * @param fetchUrl int
     * @param mEngineApiResponse service response
     * @param fetchMode String
     */
    private void applyResponse(final int fetchUrl,
                               final WebServiceClient.ServiceResponse mEngineApiResponse,
                               final String fetchMode) {
        // Called only after fetchConfiguration has checked that the response is non-null,
        // successful and has a non-empty message. Id 1 applies the body with
        // updateLastUpdatedTimestamp set to true, which records the current time as the private
        // configuration's last update.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                // Fetching the instance configuration for fetch utility URL
                InternalConfigurationManager.applyConfigurationJson(context, mEngineApiResponse.message, true);
                break;
            case FETCH_COLLISION_UTILITY_URL:
                CollisionConfigurationManager
                        .applyCollisionConfigurationJson(context, mEngineApiResponse.message);
                break;

            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                DistractedDrivingConfigurationManager
                        .applyDistractedDrivingConfigurationJson(context,
                                mEngineApiResponse.message);
                break;
        }
        CoreLogger.logTagged(CLASS_TAG, "setEngineAPIResponse",
                fetchMode + ": Configuration set from URL. Result : " + mEngineApiResponse.message);
    }

    /**
     * Method to call update configs based on URL used.
     * @param fetchUrl int
     * @param fetchMode String
     */
    private void updateConfiguration2(final int fetchUrl,
            final String fetchMode) {
        // Runs when no fetch starts, so each kind is rebuilt from what its manager already holds.
        // For id 1 that means applying any configuration deferred during a trip and recomputing
        // the active state.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                InternalConfigurationManager.refreshInternalConfiguration(context);
                break;
            case FETCH_COLLISION_UTILITY_URL:
                CollisionConfigurationManager.updateCollisionConfiguration(context);
                break;

            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                DistractedDrivingConfigurationManager
                        .updateDistractedDrivingConfiguration(context);
                break;
        }

        // The log re-runs the three gate checks instead of reusing the values from
        // fetchConfiguration, so what it shows can differ from what was decided if the state
        // changed in between.
        CoreLogger.logEntry(true, CLASS_TAG, "updateConfiguration(", fetchMode
                + ") hasTimeElapsed() :" + isKVMTimeElapsed(fetchUrl) + ",isSuitcaseEnabled : "
                + DataStore.isSuitcaseEnabled(context) + ",isNetworkAvailable : " + EngineUtils.isNetworkAvailable(context));
    }

    /**
     * Method to push the last updated time of a configuration type forward by an hour.
     * @param fetchUrl int
     */
    private void scheduleNextFetch(final int fetchUrl) {
        final long lastUpdatedTime;
        // Adds one hour (3,600,000 ms) to the stored last-updated time of the given kind. For
        // example, a stored 1,000,000 becomes 4,600,000. An unknown id changes nothing.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                lastUpdatedTime = DataStore.getLastUpdatedTime(context);
                DataStore.setLastUpdatedTime(context, lastUpdatedTime +
                        3600000L);
                break;
            case FETCH_COLLISION_UTILITY_URL:
                lastUpdatedTime = DataStore.getLastUpdatedTimeForCollision(context);
                DataStore.setLastUpdatedTimeForCollision(context,
                        lastUpdatedTime + 3600000L);
                break;
            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                lastUpdatedTime = DataStore.getLastUpdatedTimeForDistractedDriving(context);
                DataStore.setLastUpdatedTimeForDistractedDriving(context,
                        lastUpdatedTime + 3600000L);
                break;
        }
    }

    /**
     * Method to retry fetch process using default URL in case configuration fetch is failed
     * when valid credentials are set.
     * @param fetchUrl int
     */
    private void retryDefaultFetch(final int fetchUrl) {
        // Only the private configuration has a default to fall back to.
        if (fetchUrl == FETCH_UTILITY_URL) {
            // Ids 2 and 3 have no default endpoint, so for them a failed fetch with no
            // postponement ends here with nothing applied.
            fetchDefaultInternalConfiguration();
        }
    }

    /**
     * Check if credentials are set.
     * @return boolean
     */
    private boolean hasCustomerCredentials() {
        // All three cached values must be non-empty. If any one is empty or null, the fetch uses
        // the default path, and isFetchRequired reports a fetch as required.
        return !TextUtils.isEmpty(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedUserId()) &&
                !TextUtils.isEmpty(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedDeviceId()) &&
                !TextUtils.isEmpty(DrivingEngineManager.ClientDetailsProvider.getClientDetails().getCachedScopeToken());
    }

    /**
     * Fetch Default Configuration.
     */
    private void fetchDefaultInternalConfiguration() {
        CoreLogger.logEntry(true, CLASS_TAG, "fetchDefaultInternalConfiguration", "Calling getUriResponse(), Credentials not set or invalid");
        // On success the default body is applied like a customer one, including the last-updated
        // timestamp. A status code of 999 is logged and reported to the user. Any other failure
        // ends after the opening log entry and leaves the stored configuration untouched.
        final WebServiceClient.ServiceResponse defaultResponse = fetchConfigFromUrl(true);
        if (defaultResponse != null && defaultResponse.isSuccess() &&
                !TextUtils.isEmpty(defaultResponse.message)) {
            InternalConfigurationManager.applyConfigurationJson(context, defaultResponse.message, true);
            CoreLogger.logEntry(true, CLASS_TAG, "fetchDefaultInternalConfiguration", "Configuration set from default URL");
        } else if (defaultResponse != null && defaultResponse.statusCode == 999) {
            CoreLogger.logEntry(true, CLASS_TAG, "fetchDefaultInternalConfiguration", "No network");
            EngineUtils.logUserFriendly("Error in fetching Internal Configuration using Default URL due to network unavailability ", context);
        }
    }

    /**
     * Method returns the fetch mode based on the URL to be used for fetching configuration.
     * @param fetchUrl int
     * @return String
     */
    private String getFetchMode(final int fetchUrl) {
        // The key taken from ApiConfig is used only as a label in the log and error messages of
        // this class. An unknown id gives the empty string.
        String fetchMode = "";
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                fetchMode = ApiConfig.instanceConfigKey;
                break;
            case FETCH_COLLISION_UTILITY_URL:
                fetchMode = ApiConfig.clientConfigKey;
                break;
            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                fetchMode = ApiConfig.deviceConfigKey;
                break;
        }
        CoreLogger.logTagged(CLASS_TAG, "getFetchMode", fetchUrl + ": fetchMode : "
                + fetchMode);
        return fetchMode;
    }

    /**
     * Fetches the configuration from the server and applies it to the engine.
     *
     * @param forceRefresh fetch even if the download interval has not elapsed
     * @param fetchUrl     URL to be used to fetch configuration
     */
    public void fetchConfiguration(boolean forceRefresh, final int fetchUrl) {
        // Each call that passes the gate starts its own thread, so overlapping calls can fetch the
        // same kind at the same time. The method returns at once in that case, and the work
        // finishes later on the background thread.
        CoreLogger.logTagged(CLASS_TAG, "fetchConfiguration",
                "configId :" + fetchUrl);
        // A null context means no check, fetch or reapply runs; the call is only logged.
        if (context != null) {
            // Both values are computed on the caller's thread before any thread starts. The fetch
            // then needs a forced refresh or a due interval, together with
            // DataStore.isSuitcaseEnabled and an available network. Failing any one of these falls
            // through to the stored-configuration path.
            final boolean isKVMElapsed = isKVMTimeElapsed(fetchUrl);
            final String fetchMode = getFetchMode(fetchUrl);

            // If the conditions are satisfied, fetch configuration from the server.
            if ((forceRefresh || isKVMElapsed) && DataStore.isSuitcaseEnabled(context) && EngineUtils.isNetworkAvailable(context)) {
                // The network call runs off the caller's thread, and every outcome inside run()
                // ends in logging, applying or publishing an error. Nothing is returned to the
                // caller.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            // Client details are read on the worker thread, when the thread runs,
                            // not when fetchConfiguration was called.
                            final ClientDetails clientDetails = DrivingEngineManager.ClientDetailsProvider.getClientDetails();
                            if (clientDetails == null) {
                            CoreLogger.logEntry(true, CLASS_TAG, "fetchConfiguration", fetchMode
                                    + ": DEMClientDetails is NULL. Hence Internal Configuration will not be fetched.");
                            return;
                        } else {
                            // An empty scope token stops the fetch entirely, including the default
                            // fallback, because both request paths send it as the bearer token.
                            if (!TextUtils.isEmpty(clientDetails.getScopeToken())) {
                                if (hasCustomerCredentials()) {

                                    CoreLogger.logEntry(true, CLASS_TAG, "fetchConfiguration",
                                            fetchMode
                                                    + ": Calling getUriResponse(), Credentials set" );

                                    final WebServiceClient.ServiceResponse engineApiResponse = getEngineApiResponse(fetchUrl);

                                    // A usable response must be non-null, report success and carry
                                    // a non-empty body. Only then is it applied, and the thread
                                    // stops there.
                                    if (engineApiResponse != null && engineApiResponse.isSuccess() &&
                                            !TextUtils.isEmpty(engineApiResponse.message)) {
                                        applyResponse(fetchUrl, engineApiResponse, fetchMode);
                                        return;
                                    } else if (engineApiResponse != null && engineApiResponse.statusCode == 999) {
                                        CoreLogger.logEntry(true, CLASS_TAG, "fetchConfiguration", fetchMode + ": No network");
                                        EngineUtils.logUserFriendly("Error in fetching " + fetchMode +
                                                " due to network unavailability ", context);
                                        return;
                                    } else {
                                        // Every other outcome, such as an HTTP error, an empty
                                        // body or a null response, is reported as invalid customer
                                        // credentials with code 40002. The server's status and
                                        // message are attached when there is a response.
                                        ErrorInfo error = new ErrorInfo("ErrorInvalidCustomerCredentials", 40002,
                                                "Server encountered an error due to invalid customer app information");
                                        if (engineApiResponse != null) {
                                            error.putAdditionalInfo("ServerErrorCode", engineApiResponse.statusCode);
                                            error.putAdditionalInfo("ServerErrorDescription", engineApiResponse.message);

                                            CoreLogger.logTagged(CLASS_TAG, "fetchConfiguration", fetchMode
                                                    + ": Server encountered an unknown error. Result : " + engineApiResponse.message + ", response code :" + engineApiResponse.statusCode);
                                        } else {
                                            error.putAdditionalInfo("ServerErrorCode", 0);
                                            error.putAdditionalInfo("ServerErrorDescription", "Response is null");
                                            CoreLogger.logEntry(true, CLASS_TAG, "fetchConfiguration", fetchMode
                                                    + ": Server encountered an unknown error. ");
                                        }
                                        ErrorManager.getInstance().publishError(error);

                                        // Postpone the next fetch if a configuration was fetched before, else fall back to the default one
                                        if (!isFetchRequired(fetchUrl)) {
                                            // isFetchRequired is false only when credentials are
                                            // still present and this kind has a non-zero stored
                                            // last-updated time. In that case the next fetch is
                                            // postponed by one hour and the existing configuration
                                            // is kept. Otherwise control falls through to the
                                            // default fallback below.
                                            scheduleNextFetch(fetchUrl);
                                            return;
                                        }
                                    }
                                } else {
                                    // Without customer credentials no customer request is sent.
                                    // Only the default fallback below can apply anything, and only
                                    // for id 1.
                                    CoreLogger.logTagged(CLASS_TAG, "fetchConfiguration", fetchMode
                                            + ": Customer App info is not set. Hence fetching the default configuration.");
                                }
                                // Reached in two cases: when credentials are missing, and when a
                                // credentialed fetch failed and isFetchRequired returned true.
                                retryDefaultFetch(fetchUrl);
                            } else {
                                // Without a scope token, neither the customer request nor the
                                // default request is tried.
                                CoreLogger.logEntry(true, CLASS_TAG, "fetchConfiguration", fetchMode
                                        + ": ScopeToken is Empty or NULL. Hence Internal Configuration will not be fetched.");
                            }

                        }
                    }
                }).start();
            } else {
                // Apply the stored configuration
                updateConfiguration2(fetchUrl , fetchMode);
            }
        } else {
            CoreLogger.logTagged(CLASS_TAG, "fetchConfiguration", "Context is null");
        }
    }

    /**
     * Checks if the configuration fetch is required or not depending on whether the stored
     * last updated time is 0 or not.
     *
     * @param fetchUrl int
     * @return boolean
     */
    private boolean isFetchRequired(final int fetchUrl) {
        // Check if credentials are set or not. Else fetch default configuration.
        if (!hasCustomerCredentials()) {
            // Missing credentials always count as requiring a fetch, whatever the stored
            // timestamps hold.
            return true;
        }
        long lastUpdatedTime;

        // A stored last-updated time of 0 means this kind has never been saved, so a fetch is
        // required. Any non-zero value, including one pushed forward by scheduleNextFetch, returns
        // false. An unknown id also returns false.
        switch (fetchUrl) {
            case FETCH_UTILITY_URL:
                lastUpdatedTime = DataStore.getLastUpdatedTime(context);
                if (0 == lastUpdatedTime) {
                    return true;
                }
                break;
            case FETCH_COLLISION_UTILITY_URL:
                lastUpdatedTime = DataStore.getLastUpdatedTimeForCollision(context);
                if (0 == lastUpdatedTime) {
                    return true;
                }
                break;
            case FETCH_DISTRACTED_DRIVING_UTILITY_URL:
                lastUpdatedTime = DataStore.getLastUpdatedTimeForDistractedDriving(context);
                if (0 == lastUpdatedTime) {
                    return true;
                }
                break;
        }

        return false;
    }
}

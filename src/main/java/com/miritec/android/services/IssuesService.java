/*
 * Reports to the server whether location services are on, sent as "1" when any enabled location
 * provider other than passive or "hybrid" remains, else "0". sendProvidersStatus queues an intent
 * whose action carries the package-name prefix. onHandleIntent matches it by suffix and runs the
 * check on the IntentService worker thread. Users who are not authenticated are skipped before any
 * call is made.
 */
package com.miritec.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.miritec.android.communication.http.requests.HttpRequests;
import com.miritec.android.models.gson.User;
import com.miritec.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Service dedicated to reporting user issues.
 *
 */
public class IssuesService extends IntentService {
    /**
     * Request sending the location providers status once.
     */
    public static void sendProvidersStatus(Context context) {
        Intent intent = new Intent(context, IssuesService.class);
        intent.setAction(context.getPackageName() + ".IssuesService.ACTION_SEND_LOCATION_PROVIDERS_STATUS");
        context.startService(intent);
    }

    public IssuesService() {
        super("LocationSharingService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Matched by suffix because the action string starts with the package name set in
        // sendProvidersStatus.
        if (intent != null && intent.getAction().endsWith(".IssuesService.ACTION_SEND_LOCATION_PROVIDERS_STATUS")) {
            sendLocationServicesStatus();
        }
    }

    private void sendLocationServicesStatus() {
        if (!User.isAuthenticated(this)){
            Logger.log("LocationSharingService", "Prevent unauthorized API calls");
            return;
        }

        // Check with the location manager how many location providers are available for use
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing true asks for enabled providers only.
        List<String> providers = locationManager.getProviders(true);

        Iterator<String> iterator = providers.iterator();
        while (iterator.hasNext()) {
            String provider = iterator.next();
            // Passive and "hybrid" are dropped so that they alone never count as location services
            // being on.
            if (provider.equals(LocationManager.PASSIVE_PROVIDER) ||
                    provider.equals("hybrid")) {
                iterator.remove();
            }
        }
        // For example, ["gps", "passive"] becomes ["gps"], giving "1", while ["passive"] alone
        // becomes empty, giving "0".
        boolean locationServicesEnabled = providers.size() > 0;

        Map<String, String> parametersDelete = new HashMap<String, String>();
        parametersDelete.put("locationServices", locationServicesEnabled ? "1" : "0");

        // Errors are only logged, with no retry.
        try {
            HttpRequests.put(this,
                    "https://api.locator.example/v3/users/issues",
                    parametersDelete);
        } catch (IOException e) {
            Logger.log("LocationSharingService", "Could not send location providers status", e);
        } catch (JSONException e) {
            Logger.log("LocationSharingService", "Error when sending location providers status", e);
        }
    }
}

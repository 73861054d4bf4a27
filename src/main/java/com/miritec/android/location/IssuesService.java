/*
 * Reports to the server whether any real location provider is enabled. requestProvidersStatus
 * starts the service with a package-prefixed action. onHandleIntent runs on the IntentService
 * worker thread and routes that action to sendLocationProvidersStatus. That method skips
 * unauthenticated users, ignores passive and "hybrid" providers, and sends locationServices as "1"
 * or "0".
 */
package com.miritec.android.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.miritec.android.core.models.gson.User;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.shared.utils.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IssuesService extends IntentService {

	
	public static void requestProvidersStatus(Context context) {
		Intent requestIntent = new Intent(context, IssuesService.class);
        requestIntent.setAction(context.getPackageName() + ".IssuesService.ACTION_SEND_LOCATION_PROVIDERS_STATUS");
        context.startService(requestIntent);
	}

    public IssuesService() {
        super("LocationSharingService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
    	if (intent != null) {
    		if (intent.getAction().endsWith(".IssuesService.ACTION_SEND_LOCATION_PROVIDERS_STATUS")) {
    			sendLocationProvidersStatus();
    		}
    	}
    }
    
    private void sendLocationProvidersStatus() {
    	if (!User.isAuthenticated(this)) {
    		Logger.d("LocationSharingService", "Prevent unauthorized API calls");
    		return;
    	}

    	LocationManager locMan = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only enabled providers. Removal goes through the iterator to
        // avoid ConcurrentModificationException during the loop.
        List<String> providers = locMan.getProviders(true);
        Iterator<String> iter = providers.iterator();
        while (iter.hasNext()) {
            String providerName = iter.next();
            if (providerName.equals(LocationManager.PASSIVE_PROVIDER) || providerName.equals("hybrid")) {
                iter.remove();
            }
        }
        // Example: enabled [gps, passive] filters to [gps] and sends "1"; only [passive] filters
        // to empty and sends "0".
        boolean passed = providers.size() > 0;
        Map<String, String> map = new HashMap<>();
        map.put("locationServices", passed ? "1" : "0");

        try {
            // execute() is a blocking call, acceptable on the worker thread. An IOException is
            // logged and dropped with no retry.
            Life360Platform.getInterface(this).updateUserIssues(map).execute();
        } catch (IOException e) {
            Logger.d("LocationSharingService", "Could not send location providers status", e);
        }
    }
}

/*
 * Reacts to a refreshed Firebase instance token by reading the new token, initializing the user
 * manager, recording a metric on whether the token is empty, taking a wake lock and queuing a
 * device registration tagged "firebase_refresh"; getCurrentToken reads the token without these
 * steps.
 */
package com.miritec.android.core.services;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.miritec.android.core.WakeLockWrapper;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.Metrics;

public class L360FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String loggingText = "Refreshed token: " + refreshedToken;

        UserManager um = UserManager.getInstance(this);
        String userName = um.initialize();
        loggingText = "    User: " + userName;

        // TextUtils.isEmpty is true for both a null and a zero-length token, so the metric treats
        // them alike.
        boolean isNull = TextUtils.isEmpty(refreshedToken);
        Metrics.logEvent("push-token-changed", "is-null", isNull, "source", "firebase_refresh");

        // We don't want the phone to go to sleep here
        WakeLockWrapper wakeLock = new WakeLockWrapper(this, "Example_FCM_REG");
        wakeLock.acquireTimed(2500L);

        // Queued only after the wake lock is taken.
        UserService.enqueueRegisterDevice(this, "firebase_refresh");
    }

    public static String getCurrentToken(){
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        return refreshedToken;
    }
}

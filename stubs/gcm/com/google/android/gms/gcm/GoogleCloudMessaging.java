// Stand-in for GCM's GoogleCloudMessaging (com.google.android.gms.gcm): registration is handed to Firebase Instance ID, which issues and deletes the push tokens now.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

public class GoogleCloudMessaging {

    /** The token scope GCM registrations used. */
    private static final String SCOPE_GCM = "GCM";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** Registers for pushes from these senders and returns the registration token. Blocks. */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        return instanceId().getToken(String.join(",", senderIds), SCOPE_GCM);
    }

    /** Drops this app's registration. Blocks. */
    public void unregister() throws IOException {
        instanceId().deleteInstanceId();
    }

    private static FirebaseInstanceId instanceId() throws IOException {
        try {
            return FirebaseInstanceId.getInstance();
        } catch (IllegalStateException e) {
            // no FirebaseApp in this process
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }
}

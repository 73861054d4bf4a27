/*
 * Reacts to a successful trip upload. When the result bundle sets the bulk flag, it starts
 * uploading the trips not yet submitted from the application storage path, using the context given
 * at construction.
 */
package com.selrator.coreEngine.webservices;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.selrator.coreEngine.storage.DataStore;
import com.selrator.coreEngine.storage.TripManager;

/**
 * Receive the response from Upload Task Class
 */
public class UploadResultReceiver extends BaseResultReceiver {
    private Context context;

    UploadResultReceiver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // A null or empty bundle, or a false flag, ends with no action.
        if(resultData != null && !resultData.isEmpty()) {
            if(resultData.getBoolean("TriggerBulkUpload")) {
                TripManager.uploadUnSubmittedTrips(context, DataStore.getApplicationPath(context));
            }
        }

    }
}

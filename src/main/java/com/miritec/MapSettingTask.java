/*
 * Collects form fields with chained put calls, then execute sends them all in one
 * ChangePasswordRequest off the main thread. An error is returned as the result instead of thrown,
 * so onPostExecute can show the failure toast on the main thread.
 */
package com.miritec;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.miritec.android.communication.http.requests.ChangePasswordRequest;
import com.miritec.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves map option settings (form fields such as settings[hospital]=1) on the user; a failure is
 * logged and toasted, the preference keeps the value the user chose.
 */
class MapSettingTask extends AsyncTask<Void, Void, Exception> {

    private final Context appContext;
    private final Map<String, String> settings = new HashMap<String, String>();

    MapSettingTask(Context context) {
        // The application context keeps the task from holding the activity after it closes.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Fields must be put before execute, since doInBackground reads the map; a repeated key keeps
     * its last value.
     */
    MapSettingTask put(String key, String value) {
        settings.put(key, value);
        return this;
    }

    static String flag(Object newValue) {
        // Boolean true, or the text "true" in any case, gives "1"; anything else, including null,
        // gives "0".
        return Boolean.TRUE.equals(newValue) || "true".equalsIgnoreCase(String.valueOf(newValue)) ? "1" : "0";
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            new ChangePasswordRequest(appContext).send(settings);
            return null;
        } catch (Exception e) {
            Logger.error("MapOptionsActivity", "Could not save map option " + settings.keySet(), e);
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        if (error != null) {
            Toast.makeText(appContext, R.string.server_fail, Toast.LENGTH_LONG).show();
        }
    }
}

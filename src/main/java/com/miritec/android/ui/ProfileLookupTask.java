/*
 * Runs an email account lookup off the main thread and reports the outcome through a
 * ResultReceiver from onPostExecute. doInBackground either builds the result Bundle or returns
 * null, and onPostExecute turns that into the result code. A null Bundle therefore always means
 * code 0.
 */
package com.miritec.android.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.Phonenumber;
import com.miritec.android.core.UserManager;
import com.miritec.android.core.models.LookupResponse;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.shared.utils.ApiException;
import com.miritec.android.utils.Logger;

/**
 * Looks up the account of an email address and hands its name, email and phone to the receiver
 * with result code 1 (EXTRA_FIRSTNAME, EXTRA_LASTNAME, EXTRA_EMAIL, EXTRA_PHONE_NUMBER with the
 * national number, EXTRA_COUNTRY_CODE). No account, no email or a failed lookup sends result code 0.
 */
public class ProfileLookupTask extends AsyncTask<Void, Void, Bundle> {

    private final Context context;
    private final String email;
    private final ResultReceiver receiver;

    public ProfileLookupTask(Context context, String email, ResultReceiver receiver) {
        // Keeps the application context so the running task does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.email = email;
        this.receiver = receiver;
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        // TextUtils.isEmpty treats null and "" alike, so neither reaches the lookup.
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        try {
            LookupResponse response = UserManager.lookupByEmail(context, email);
            User user = response != null ? response.getUser() : null;
            if (user == null) {
                return null;
            }
            Bundle data = new Bundle();
            data.putString("EXTRA_FIRSTNAME", user.getFirstName());
            data.putString("EXTRA_LASTNAME", user.getLastName());
            data.putString("EXTRA_EMAIL", user.getEmail());
            Phonenumber.PhoneNumber phone = user.getPhoneNumber();
            // Without a phone number, both phone extras are left out rather than set to null.
            if (phone != null) {
                // As a long, the national number carries no country prefix, so +44 7911 123456
                // gives the extras "7911123456" and "44".
                data.putString("EXTRA_PHONE_NUMBER", Long.toString(phone.getNationalNumber()));
                data.putString("EXTRA_COUNTRY_CODE", Integer.toString(phone.getCountryCode()));
            }
            return data;
        } catch (ApiException e) {
            // The failure ends as a null Bundle, which the receiver gets as result code 0.
            Logger.error("ProfileLookupTask", e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bundle data) {
        receiver.send(data != null ? 1 : 0, data);
    }
}

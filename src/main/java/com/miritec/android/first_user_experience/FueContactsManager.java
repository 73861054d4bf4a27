package com.miritec.android.first_user_experience;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.miritec.android.core.models.gson.FamilyMember;
import com.miritec.android.first_user_experience.account.FamilyContactsTask;
import com.miritec.android.shared.ui.ResultHolder;
import com.tasks.callbacks.ResultCallback;

/**
 * Holds, for the questions of the first-user flow, the user's own member and the phone contacts
 * sorted around that member's name.
 */
public class FueContactsManager {

    private static FueContactsManager instance;

    private FamilyMember myMember;
    private Bundle contacts;

    public static synchronized FueContactsManager getInstance() {
        if (instance == null) {
            instance = new FueContactsManager();
        }
        return instance;
    }

    public synchronized void setMyMember(FamilyMember member) {
        myMember = member;
    }

    /**
     * Reads the phone contacts in the background (READ_CONTACTS must be granted). The callback, if
     * any, hears whether the load succeeded.
     */
    public void loadContacts(Context context, final ResultCallback callback) {
        final FamilyMember member;
        synchronized (this) {
            member = myMember;
        }
        ResultHolder holder = new ResultHolder();
        holder.sendResultTo(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // 1 is success, 2 an error and 3 a cancel, as BundleResultTask sends them.
                if (resultCode == 1) {
                    synchronized (FueContactsManager.this) {
                        contacts = resultData;
                    }
                }
                if (callback != null) {
                    if (resultCode == 1) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }
        });
        new FamilyContactsTask(context,
                member != null ? member.getFirstName() : null,
                member != null ? member.getLastName() : null,
                null, holder).execute();
    }
}

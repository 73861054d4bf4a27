/*
 * Receives the contact list for ContactsSelectorActivity and builds its contact picker. When the
 * activity is resumed, it dismisses the loading dialog and adds one ContactsFragment holding the
 * received contacts, with the activity as its selection listener. Results that arrive at any other
 * time are dropped.
 */
package com.miritec.android.ui.emergencycontacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.ui.onboarding.ContactsFragment;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;

class ContactsResultReceiver extends ResultReceiver {

    final ContactsSelectorActivity activity;

    /**
     * ContactsSelectorActivity passes a null handler, so onReceiveResult runs on whichever thread
     * calls send.
     */
    ContactsResultReceiver(ContactsSelectorActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        // A dropped result is not kept, so the loading dialog stays up and no list appears unless
        // another result arrives.
        if (!activity.isRezumed()) {
            Logger.debug("ContactsSelectorActivity", "Contacts received but Activity is not in resumed state.");
            return;
        }

        ArrayList<Contact> contacts = resultData.getParcelableArrayList("EXTRA_ALL_CONTACTS");

        Logger.debug("ContactsSelectorActivity", "Contacts received");

        if (activity.loadingDialog != null && activity.loadingDialog.isResumed()) {
            activity.loadingDialog.dismiss();
        }

        // The hasFragment check keeps a later result from adding a second picker.
        if (!activity.hasFragment()) {
            activity.contactsFragment = ContactsFragment.newInstance(contacts, false);
            activity.contactsFragment.setup(activity.scrollView, 0, 0);
            activity.contactsFragment.setContactSelectListener(activity);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, activity.contactsFragment)
                    .commit();
        }
    }
}

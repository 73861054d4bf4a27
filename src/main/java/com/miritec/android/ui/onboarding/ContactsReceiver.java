/*
 * Receives the contact list looked up for the emergency-contacts onboarding screen. While that
 * screen is resumed, it closes the screen's progress dialog and attaches a ContactsFragment wired
 * to the screen's scroll view, selection listener and current selection. It reads and writes the
 * activity's package-visible fields directly, so it only works with the activity passed to it.
 */
package com.miritec.android.ui.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.addmember.Contact;
import com.miritec.android.utils.Logger;

import java.util.ArrayList;

class ContactsReceiver extends ResultReceiver {

	private static final String TAG = "OnboardingAddEmergencyContactsActivity";

	final OnboardingAddEmergencyContactsActivity activity;

	ContactsReceiver(OnboardingAddEmergencyContactsActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(!activity.isRezumed()) {
			Logger.debug(TAG, "Contacts received but Activity is not in resumed state.");
			return;
		}
		ArrayList<Contact> contacts = resultData.getParcelableArrayList("EXTRA_ALL_CONTACTS");
		Logger.debug(TAG, "Contacts received: " + contacts.size());
		if(activity.progressDialog != null && activity.progressDialog.isResumed()) {
			activity.progressDialog.dismiss();
		}
		// The fragment is added only when hasFragment reports none, so a repeated result does not
		// stack a second list on the screen.
		if(!activity.hasFragment()) {
			activity.contactsFragment = ContactsFragment.newInstance(
					(ArrayList<Contact>)contacts, true);
			activity.contactsFragment.setScrollView(activity.scrollView, 0, 0);
			activity.contactsFragment.setContactSelectListener(activity);
			activity.contactsFragment.setSelectedContacts(activity.selectedContacts);
			activity.getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment, activity.contactsFragment).commit();
		}

	}
}

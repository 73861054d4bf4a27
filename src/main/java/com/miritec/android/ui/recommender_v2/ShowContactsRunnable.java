package com.miritec.android.ui.recommender_v2;

import com.miritec.android.models.ContactItemDataHolder;

import java.util.List;

/**
 * Posted on the main thread when the contact list changed: shows the new list.
 */
class ShowContactsRunnable implements Runnable {

    private final RecommenderV2Activity activity;
    private final List<ContactItemDataHolder> contacts;

    ShowContactsRunnable(RecommenderV2Activity activity, List<ContactItemDataHolder> contacts) {
        this.activity = activity;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        activity.contacts = contacts;
        activity.showContacts(contacts);
    }
}

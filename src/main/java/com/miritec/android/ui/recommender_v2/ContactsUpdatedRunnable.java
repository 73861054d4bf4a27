package com.miritec.android.ui.recommender_v2;

import android.view.View;

/**
 * Posted on the main thread when the contacts manager has the contact list: hides the progress
 * bar and shows the list that the activity stored.
 */
class ContactsUpdatedRunnable implements Runnable {

    private final RecommenderV2Activity activity;

    ContactsUpdatedRunnable(RecommenderV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        activity.showContacts(activity.contacts);
    }
}

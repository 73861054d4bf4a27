/*
 * Tracks the user ids that need the foreground location notification: each add shows it, even for
 * an id already listed, and removing the last id takes it down. List changes hold the list's lock,
 * while notification calls run outside it.
 */
package com.miritec.android.location.batching;

import android.content.Context;

import java.util.ArrayList;

public class UserRequestTracker {

	private ArrayList<String> users;
	private Context context;

	public UserRequestTracker(Context c) {
		context = c;
		users = new ArrayList<String>();
	}

	public void addUser(String userId) {
		String message = "showing for user " + userId;

		LocationUtils.showLocationNotification(context, true /*v2*/);

		synchronized (users) {
			if (!users.contains(userId)) {
				users.add(userId);
			}
		}
	}

	public void removeUser(String userId) {

		boolean cancel = false;

		synchronized (users) {
			users.remove(userId);
			// Removing an unknown id still checks emptiness, so it can hide the notification.
			cancel = users.isEmpty();
		}

		if (cancel) {
			LocationUtils.removeLocationNotification(context, true /*v2*/);
			String message = "canceling. last user " + userId;
		} else {
			String inProgress = "";
			synchronized (users) {
				for (String key : users) {
					inProgress += " " + key;
				}
			}
			String message = "still some did not cancel " + inProgress;
		}
	}

}

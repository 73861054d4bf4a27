package com.miritec.utils360;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miritec.utils360.error_handling.Preconditions;

import java.util.Locale;

/**
 * To track dialogs through SharedPreferences
 */
public class UsageTracker {

	/**
	 * The scope used when fetching display values. Currently supports
	 * session scope (cleared through clearSession) and install scope.
	 */
	public static enum Scope {
		INSTALL,
		SESSION,
		INVALID
	}

	private static volatile UsageTracker instance;
	private Context context;

	/**
	 * @return a single instance of UsageTracker
	 */
	public static UsageTracker getInstance(Context context) {
		Preconditions.checkNotNull(context);

		// Lazily creates one instance. Only the first caller's context is kept, and later contexts
		// are ignored.
		if (instance == null) {
			synchronized (UsageTracker.class) {
				if (instance == null) {
					instance = new UsageTracker(context);
				}
			}
		}

		return instance;
	}

	private UsageTracker(Context context) {
		// Keeps the application context so no activity is held by the singleton.
		this.context = (context != null ? context.getApplicationContext() : context);
	}

	public void recordDisplay(String dialogTag) {
		Preconditions.checkNotEmpty(dialogTag);
		// An empty tag records nothing. Each display updates both the install and the session
		// files.
		if (!TextUtils.isEmpty(dialogTag)) {
			saveDisplay(dialogTag, Scope.INSTALL);
			saveDisplay(dialogTag, Scope.SESSION);
		}
	}

	/**
	 * Saves a reference to the time and count for the specified dialog
	 *
	 * @param dialogTag the tag of the dialog to save display for
	 * @param scope     the scope to save under
	 */
	private void saveDisplay(String dialogTag, Scope scope) {
		// Read-modify-write: a tag never shown has count 0, so its first display stores 1. apply()
		// writes asynchronously.
		getPreferences(scope)
				.edit()
				.putInt(countKey(dialogTag), getDisplayCount(dialogTag, scope) + 1)
				.putLong(timeKey(dialogTag), System.currentTimeMillis())
				.apply();
	}

	public int getSessionDisplayCount(String dialogTag) {
		return getDisplayCount(dialogTag, Scope.SESSION);
	}

	/**
	 * Get the number of times the dialog was displayed within a scope.
	 *
	 * @param dialogTag the tag of the dialog to fetch the display count for
	 * @param scope     the scope to fetch the display count from
	 * @return the number of times dialog was displayed
	 */
	public int getDisplayCount(String dialogTag, Scope scope) {
		Preconditions.checkNotEmpty(dialogTag);
		Preconditions.checkNotEqual(scope, Scope.INVALID);
		// Returns 0 for an empty tag or the INVALID scope.
		return (TextUtils.isEmpty(dialogTag) || scope == Scope.INVALID) ? 0 : getPreferences(scope).getInt(countKey(dialogTag), 0);
	}

	/**
	 * Determines if a dialog has been displayed within the given scope
	 *
	 * @param dialogTag the tag of the dialog to check for
	 * @param scope     the scope of display to check
	 * @return if the dialog was displayed at any point within the given scope
	 */
	public boolean wasDisplayed(String dialogTag, Scope scope) {
		Preconditions.checkNotEmpty(dialogTag);
		Preconditions.checkNotEqual(scope, Scope.INVALID);
		// True only when the stored count is above 0.
		return !TextUtils.isEmpty(dialogTag) && (scope != Scope.INVALID) ? getDisplayCount(dialogTag, scope) > 0 : false;
	}

	public long getSessionDisplayTime(String dialogTag) {
		return getDisplayTime(dialogTag, Scope.SESSION);
	}

	/**
	 * Get the last display time for a dialog within a scope. Returns <code>-1</code> if the dialog
	 * was not displayed within the given scope.
	 *
	 * @param dialogTag the tag of the dialog to fetch the display time for
	 * @param scope     the scope to fetch the display time from
	 * @return the timestamp of the last time the dialog was displayed
	 */
	public long getDisplayTime(String dialogTag, Scope scope) {
		Preconditions.checkNotEmpty(dialogTag);
		Preconditions.checkNotEqual(scope, Scope.INVALID);
		// Returns -1 when there is no stored time, for an empty tag, or for INVALID.
		return (TextUtils.isEmpty(dialogTag) || scope == Scope.INVALID) ? -1 : getPreferences(scope).getLong(timeKey(dialogTag), -1);
	}

	/**
	 * Clears the session preferences
	 */
	public void clearSession() {
		clearScope(Scope.SESSION);
	}

	/**
	 * Clears the preferences within a scope
	 *
	 * @param scope the scope
	 */
	private void clearScope(Scope scope) {
		// Clearing the session file leaves install-scope counts and times intact.
		getPreferences(scope).edit().clear().apply();
	}

	/**
	 * Fetch the preferences used for tracking dialog usage. These shared preferences will
	 * change depending on what scope is used when calling this method.
	 *
	 * @param scope the scope to use
	 * @return shared preferences instance for that scope
	 */
	private SharedPreferences getPreferences(Scope scope) {
		// One preferences file per scope, e.g. "dialog_display_tracker_SESSION". Locale.US keeps
		// the names stable across device locales.
		return context.getSharedPreferences(String.format(Locale.US, "dialog_display_tracker_%s", scope.toString()), Context.MODE_PRIVATE);
	}

	/**
	 * Builds a formatted key through the dialog tag for getting usage info for count
	 */
	private String countKey(String dialogTag) {
		// Count and time keys for a tag live side by side in the same scope file.
		return String.format(Locale.US, "display_count_%s", dialogTag);
	}

	/**
	 * Builds a formatted key through the dialog tag for getting usage info for time
	 */
	private String timeKey(String dialogTag) {
		return String.format(Locale.US, "display_time_%s", dialogTag);
	}

}

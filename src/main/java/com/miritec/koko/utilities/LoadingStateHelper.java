/*
 * Remembers which section names have been selected, as a string set under one key of a private
 * SharedPreferences file, so the record outlives the process. onSelect adds a name, onDismiss
 * erases the whole set, and isValid reports whether a name is in it; after a dismiss, isValid
 * answers false for every section until it is selected again.
 */
package com.miritec.koko.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class LoadingStateHelper implements SelectionListener {
    private final Object lock = new Object[0];
    private final Context context;

    public LoadingStateHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onDismiss() {
        // The removal here and the read-modify-write in onSelect share one lock, so two concurrent
        // selections cannot both start from the same old set and drop a name.
        synchronized (lock) {
            final SharedPreferences sharedPref = context.getSharedPreferences(
                    "LoadingStateHelperPrefs", Context.MODE_PRIVATE);
            sharedPref
                    .edit()
                    .remove("SECTIONS_LOADED_SET")
                    .apply();
        }
    }

    @Override
    public void onSelect(String selectedSection) {
        synchronized (lock) {
            final SharedPreferences sharedPref = context.getSharedPreferences(
                    "LoadingStateHelperPrefs", Context.MODE_PRIVATE);
            // The stored set is copied before adding, because a set returned by getStringSet must
            // not be modified in place.
            final Set<String> sectionsLoaded = new HashSet<>(
                    sharedPref.getStringSet("SECTIONS_LOADED_SET", new HashSet<>()));
            sectionsLoaded.add(selectedSection);
            sharedPref
                    .edit()
                    .putStringSet("SECTIONS_LOADED_SET", sectionsLoaded)
                    .apply();
        }
    }

    @Override
    public boolean isValid(String requestingSection) {
        final SharedPreferences sharedPref = context.getSharedPreferences(
                "LoadingStateHelperPrefs", Context.MODE_PRIVATE);
        final Set<String> sectionsLoaded = sharedPref.getStringSet("SECTIONS_LOADED_SET", new HashSet<>());
        return sectionsLoaded.contains(requestingSection);
    }
}

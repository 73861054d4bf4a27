package com.miritec.android.shared.ui;

/**
 * Acts as an interface to the support version of invalidateOptionsMenu().
 */
public interface MenuInvalidator {
    /**
     * Update which options are available for the given activity.
     */
    void supportInvalidateOptionsMenu();
}

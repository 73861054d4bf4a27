/*
 * Defines a contract that reports whether location is turned on for a given Context.
 */
package com.miritec.android.shared.utils;

import android.content.Context;

public interface LocationSettingsChecker {

    boolean isLocationOn(Context context);

}

/*
 * Returns the device's line-1 phone number from TelephonyManager, but only when READ_PHONE_STATE
 * or READ_SMS is granted.
 */
package com.miritec.utils360;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    public static String getPhoneNumber(final Context context) {
        if (PermissionChecker.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                || PermissionChecker.hasPermission(context, Manifest.permission.READ_SMS)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getLine1Number();
        } else {
            // Callers must handle null both here and from getLine1Number, which also returns null
            // when no number is available.
            return null;
        }
    }

}

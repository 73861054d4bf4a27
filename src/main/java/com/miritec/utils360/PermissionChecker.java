package com.miritec.utils360;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * This class is responsible for performing permission checks.
 */
public class PermissionChecker
{
    /**
     * Returns whether the permission is granted; an empty permission counts as granted, a null context as not.
     */
    public static boolean hasPermission(Context context, String permission)
    {
        // The context test runs first, so the permission lookup is never reached with a null
        // context.
        return context != null && (TextUtils.isEmpty(permission) || androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }
}

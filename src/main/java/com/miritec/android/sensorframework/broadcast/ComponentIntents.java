/*
 * Builds broadcast PendingIntents that carry a component id and the creating process id in their
 * intent categories, and reads those values back from delivered intents. Categories count in
 * Intent.filterEquals, and the component id is also the request code. Together these give each
 * component its own PendingIntent, so FLAG_NO_CREATE finds exactly one component's intent.
 */
package com.miritec.android.sensorframework.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.util.Set;

/**
 * Utility wrapper for creating intents to use with PendingIntents as a callback.
 */
public class ComponentIntents
{
    /**
     * Category prefixes, each followed by a decimal number; the readers below split on these exact
     * prefixes.
     */
    private static final String CATEGORY_COMPONENT_ID = "componentId_";
    private static final String CATEGORY_PID = "pid_";

    public static PendingIntent createComponentIntent(Context context, int componentId, Class<? extends BroadcastReceiver> broadcastReceiver)
    {
        return createComponentIntent(context, componentId, broadcastReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Callers must pass the same componentId and receiver class used at creation to find or cancel
     * an existing PendingIntent.
     */
    public static PendingIntent createComponentIntent(Context context, int componentId, Class<? extends BroadcastReceiver> broadcastReceiver, int flags)
    {
        Intent intent = new Intent(context, broadcastReceiver);
        intent.addCategory(CATEGORY_COMPONENT_ID + componentId);
        // The pid lets receivers tell results requested by this process from those requested by an
        // earlier or other process.
        intent.addCategory(CATEGORY_PID + Process.myPid());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Sensor results are filled into this intent, so it must be mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        // On Android 12 and later FLAG_MUTABLE is combined with the caller's flags, e.g.
        // FLAG_NO_CREATE becomes FLAG_NO_CREATE | FLAG_MUTABLE.
        return PendingIntent.getBroadcast(context, componentId, intent, flags);
    }

    /**
     * Returns the number after the first componentId_ category, e.g. componentId_42 gives 42, or 0
     * when the intent has none.
     */
    public static int getComponentId(Intent intent)
    {
        int componentId = 0;
        Set<String> categories = intent.getCategories();
        if (null != categories)
        {
            for (String category : categories)
            {
                if (category.startsWith(CATEGORY_COMPONENT_ID))
                {
                    // A non-numeric suffix throws NumberFormatException to the caller.
                    componentId = Integer.parseInt(category.substring(CATEGORY_COMPONENT_ID.length()));
                    break;
                }
            }
        }
        return componentId;
    }

    /**
     * Works like getComponentId for the pid_ prefix; returns 0 when absent.
     */
    public static int getPid(Intent intent)
    {
        int pid = 0;
        Set<String> categories = intent.getCategories();
        if (null != categories)
        {
            for (String category : categories)
            {
                if (category.startsWith(CATEGORY_PID))
                {
                    pid = Integer.parseInt(category.substring(CATEGORY_PID.length()));
                    break;
                }
            }
        }
        return pid;
    }
}

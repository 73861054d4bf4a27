/*
 * Keeps a Context and passes event names, with optional key and value arrays, to
 * InAppMessagingEvents, so callers need not supply the context.
 */
package com.miritec.koko.utilities;

import android.content.Context;

import com.miritec.inappmessaging.InAppMessagingEvents;

public class InAppMessenger
{
    private final Context context;

    public InAppMessenger(Context context)
    {
        this.context = context;
    }

    public void triggerEvent(String eventName)
    {
        InAppMessagingEvents.logEvent(context, eventName);
    }

    public void triggerEventWithAttributes(
            String eventName, String[] keys, String[] values)
    {
        InAppMessagingEvents.logEventWithAttributes(context, eventName, keys, values);
    }
}

/*
 * Builds an app intent for an action string by delegating to SharedIntents.getAppIntent.
 */
package com.miritec.android.shared;

import android.content.Context;
import android.content.Intent;

public class ActionIntentFactory {

    public static Intent createIntent(Context context, String action) {
        return SharedIntents.getAppIntent(context, action);
    }

}

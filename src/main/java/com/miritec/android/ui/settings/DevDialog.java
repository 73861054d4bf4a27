/*
 * Adds nothing to DialogPreference; it only passes the context and XML attributes through.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class DevDialog extends DialogPreference {

    public DevDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

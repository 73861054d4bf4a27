package com.miritec.android.settings.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A DialogPreference with no behaviour of its own, whose two-argument constructor lets it be
 * declared in preference XML.
 */
public class DevDialog extends DialogPreference {

    public DevDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}

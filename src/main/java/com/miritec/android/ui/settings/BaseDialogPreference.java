/*
 * Defines a dialog preference whose list row is a single TextView showing the preference title,
 * and whose context is wrapped in a dialog theme that is built once and cached. getView inflates
 * the row with the unwrapped constructor context, while getContext hands out the themed wrapper.
 */
package com.miritec.android.ui.settings;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.android.friendlocator.R;

public class BaseDialogPreference extends DialogPreference {
    private static final String LOG_TAG = "BaseDialogPreference";

    private Context wrappedContext;

    /**
     * Raw constructor context; getView inflates with it rather than the themed wrapper returned by
     * getContext.
     */
    public Context mContext;

    public BaseDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(
                 Context.LAYOUT_INFLATER_SERVICE);

        TextView v = (TextView) inflater.inflate(R.layout.pref_textview, parent, false);
        v.setText(getTitle());

        // Lets DialogPreference bind its own state onto the freshly inflated TextView.
        onBindView(v);

        return v;
    }

    // Wraps the context in a dialog theme so the preference dialog is styled consistently.
    @Override
    public Context getContext() {
        // The first call builds the wrapper and later calls reuse the same instance.
        if (wrappedContext != null)
            return wrappedContext;

        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int style;
        // Holo themes exist only from API 11, so older devices fall back to an app-defined popup
        // theme.
        if (currentapiVersion < android.os.Build.VERSION_CODES.HONEYCOMB) {
            style = R.style.PopupDialogTheme;
        } else {
            style = android.R.style.Theme_Holo_Light_Dialog;
        }

        // super.getContext() returns the base context, so this override does not call itself.
        wrappedContext = new ContextThemeWrapper(super.getContext(), style);
        return wrappedContext;
    }
}

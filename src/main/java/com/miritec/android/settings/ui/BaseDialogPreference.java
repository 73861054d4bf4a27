/*
 * Makes a dialog preference whose list row is a single TextView showing its title. It also
 * supplies a themed context, built once and cached, for the dialog it opens.
 */
package com.miritec.android.settings.ui;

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

    public Context mContext;
    private Context wrappedContext;
    private static final String LOG_TAG = "BaseDialogPreference";

    public BaseDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tv = (TextView) inflater
                .inflate(R.layout.pref_textview, parent, false);
        tv.setText(getTitle());

        onBindView(tv);

        return tv;
    }

    @Override
    public Context getContext() {
        // The wrapper is built on first use and reused after that. Devices before Honeycomb get
        // the app's PopupDialogTheme, and later ones get the Holo light dialog theme.
        if (wrappedContext != null) {
            return wrappedContext;
        }

        int mThemeId;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mThemeId = R.style.PopupDialogTheme;
        } else {
            mThemeId = android.R.style.Theme_Holo_Light_Dialog;
        }
        wrappedContext = new ContextThemeWrapper(super.getContext(),
                mThemeId);
        return wrappedContext;
    }
}

/*
 * Shows a travel time between two map locations, formatted through a pattern read from a styled
 * attribute that defaults to the bare value.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.android.volley.Response;
import com.miritec.android.data.map.MapLocation;
import com.miritec.android.eta.EtaRequester;
import com.belroria.android.friendlocator.R;

public class TravelTimeTextView extends FadingTextView {
    String mTextFormat = "%s";
    private Context mContext;

    public TravelTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        int defStyle = 0;
        int[] attrsArray = R.styleable.TravelTimeTextView;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, attrsArray, defStyle, 0);
        try {
            // Reads index 0 of the styleable array, and a missing value keeps "%s"; the finally
            // block returns the TypedArray even if reading throws.
            String format = a.getString(0);
            if (format != null) {
                mTextFormat = format;
            }
        } finally {
            a.recycle();
        }
    }

    public void setLocations(MapLocation origin, MapLocation destination) {
        EtaRequester.requestTravelTime(mContext, origin, destination, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response clears the text without fading in; otherwise the text fades in
                // and is set to the format applied to the response.
                if (response != null) {
                    fadeIn();
                }
                setText(response != null ? String.format(mTextFormat, response) : "");
            }
        });
    }
}

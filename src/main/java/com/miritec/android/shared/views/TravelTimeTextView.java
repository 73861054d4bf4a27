/*
 * Fetches the travel time between two map locations and shows it in this fading text view.
 * setLocations turns both points into "lat,lng" strings and enqueues a Retrofit directions call.
 * The callback formats the first duration's text with a pattern from the layout attributes, fades
 * the view in and sets it. It clears the text when there is no duration or the call fails.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.miritec.android.core.models.gson.DirectionsResponse;
import com.miritec.android.core.network.GooglePlatform;
import com.belroria.android.friendlocator.R;
import com.miritec.android.map.models.MapLocation;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TravelTimeTextView extends FadingTextView {

    /**
     * The duration text is passed as the only format argument, so the default "%s" shows it
     * unchanged; a layout attribute can wrap it in other words.
     */
    private String mTextFormat = "%s";
    private Context mContext;

    public TravelTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TravelTimeTextView,
                0, 0);

        try {
            String format = a.getString(0);
            // keep the default format when the attribute is not set
            if (format != null) {
                mTextFormat = format;
            }
        } finally {
            a.recycle();
        }
    }

    public void setLocations(MapLocation homePoint, MapLocation memberPoint) {
        // Locale.US keeps a dot as the decimal separator, so a comma locale cannot turn the pair
        // into "1,5,2,3"; %f gives six decimal places.
        String origin = String.format(Locale.US, "%f,%f",
                homePoint.getLatitude(), homePoint.getLongitude());
        String destination = String.format(Locale.US, "%f,%f",
                memberPoint.getLatitude(), memberPoint.getLongitude());

        Call<DirectionsResponse> directions = GooglePlatform
                .getInterface(mContext)
                .getTravelTime(origin, destination);

        directions.enqueue(new Callback<DirectionsResponse>() {

            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                // On an unsuccessful HTTP status the view is left as it was: no fade-in and no
                // text change.
                if (!response.isSuccessful()) return;

                DirectionsResponse directionsResponse = response.body();

                fadeIn();

                DirectionsResponse.Duration duration = directionsResponse.getFirstDuration();
                if (duration != null)
                    TravelTimeTextView.this.setText(String.format(mTextFormat, duration.text));
                else
                    TravelTimeTextView.this.setText("");
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                // A failed call clears the text but does not change visibility.
                TravelTimeTextView.this.setText("");
            }
        });
    }
}

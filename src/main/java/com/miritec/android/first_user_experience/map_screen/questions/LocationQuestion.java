/*
 * Question card on the map screen that asks for fine location access. If the permission is already
 * held, accepting completes at once; otherwise it asks the system. A grant that arrives in
 * onRequestPermissionsResult also completes. onComplete then records the step on the host and
 * recenters the map, and from then on shouldShow hides the card.
 */
package com.miritec.android.first_user_experience.map_screen.questions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belroria.android.friendlocator.R;
import com.miritec.android.first_user_experience.map_screen.base.QuestionFragment;

/**
 * Asks for the location permission; once granted the map centers on the user.
 */
public class LocationQuestion extends QuestionFragment {

    @Override
    public boolean shouldShow(Context context) {
        // Hidden when there is no host and after the step is recorded, so a finished card is not
        // offered again.
        return host != null && !host.isLocationComplete();
    }

    @Override
    public int getBackgroundColor(Context context) {
        return color(context, R.color.fue_question_location_color);
    }

    @Override
    protected int getTitle() {
        return R.string.fue_question_location_title;
    }

    @Override
    protected int getMessage() {
        return R.string.fue_question_location_message;
    }

    @Override
    protected void onAccept() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            complete();
        } else {
            // Requested through the fragment, so the answer comes back to this fragment's
            // onRequestPermissionsResult under the same code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_QUESTION);
        }
    }

    @Override
    protected void onComplete() {
        // The flag is set first, so shouldShow returns false from here on.
        host.setLocationComplete();
        host.centerMap();
    }

    /**
     * A granted permission completes the step; a refusal leaves the card to be skipped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked because exactly one permission is requested. An empty
        // array means the request was interrupted, and it is ignored.
        if (requestCode == REQUEST_QUESTION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && host != null) {
            complete();
        }
    }
}

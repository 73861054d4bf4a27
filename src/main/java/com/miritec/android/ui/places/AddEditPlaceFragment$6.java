/*
 * Listens for the result of a queued geocode request for a place's address. On success it reads
 * the coordinates from the returned Address, tags the address view with them, and sets the place's
 * latitude and longitude before passing the point to PlaceMapUtils. On a connection or data error
 * it shows a centered toast instead.
 */
package com.miritec.android.ui.places;

import android.location.Address;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.model.LatLng;
import com.miritec.android.services.TaskQueueService;
import com.miritec.android.services.requestservice.ServiceRequest;

class AddEditPlaceFragment$6 extends TaskQueueService.RequestListener {
    /**
     * Fragment whose address view, place and activity this listener updates; set once in the
     * constructor.
     */
    final AddPlaceMapLauncher fragment;

    AddEditPlaceFragment$6(AddPlaceMapLauncher addPlaceMapLauncher) {
        super();
        fragment = addPlaceMapLauncher;
    }

    /**
     * Connection and data errors both end in the same lookup-failed toast.
     */
    @Override
    public void onRequestConnectionError(ServiceRequest request, int error) {
        showLookupError();
    }

    @Override
    public void onRequestDataError(ServiceRequest request) {
        showLookupError();
    }

    @Override
    public void onRequestFinished(ServiceRequest request, Bundle resultData) {
        Address result = (Address) resultData.getParcelable("extra_geocode_result");
        LatLng userSelectedLatLng = new LatLng(result.getLatitude(), result.getLongitude());
        fragment.addressView.setTag(userSelectedLatLng);
        fragment.place.setLatitude(userSelectedLatLng.latitude);
        fragment.place.setLongitude(userSelectedLatLng.longitude);
        PlaceMapUtils.showLocation(fragment.mActivity, new LatLng(result.getLatitude(), result.getLongitude()));
    }

    // Shows a centered toast when the address could not be geocoded
    private void showLookupError() {
        // Fragment resources can be read only while the fragment is attached, so an error that
        // arrives after it is gone shows nothing.
        if (fragment.isAdded()) {
            Toast toast = Toast.makeText(fragment.mActivity,
                    fragment.getResources().getString(R.string.unable_to_lookup_address), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}

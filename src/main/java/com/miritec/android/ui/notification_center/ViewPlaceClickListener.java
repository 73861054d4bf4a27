/*
 * Opens the place details screen for the place that a new-place card announces. The adapter first
 * confirms that the place still exists in the circle. The place is then fetched through
 * CirclesManager and its fields are copied into a PlaceInfo, which is handed to
 * PlaceDetailsActivity together with the circle id.
 */
package com.miritec.android.ui.notification_center;

import android.view.View;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Place;
import com.miritec.android.models.gson.Notification;
import com.miritec.android.places.PlaceDetailsActivity;
import com.miritec.android.places.data.models.PlaceInfo;

/**
 * VIEW PLACE on a new-place card: opens the place, if it is still in the circle.
 */
class ViewPlaceClickListener implements View.OnClickListener {

    private final NotificationCenterAdapter adapter;
    private final Notification notification;

    ViewPlaceClickListener(NotificationCenterAdapter adapter, Notification notification) {
        this.adapter = adapter;
        this.notification = notification;
    }

    @Override
    public void onClick(View v) {
        // Returning here keeps a place that is gone from reaching the lookup and the dereferences
        // below.
        if (!adapter.doesPlaceExist(notification.extras.placeId, notification.circleId)) {
            return;
        }
        Place place = CirclesManager.getInstance(adapter.activity).getCircle(notification.circleId).getPlace(notification.extras.placeId);
        // A place whose address is not specified is passed with an empty string instead of
        // whatever getAddress holds.
        String address = place.isAddressSpecified() ? place.getAddress() : "";
        // The place's pid fills both the first and the third argument.
        PlaceInfo placeInfo = new PlaceInfo(place.getPid(), "l", place.getPid(), place.getOwnerUserId(), place.getName(), address,
                place.getLatitude(), place.getLongitude(), place.getRadius(), "g", null, -1, null);
        PlaceDetailsActivity.start(adapter.activity, 0, placeInfo, notification.circleId);
    }
}

/*
 * Shows offender pins on the map, only while the active user's map offender setting is on. The
 * base pin overlay supplies the centre and visible region; pins for that region are fetched off
 * the UI thread, all use one icon, and tapping a pin opens OffenderDialog.
 */
package com.miritec.android.ui.map;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.android.communication.http.requests.UserInfoFromPartnerCreator;
import com.miritec.android.data.safety.Offender;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.ui.dialogs.OffenderDialog;
import com.miritec.android.ui.map.base.BasePinOverlay;

import java.util.List;

public class SexOffenderOverlay extends BasePinOverlay<Offender> {

    private final BitmapDescriptor mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_offender);

    protected SexOffenderOverlay(FragmentActivity activity, GoogleMap map) {
        super(activity, map);
    }

    @Override
    public boolean isEnabled() {
        final User activeUser = mUserManager.getActiveUser();
        // A missing active user counts as disabled.
        return (activeUser != null && activeUser.getMapSexOffenders());
    }

    @Override
    public List<Offender> loadPinsOffUiThread(LatLng center, VisibleRegion visibleRegion) {
        // Only the visible region is passed on; the centre argument is unused.
        return UserInfoFromPartnerCreator.getOffenders(mActivity, visibleRegion);
    }

    @Override
    public BitmapDescriptor getDescriptorFor(Offender pin) {
        return mDescriptor;
    }

    @Override
    public void itemClicked(Offender pin) {
        OffenderDialog.show(mActivity.getSupportFragmentManager(), pin);
    }

    @Override
    public float showPinZoomLevel() {
        // The zoom level returned to the base pin overlay for showing these pins.
        return 13;
    }

    @Override
    protected String[] getActionListenerList() {
        // An empty array, so this overlay registers for no broadcast actions, and invalidateData
        // below does nothing.
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}

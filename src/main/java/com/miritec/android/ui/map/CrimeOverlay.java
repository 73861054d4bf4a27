/*
 * Shows crimes as map pins, fetched for the visible region through CrimeRequest on a background
 * thread, and only while the current user has crime display turned on. Every pin shares one image,
 * and the pin image and accuracy circle colour depend on whether partner mode is enabled. Tapping
 * a pin opens a CrimeDialog with that crime's info.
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
import com.miritec.android.communication.http.requests.CrimeRequest;
import com.miritec.android.data.safety.Crime;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.partner.PartnerHelper;
import com.miritec.android.ui.dialogs.CrimeDialog;
import com.miritec.android.ui.map.base.BasePinOverlay;

import java.util.List;

public class CrimeOverlay extends BasePinOverlay<Crime> {
    /**
     * Chosen once in the constructor, so a change in partner mode shows up only in overlays
     * created afterwards.
     */
    private final BitmapDescriptor mDescriptor;
    public CrimeOverlay(FragmentActivity activity, GoogleMap map) {
        super(activity, map);
        if (PartnerHelper.isPartnerEnabled(mActivity)) {
            mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.crime_pin_invisible_360);
        } else {
            mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_crime);
        }
    }

    @Override
    public boolean isEnabled() {
        User user = mUserManager.getCurrentUser();
        // Having no signed-in user counts as disabled.
        return user != null && user.getMapCrime();
    }

    @Override
    public List<Crime> loadPinsOffUiThread(LatLng center, VisibleRegion visibleRegion) {
        return CrimeRequest.fetchCrimes(mActivity, visibleRegion);
    }

    @Override
    public BitmapDescriptor getDescriptorFor(Crime object) {
        return mDescriptor;
    }

    @Override
    public int getAccuracyColor() {
        // Outside partner mode this returns 0, which as a colour int is fully transparent.
        return PartnerHelper.isPartnerEnabled(mActivity) ? mActivity.getResources().getColor(R.color.crime_accuracy_circle) : 0;
    }

    @Override
    public void itemClicked(Crime layer) {
        CrimeDialog.show(mActivity.getSupportFragmentManager(), layer.getInfo());
    }

    @Override
    public float showPinZoomLevel() {
        return 13.0F;
    }

    @Override
    protected String[] getActionListenerList() {
        // No action names are listed, so invalidateData below has nothing to react to and is left
        // empty.
        return new String[0];
    }

    @Override
    protected void invalidateData(Intent intent) {
    }
}

/*
 * Supplies its base pin overlay with police, fire and hospital office pins near the map center,
 * each type drawn with its own preloaded bitmap. onResume copies the user's three show flags into
 * fields. The loader, which runs off the UI thread, uses those copies to decide whether to fetch
 * at all and which types to drop from the result. Tapping a pin opens a dialog for that office,
 * and the overlay registers no broadcast actions.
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
import com.miritec.android.communication.http.requests.PublicOfficeRequest;
import com.miritec.android.data.map.PublicOffice;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.ui.dialogs.PublicOfficeDialog;
import com.miritec.android.ui.map.base.BasePinOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Map pin overlay to add police, fire and hospital pins on map
 */
public class PublicOfficeOverlay extends BasePinOverlay<PublicOffice> {
    protected PublicOfficeOverlay(FragmentActivity iActivity, GoogleMap iMap) {
        super(iActivity, iMap);
    }

    /**
     * Built once per overlay and shared by every pin of the same type.
     */
    private final BitmapDescriptor mPoliceBitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_police);
    private final BitmapDescriptor mFireBitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_fire);
    private final BitmapDescriptor mHospitalBitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_hospital);
    private boolean mShowPolice;
    private boolean mShowFire;
    private boolean mShowHospital;

    @Override
    public void onResume() {
        // Loading uses these copies, so a preference change is seen only after the next onResume.
        final User self = mUserManager.getUser();
        mShowFire = self.getMapFire();
        mShowPolice = self.getMapPolice();
        mShowHospital = self.getMapHospital();
    }

    @Override
    public boolean isEnabled() {
        User self = mUserManager.getUser();

        // Reads the user fresh on each call: false for a null user, otherwise true when any one of
        // the three types is on.
        return (self != null && (self.getMapFire() || self.getMapPolice() || self.getMapHospital()));
    }

    @Override
    public List<PublicOffice> loadPinsOffUiThread(LatLng iCenter, VisibleRegion iVisibleRegion) {
        List<PublicOffice> pins;

        // With all three types on, the fetch is returned unfiltered; with all off, no request is
        // made and an empty list is returned.
        if (mShowPolice && mShowHospital && mShowFire) {
            pins = PublicOfficeRequest.loadOffices(mActivity, iCenter);
        } else if (!mShowPolice && !mShowHospital && !mShowFire) {
            pins = new ArrayList<>();
        } else {
            pins = PublicOfficeRequest.loadOffices(mActivity, iCenter);
            // Walks backward so that removing an item doesn't shift those still to be visited.
            // Example: police, fire, hospital with fire off keeps index 2, removes 1 and keeps 0.
            // Offices of any other type are kept.
            for (int i = pins.size() - 1; i >= 0; i--) {
                PublicOffice office = pins.get(i);

                switch (office.mType) {
                    case POLICE_OFFICE_TYPE:
                        if (!mShowPolice) {
                            pins.remove(i);
                        }
                        break;

                    case HOSPITAL_OFFICE_TYPE:
                        if (!mShowHospital) {
                            pins.remove(i);
                        }
                        break;

                    case FIRE_OFFICE_TYPE:
                        if (!mShowFire) {
                            pins.remove(i);
                        }
                        break;
                }
            }
        }

        return pins;
    }

    @Override
    public BitmapDescriptor getDescriptorFor(PublicOffice iOffice) {
        BitmapDescriptor descriptor;

        switch (iOffice.mType) {
            case POLICE_OFFICE_TYPE:
                descriptor = mPoliceBitmap;
                break;

            case FIRE_OFFICE_TYPE:
                descriptor = mFireBitmap;
                break;

            case HOSPITAL_OFFICE_TYPE:
                descriptor = mHospitalBitmap;
                break;

            // Any other office type falls back to the police pin.
            default:
                descriptor = mPoliceBitmap;
                break;
        }

        return descriptor;
    }

    @Override
    public void itemClicked(PublicOffice iOffice) {
        PublicOfficeDialog.showDialog(mActivity.getSupportFragmentManager(), iOffice);
    }

    @Override
    public float showPinZoomLevel() {
        return 13.0F;
    }

    @Override
    protected String[] getActionListenerList() {
        // Lists no broadcast actions, and invalidateData below does nothing.
        return null;
    }

    @Override
    protected void invalidateData(Intent iIntent) {

    }
}

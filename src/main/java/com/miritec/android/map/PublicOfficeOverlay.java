/*
 * Shows police, fire and hospital pins around the map centre, filtered by the user's per-type map
 * settings, with 13 reported as the minimum zoom. The settings are copied into flags when
 * receivers are registered, while isEnabled reads them fresh from the user on each call. Tapping a
 * pin opens a details dialog for that office.
 */
package com.miritec.android.map;

import android.content.Intent;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.map.base.PinMarkerLayer;

import java.util.ArrayList;
import java.util.List;

public class PublicOfficeOverlay extends PinMarkerLayer {
    /**
     * Copied from the user in registerReceivers; all three stay false when no user is available.
     */
    private boolean showPolice;
    private boolean showHospital;
    private boolean showFire;

    private final BitmapDescriptor policeIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_police);
    private final BitmapDescriptor fireIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_fire);
    private final BitmapDescriptor hospitalIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_hospital);

    @Override
    public void onPinClicked(MapPin pin) {
        showOfficeDetails((PublicOffice) pin);
    }

    @Override
    public BitmapDescriptor getPinIcon(MapPin pin) {
        return iconFor((PublicOffice) pin);
    }

    protected PublicOfficeOverlay(androidx.fragment.app.FragmentActivity activity, GoogleMap map) {
        super(activity, map);
    }

    @Override
    public void registerReceivers() {
        super.registerReceivers();
        User user = coreSessionManager.getUser2();
        if (user != null) {
            showFire = user.getMapFire();
            showPolice = user.getMapPolice();
            showHospital = user.getMapHospital();
        }
    }

    @Override
    public boolean isEnabled() {
        User user = coreSessionManager.getUser2();
        // Enabled when a user exists and at least one of the three types is turned on.
        return user != null && (user.getMapFire() || user.getMapPolice() || user.getMapHospital());
    }

    @Override
    public List<PublicOffice> fetchPins(LatLng center, VisibleRegion region) {
        // With all three types on, the loaded list is returned unfiltered. With all off, an empty
        // list is returned without loading anything.
        if (showPolice && showHospital && showFire) {
            return PublicOfficeOverlayHelper.loadPublicOffices(activity, center);
        } else if (!showPolice && !showHospital && !showFire) {
            return new ArrayList<>();
        } else {
            List<PublicOffice> offices = PublicOfficeOverlayHelper.loadPublicOffices(activity, center);
            // Walks backwards so removing index i does not shift entries still to be checked. With
            // only police shown, fire and hospital entries are removed, and offices of any other
            // type are kept.
            for (int i = offices.size() - 1; i >= 0; i--) {
                PublicOffice office = offices.get(i);

                switch (office.type) {
                    case FIRE_OFFICE_TYPE:
                        if (!showFire) offices.remove(i);
                        break;
                    case HOSPITAL_OFFICE_TYPE:
                        if (!showHospital) offices.remove(i);
                        break;
                    case POLICE_OFFICE_TYPE:
                        if (!showPolice) offices.remove(i);
                        break;
                    default:
                        break;
                }
            }
            return offices;
        }
    }

    @Override
    public float getMinZoom() {
        return 13;
    }

    public BitmapDescriptor iconFor(PublicOffice office) {
        switch (office.type) {
            case FIRE_OFFICE_TYPE:
                return fireIcon;
            case HOSPITAL_OFFICE_TYPE:
                return hospitalIcon;
            // Any type other than fire or hospital, including unknown ones, gets the police icon.
            default:
                return policeIcon;
        }
    }

    public void showOfficeDetails(PublicOffice office) {
        PublicOfficeDialog.showPublicOffice(activity.getSupportFragmentManager(), office);
    }

    @Override
    protected String[] getPrimaryActions() {
        return null; //Don't listen to any intents.
    }

    @Override
    protected String[] getSecondaryActions() {
        return new String[0];
    }

    @Override
    protected void onPrimaryReceive(Intent intent) {

    }

    @Override
    protected void onSecondaryReceive(Intent intent) {

    }
}

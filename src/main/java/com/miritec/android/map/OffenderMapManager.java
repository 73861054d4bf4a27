/*
 * Map layer that shows offender pins when the signed-in user has the offender map setting on, with
 * 13 as its minimum zoom. Pins for the visible region come from OffenderOverlayHelper and share
 * one icon. Tapping a pin opens the detail dialog, unless the premium crime feature is on without
 * the offender SKU; then a premium upsell dialog appears instead. The layer handles no broadcasts,
 * so both of its action lists are empty and their handlers do nothing.
 */
package com.miritec.android.map;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.models.gson.User;
import com.miritec.android.map.base.PinMarkerLayer;
import com.miritec.android.map.models.Offender;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;

import java.util.List;

public class OffenderMapManager extends PinMarkerLayer{

    private PremiumUpsellHookDialog upsellDialog;
    
    private final BitmapDescriptor pinIcon;

    @Override
    public void onPinClicked(MapPin pin){
        // The cast relies on every pin of this layer being an Offender, which holds because
        // fetchPins returns only Offender objects.
        showOffender((Offender) pin);
    }

    @Override
    public float getMinZoom() {
        return 13.0f;
    }

    @Override
    protected String[] getSecondaryActions() {
        return new String[0];
    }

    @Override
    protected String[] getPrimaryActions() {
        return new String[0];
    }

    @Override
    protected void onPrimaryReceive(Intent intent) {}

    @Override
    protected void onSecondaryReceive(Intent intent) {}

    @Override
    public boolean isEnabled() {
        User user = coreSessionManager.getUser();
        // A missing user counts as disabled, so the layer stays off until a user is available.
        return user != null && user.getMapSexOffenders();
    }

    @Override
    public List<Offender> fetchPins(LatLng target, VisibleRegion bounds) {
        // The camera target is ignored; only the visible bounds decide which offenders load.
        return OffenderOverlayHelper.loadOffenders(activity, bounds);
    }

    @Override
    public BitmapDescriptor getPinIcon(MapPin pin) {
        return getPinIcon((Offender) pin);
    }

    public BitmapDescriptor getPinIcon(Offender offender) {
        // The offender argument is unused; every pin gets the same descriptor, created once in the
        // constructor.
        return pinIcon;
    }

    public void showOffender(Offender offender) {
        // The upsell shows only when the circle has premiumCrimeSex but lacks skuSexOffenders;
        // every other combination opens the details directly.
        if (Features.isEnabledForActiveCircle(activity, "premiumCrimeSex") &&
                !Features.isEnabledForActiveCircle(activity, "skuSexOffenders")) {
            // The upsell dialog is built lazily once and reused, and the isAdded check keeps a
            // second tap from showing it twice.
            if (upsellDialog == null) {
                upsellDialog = PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.CRIME,
                        "offender-map-premium-show", "offender-map-premium-click", "offender-map-premium-click-trial");
            }
            if (!upsellDialog.isAdded()) {
                upsellDialog.show(activity.getSupportFragmentManager(), "PremiumUpsellHookDialog");
            }
        } else {
            OffenderDialog.showOffender(activity.getSupportFragmentManager(), offender);
        }
    }

    protected OffenderMapManager(FragmentActivity activity, GoogleMap map) {
        super(activity, map);
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.pin_offender);
    }
}

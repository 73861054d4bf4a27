/*
 * Shows crime pins on the map for the visible region, loaded through CrimeOverlayHelper, with a
 * minimum zoom of 13. The layer counts as enabled only when a user is signed in and that user's
 * crime map setting is on. Every pin uses the same icon. Tapping a pin shows either a premium
 * upsell dialog or the crime's details, depending on two feature flags of the active circle. No
 * broadcast actions are listed, and both receive callbacks do nothing.
 */
package com.miritec.android.map;

import android.content.Intent;
import android.graphics.Color;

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
import com.miritec.android.map.models.Crime;
import com.miritec.android.premium.ui.PremiumUpsellHookDialog;

import java.util.List;

public class CrimeMapLayer extends PinMarkerLayer<Crime> {

	/**
	 * This icon is decoded once per layer instance and shared by all of the layer's pins.
	 */
	private final BitmapDescriptor crimePin = BitmapDescriptorFactory.fromResource(R.drawable.pin_crime);
	private PremiumUpsellHookDialog upsellDialog;
	
	public CrimeMapLayer(FragmentActivity activity, GoogleMap map) {
		super(activity, map);
	}
	
	@Override
	public boolean isEnabled() {
		User user = coreSessionManager.getUser();
		// With no user in the session, the layer is disabled.
		return (user == null) ? false : user.getMapCrime();
	}

	@Override
	protected String[] getPrimaryActions() {
		return new String[0];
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

    @Override
    public void onPinClicked(Crime crime) {
        showCrimeDetails(crime);
    }
	
	@Override
	public float getMinZoom() {
		return 13.0F;
	}

	@Override
	public int getFillColor() {
		// No fill is drawn.
		return Color.TRANSPARENT;
	}

    @Override
    public BitmapDescriptor getPinIcon(Crime crime) {
        return getCrimePin(crime);		
    }
	
	@Override
	public List<Crime> fetchPins(LatLng center, VisibleRegion region) {
		return CrimeOverlayHelper.loadCrimes(activity, region);
	}
	
	/**
	 * The crime argument is ignored, so every crime gets the same pin.
	 */
	public BitmapDescriptor getCrimePin(Crime crime) {
		return crimePin;
	}

    public void showCrimeDetails(Crime crime) {
        // The upsell is shown only when premiumCrimeSex is on and skuSexOffenders is off for the
        // active circle; in every other case the crime details open.
        if (Features.isEnabledForActiveCircle(activity, "premiumCrimeSex")
        		&& !Features.isEnabledForActiveCircle(activity, "skuSexOffenders")) {
		    // The dialog is created lazily and then reused for later taps on this layer.
		    if (upsellDialog == null) {
		        upsellDialog = PremiumUpsellHookDialog.newInstance(PremiumUpsellHookDialog.PremiumPromoType.CRIME,
		                "crime-map-premium-show", "crime-map-premium-click",
		                "crime-map-premium-click-trial");
		    }
		    // The isAdded check keeps an already showing dialog from being shown a second time,
		    // which the FragmentManager would reject.
		    if (!upsellDialog.isAdded()) upsellDialog.show(activity.getSupportFragmentManager(), "PremiumUpsellHookDialog");
        } else {
            CrimeSpotDialogFragment.showCrimeInfo(activity.getSupportFragmentManager(), crime.getCrimeInfo());
        }
    }
    
}

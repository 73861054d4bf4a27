/*
 * Turns the generic add-place screen into the registration step that asks for the user's home
 * address. It reuses the parent's place field and views, hides the zone name, search and panel
 * widgets, and shows the home tip, label and set, skip and save buttons, sharing one
 * HomeButtonListener between skip and save. The static accessors let the listener and helper
 * classes read or replace the parent's place. Both back and skip end registration at the main
 * screen after recording a skip event.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.AddressFocusListener;
import com.miritec.HomeButtonListener;
import com.miritec.HomePlaceHelper;
import com.miritec.android.data.geofence.GeofencePlace;
import com.miritec.android.ui.signin.IntroActivity;
import com.miritec.android.ui.zonealerts.AddPlaceActivity;

public class AddHomeActivity extends AddPlaceActivity
{
    public HomePlaceHelper homeHelper;

    // accessors used by the listener and helper classes
    public static GeofencePlace setPlace(AddHomeActivity activity, GeofencePlace place) {
        activity.place = place;
        return place;
    }

    public static void skipHomeSetup(AddHomeActivity activity) {
        activity.skipHomeSetup();
    }

    /**
     * This accessor and the five below all return the same inherited place field without any
     * checks.
     */
    public static GeofencePlace getPlace(AddHomeActivity activity) {
        return activity.place;
    }

    public static GeofencePlace placeOf(AddHomeActivity activity) {
        return activity.place;
    }

    public static GeofencePlace currentPlace(AddHomeActivity activity) {
        return activity.place;
    }

    public static GeofencePlace selectedPlace(AddHomeActivity activity) {
        return activity.place;
    }

    public static GeofencePlace homePlace(AddHomeActivity activity) {
        return activity.place;
    }

    public static GeofencePlace placeFor(AddHomeActivity activity) {
        return activity.place;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.track("create-account-homeplace");
    	
    	homeHelper = new HomePlaceHelper(this, this);
    	
    	findViewById(R.id.edit_zone_name).setVisibility(View.GONE);        
        findViewById(R.id.reg_set_home_label).setVisibility(View.VISIBLE);
    	
    	// Cancels and clears any address task the parent started during its own onCreate, so no
    	// lookup result comes back to this home screen.
    	if(addressTask != null) {
            addressTask.cancel();
            addressTask = null;
    	}
        
    	findViewById(R.id.tipTextView).setVisibility(View.GONE);
    	TextView tipView2 = (TextView) findViewById(R.id.tipTextView2);
    	tipView2.setVisibility(View.VISIBLE);
    	tipView2.setText(getString(R.string.enter_address_home));
    	tipView2.setTextColor(getResources().getColor(R.color.white));
    	
        // Home address focus changes go to a dedicated listener bound to this activity instead of
        // the parent's handling.
        findViewById(R.id.edit_address).setOnFocusChangeListener(new AddressFocusListener(this));
    	findViewById(R.id.add_home_button_set).setVisibility(View.VISIBLE);
    	    	
    	findViewById(R.id.transparentRelativePanel1).setVisibility(View.GONE);
        findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
        findViewById(R.id.searchButton).setVisibility(View.GONE);
    	
    	HomeButtonListener l = new HomeButtonListener(this, null);
        ((Button)findViewById(R.id.add_home_button_skip)).setOnClickListener(l);
        ((Button)findViewById(R.id.add_home_button_save)).setOnClickListener(l);    	
    }
    
    @Override
    protected void updateTitle() {
        // Overrides the parent's title with the fixed "add home" string, whatever place is being
        // edited.
        getSupportActionBar().setTitle(getResources().getString(R.string.add_home));
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not return to the previous screen; it counts as skipping home setup and
    	// finishes to the main screen.
    	skipHomeSetup();
    }
    
    private void skipHomeSetup() {
    	Analytics.track("create-account-homeplace-skip");
    	IntroActivity.finishToMain(this);
   }
}

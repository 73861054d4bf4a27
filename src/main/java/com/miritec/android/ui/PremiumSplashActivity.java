/*
 * Screen that lists premium features for the active circle and lets the user start an upgrade.
 * Without an active circle it finishes at once. Otherwise it fills a feature adapter with six
 * fixed items, sets click handlers for the list and the try-free button, and turns the terms
 * phrase inside the price disclaimer into a clickable span. onActivityResult passes an OK result
 * back to its caller, opening the premium screen first when requested, and also forwards result
 * codes 205 and 202 before finishing.
 */
package com.miritec.android.ui;

import com.belroria.android.friendlocator.R;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miritec.android.shared.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.android.data.CircleStore;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;
import com.miritec.FeatureAdapter;
import com.miritec.FeatureItem;
import com.miritec.FeatureItemClickListener;
import com.miritec.TermsSpan;
import com.miritec.TryFreeClickListener;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.ui.premium.PremiumActivity;

import java.util.ArrayList;

public class PremiumSplashActivity extends BaseActivity {

    /**
     * Read from the launching intent, defaulting to false; when true, a successful result opens
     * the premium screen before finishing.
     */
    private boolean showPremiumUponUpgrade;
	protected final String logTag = "PremiumSplashActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        Circle circle = CircleStore.getInstance(this).getActiveCircle();
        if (circle==null) {
        	// Nothing below runs without an active circle, because the disclaimer needs that
        	// circle's monthly price.
        	finish();
        } else {
	  	  	drawer = new DrawerController(this, DrawerItem.premium_drawer_item.ordinal(), R.layout.premium_list);			  	  	
	  	    title = drawer.setTitle(R.string.premium_title);	  	
	  	  
	  	    ListView listView = (ListView)findViewById(R.id.feature_list);
	  	    FeatureAdapter listAdapter = new FeatureAdapter(this, this, R.id.feature_title);
	  	    ArrayList<FeatureItem> list = new ArrayList<FeatureItem>();
	  	    Resources res = getResources();	    
			  	    
	  	    FeatureItem liveAdvisor = new FeatureItem(this);
	        liveAdvisor.icon = R.drawable.face;
	        liveAdvisor.title = res.getString(R.string.live_advisor_title);
	        // This item has an empty summary and is the only one given an Intent, which is empty.
	        liveAdvisor.summary = "";
	        liveAdvisor.details = res.getString(R.string.live_advisor_details);
	        liveAdvisor.intent = new Intent();
            // Each item goes into the local list at a fixed index and into the adapter. The
            // adapter is what the list view shows, so the order of these add calls sets the row
            // order.
            list.add(0, liveAdvisor);
            listAdapter.add(liveAdvisor);

	  	    FeatureItem roadside = new FeatureItem(this);

		    roadside.icon = R.drawable.premium_road;
            roadside.title = res.getString(R.string.advisor_roadside_assistance_title);
            roadside.summary = res.getString(R.string.advisor_roadside_assistance_summary);
            roadside.details = res.getString(R.string.advisor_roadside_assistance_details);
            list.add(1, roadside);
            listAdapter.add(roadside);
	  	    
	  	    FeatureItem unlimitedLookups = new FeatureItem(this);
	        unlimitedLookups.icon = R.drawable.phone;
	        unlimitedLookups.title = res.getString(R.string.unlimited_lookups_title);
	        unlimitedLookups.summary = res.getString(R.string.unlimited_lookups_summary);
	        unlimitedLookups.details = res.getString(R.string.unlimited_lookups_details);
            list.add(2, unlimitedLookups);
            listAdapter.add(unlimitedLookups);               
     
        	FeatureItem unlimitedPlaces = new FeatureItem(this);
	        unlimitedPlaces.icon = R.drawable.marker;
	        unlimitedPlaces.title = res.getString(R.string.unlimited_places_title);
	        unlimitedPlaces.summary = res.getString(R.string.unlimited_places_summary);
	        unlimitedPlaces.details = res.getString(R.string.unlimited_places_details);     
            list.add(3,unlimitedPlaces);
            listAdapter.add(unlimitedPlaces);

            FeatureItem stolenPhone = new FeatureItem(this);
	        stolenPhone.icon = R.drawable.shield2;
	        stolenPhone.title = res.getString(R.string.stolen_phone_title);
	        stolenPhone.summary = res.getString(R.string.stolen_phone_summary);
	        stolenPhone.details = res.getString(R.string.stolen_phone_details);
            list.add(4, stolenPhone);
            listAdapter.add(stolenPhone);
	        
            FeatureItem expandedHistory = new FeatureItem(this);
	        expandedHistory.icon = R.drawable.points;
	        expandedHistory.title = res.getString(R.string.expanded_history_title);
	        expandedHistory.summary = res.getString(R.string.expanded_history_summary);
	        expandedHistory.details = res.getString(R.string.expanded_history_details);
            list.add(5, expandedHistory);
            listAdapter.add(expandedHistory);
	  	        		  	        
	        listView.setAdapter(listAdapter);
	  	    // One listener handles taps on every feature row.
	  	    listView.setOnItemClickListener(new FeatureItemClickListener(this));
	  	 
		    // Read here, when the screen is created, and used later in onActivityResult.
		    showPremiumUponUpgrade = getIntent().getBooleanExtra("com.miritec.ui.SHOW_PREMIUM_UPON_UPGRADE", false);
	            
		    View trySplashBtn = findViewById(R.id.try_free);
            trySplashBtn.setOnClickListener(new TryFreeClickListener(this));

	        TextView disclaimer = (TextView)findViewById(R.id.disclaimerTextView);
	        // The disclaimer pattern receives the circle's monthly price.
	        String disclaimerStr = String.format(getResources().getString(R.string.premium_checkout_disclaimer), circle.getPriceMonth());
	    	Spannable spanableText = Spannable.Factory.getInstance().newSpannable(disclaimerStr);
	        String terms = getResources().getString(R.string.see_tos_for_details);
	        // Finds the terms phrase inside the formatted disclaimer and spans exactly its
	        // characters; for example, a 25-character phrase at index 40 spans 40 to 65.
	        int start = disclaimerStr.indexOf(terms);
            ClickableSpan clickableSpan = new TermsSpan(this);
            spanableText.setSpan(clickableSpan, start, start+terms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            disclaimer.setText(spanableText);
            // The link movement method is what delivers taps on the span to the terms handler.
            disclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);   
       // OK is passed back to the caller, and the screen always finishes, after optionally opening
       // the premium screen.
       if (resultCode==Activity.RESULT_OK) {
       	setResult(Activity.RESULT_OK);

       	if (showPremiumUponUpgrade) {
			Intent intent = new Intent(getApplicationContext(), PremiumActivity.class);
			startActivity(intent);
       	}
       	finish();
       } else if (resultCode==205 || resultCode==202) {
          	setResult(resultCode);
          	finish();
       }
    }

    @Override
    protected void onStart() {
        super.onStart();
		// The event is sent on every start, including returns from other screens.
		Analytics.sendEvent("premium-new");      	
    }
    
}

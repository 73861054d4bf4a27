/*
 * Tells the user a member could not be located and offers close and try-again buttons. The boolean
 * extra com.miritec.ui.ODL_APP picks one of two message layouts. When the extra is absent it
 * defaults to the app variant. Either way, four text views are filled from format strings that
 * each take the member's first name, and the result replaces whatever the scroll view held. Result
 * code 106 is set at once, so the caller receives it unless a click listener sets another result
 * before finishing.
 */
package com.miritec.android.ui.addmember.other;

import com.belroria.android.friendlocator.R;
import android.app.NotificationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseTaskActivity;
import com.miritec.CouldNotLocateCloseClickListener;
import com.miritec.HelpClickListener;
import com.miritec.TryAgainClickListener;

public class CouldNotLocateAlert extends BaseTaskActivity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.setLayout(savedInstanceState, R.layout.could_not_locate);
		setResult(106);
		
		ScrollView scrollMessage = (ScrollView) findViewById(R.id.scroll_message);
		
		// Cancel the ODL error notification
		NotificationManager mn = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The tag and id must match the ones used when the error notification was posted; with any
		// mismatch the notification stays visible.
		mn.cancel("com.miritec.service.LOCATED." + getUid(), 1001);
        
        View messageView = null;
        boolean odlApp = getIntent().getBooleanExtra("com.miritec.ui.ODL_APP", true);
        if (odlApp) {

        	
        	messageView = getLayoutInflater().inflate(R.layout.could_not_locate_app, null);
        	
        	// Each format string gets the first name as its only argument, so a placeholder in the
        	// resource is replaced by that name.
        	String txtInfo = String.format(getString(R.string.odl_error_app_text), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_info)).setText(txtInfo);
        	
        
        	String txtOpenApp = String.format(getString(R.string.odl_error_app_bullet1), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_bullet1)).setText(txtOpenApp);        	        	
        
        	String txtLocationSettingsOn = String.format(getString(R.string.odl_error_app_bullet2), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_bullet2)).setText(txtLocationSettingsOn);        	

        	String txtCheckGps = String.format(getString(R.string.odl_error_app_bullet3), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_bullet3)).setText(txtCheckGps);
            
        } else {

        	messageView = getLayoutInflater().inflate(R.layout.could_not_locate_instant, null);
 
        	String txtInfo = String.format(getString(R.string.odl_error_instant_text), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_info)).setText(txtInfo);
        	
        	String txtShineHigherWay = String.format(getString(R.string.odl_error_instant_bullet1), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_bullet1)).setText(txtShineHigherWay);
           
        	String txtLocationSettingsOn = String.format(getString(R.string.odl_error_instant_bullet2), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_bullet2)).setText(txtLocationSettingsOn);  
            
        	String txtCheckGps = String.format(getString(R.string.odl_error_instant_bullet3), getFirstName());
        	((TextView) messageView.findViewById(R.id.txt_bullet3)).setText(Html.fromHtml(txtCheckGps));
        	messageView.findViewById(R.id.txt_bullet3).setOnClickListener(new HelpClickListener(this));

        }

        findViewById(R.id.btn_close).setOnClickListener(new CouldNotLocateCloseClickListener(this));	
        findViewById(R.id.btn_try_again).setOnClickListener(new TryAgainClickListener(this));	  

        //finds a view from xml then removes all views, then adds the view from xml.
        scrollMessage.removeAllViews();
        scrollMessage.addView(messageView);
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Logged on every resume, so each return to this screen counts again.
    	Analytics.logEvent("instant-could-not-locate");
    }
}

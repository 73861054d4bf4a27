/*
 * Shows a dialog of actions for one circle member, titled with the member's first name.
 * createIntent and onCreate pass the Circle and FamilyMember as parcelable extras. onStart
 * rebuilds the option list on every start, adding an entry only when the member's state, phone
 * number, features and location allow it. The same labels go to ActionItemClickListener so it can
 * tell which entry was picked.
 */
package com.miritec.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belroria.android.friendlocator.R;
import com.miritec.android.data.UserManager;
import com.miritec.android.models.gson.Circle;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.utils.ActivityTracker;

import java.util.ArrayList;

public class WidgetActionActivity extends Activity {
	Circle circle;
	FamilyMember member;
	
	public static Intent createIntent(Context context, Circle circle, FamilyMember member) {
		Intent i = new Intent(context, WidgetActionActivity.class);
		i.putExtra(".CustomIntent.EXTRA_CIRCLE", circle);
		i.putExtra(".CustomIntent.EXTRA_MEMBER", member);
		return i;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        circle = getIntent().getParcelableExtra(".CustomIntent.EXTRA_CIRCLE");
        member = getIntent().getParcelableExtra(".CustomIntent.EXTRA_MEMBER");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	ActivityTracker.onActivityStarted();
    	
    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
    	adb.setTitle(member.getFirstName());

    	
    	ArrayList<String> options = new ArrayList<String>();
    	
    	// True for the signed-in user's own entry, which allows call and update now without a
    	// phone number or location sharing and rules out a check-in request.
    	final boolean IS_ME = member.id.equals(UserManager.getInstance(this).getUserId());
    	
    	if (member.getState() == FamilyMember.State.ACTIVE){
    		options.add(getString(R.string.widget_view_on_map));
    	}

    	if (!TextUtils.isEmpty(member.getE164PhoneNumberString()) || IS_ME){
    		options.add(getString(R.string.widget_call));
    	}
    	
    	if (member.isHistoryEnabled()){
    		options.add(getString(R.string.widget_history));
    	}

    	if ((member.features.shareLocation || IS_ME) && !member.issues.disconnected){
    		options.add(getString(R.string.widget_update_now));
    	}
    	
    	
    	// A check-in request needs a smartphone, another member, and a state other than STALE
    	// unless the member is still shown on the map.
    	if (member.hasSmartPhone() && !IS_ME &&
    			(!(member.getState() == FamilyMember.State.STALE) || member.showOnMap())
    			){
    		options.add(getString(R.string.widget_request_checkin));
    	}
    	
    	
    	if (member.location != null){
    		options.add(getString(R.string.widget_directions));
    	}
    	
    	
    	// The order of the add calls sets the dialog order; for example, the user's own active,
    	// connected entry with no phone, history or location gives view on map, call, update now.
    	final String[] optionArray = new String[options.size()];
    	options.toArray(optionArray);
    	
    	adb.setItems(options.toArray(new String[]{}), new ActionItemClickListener(this, optionArray));
    	
    	adb.setNeutralButton(R.string.btn_cancel, new CancelClickListener(this));
    	
    	AlertDialog alert = adb.show();
    	alert.setOnDismissListener(new DismissListener(this));
    	
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	ActivityTracker.onActivityStopped();
    }
}

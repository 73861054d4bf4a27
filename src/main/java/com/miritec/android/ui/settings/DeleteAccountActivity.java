/*
 * Presents the delete-account screen inside the settings drawer and asks for the password in a
 * dialog before deletion goes on. onCreate builds the layout through DrawerController and hands
 * the continue button to DeleteAccountContinueListener along with this activity. Code outside this
 * class can open the dialog only through the two static wrappers, because promptPassword and
 * showPasswordPrompt are private. Each dialog gives its OK button a DeleteAccountPasswordListener
 * that holds the inflated view. onStart and onStop open and close an analytics session around the
 * screen.
 */
package com.miritec.android.ui.settings;

import android.app.AlertDialog;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.miritec.DeleteAccountContinueListener;
import com.miritec.DeleteAccountPasswordListener;
import com.miritec.android.utils.Analytics;
import com.miritec.CircleManager;
import com.belroria.android.friendlocator.R;
import com.miritec.BaseActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;

public class DeleteAccountActivity extends BaseActivity implements ServiceConnection {
	String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		drawerController = new DrawerController(this, DrawerItem.settings_drawer_item.ordinal(), R.layout.delete_account);
        
		drawerController.setTitle(R.string.delete_account);
		drawerController.setUpActivity(AccountSettingsActivity.class);

		findViewById(R.id.da_continue_button).setOnClickListener(new DeleteAccountContinueListener(this));
    }
    
    @Override
    public void loadAccount() {
    	super.loadAccount();
    	// Runs after the base class has loaded the account, then caches the current account id
    	// from the CircleManager singleton.
    	accountId = CircleManager.getInstance(this).getAccountId();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
        Analytics.startSession(this);
        Analytics.trackEvent("settings-account-delete");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
        Analytics.endSession(this);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	 // Logs the return to the foreground only when the base class reports this activity was in
    	 // the background and its foreground count is zero; any other restart logs nothing.
    	 if (wasInBackground(DeleteAccountActivity.class) && getForegroundCount() == 0) {
         	Analytics.trackEvent("apptoforeground");
         }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The drawer controller gets the first chance at the item, and anything it does not
    	// consume falls through to the base class.
    	if (drawerController.handleMenuItem(item)) {
    		return true;	//item click handled, stop here
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }
    
    /**
     * Static wrappers that give the listener classes access to the password prompt.
     */
    public static void accessPromptPassword(DeleteAccountActivity activity) {
        activity.promptPassword();
    }

    public static void accessShowPasswordPrompt(DeleteAccountActivity activity, boolean errorWrongPassword) {
        activity.showPasswordPrompt(errorWrongPassword);
    }

    private void promptPassword() {
    	showPasswordPrompt(false);
    }
    
    private void showPasswordPrompt(boolean errorWrongPassword) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.delete_account_password_confirmation_title));
		
		// A new view is inflated on every call, so whether the wrong-password line shows depends
		// only on this call's flag and never on an earlier dialog.
		View passwordPrompt = getLayoutInflater().inflate(R.layout.password_confirm, null);
		if(errorWrongPassword) {
			passwordPrompt.findViewById(R.id.error_wrong_password).setVisibility(View.VISIBLE);
		}
		
		builder.setView(passwordPrompt);
		// The listener receives the inflated view so it can read what was typed into this dialog;
		// Cancel has no listener and only dismisses it.
		builder.setPositiveButton(R.string.okay, new DeleteAccountPasswordListener(this, passwordPrompt));
		builder.setNegativeButton(R.string.btn_cancel, null);
		builder.show();

        Analytics.trackEvent("settings-account-delete-pw");
    }
}

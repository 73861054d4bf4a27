package com.miritec.android.ui.help;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.miritec.BaseTaskActivity;

/**
 * Troubleshooting guide page. updateGuide runs on create and again after every activity result.
 */
public class RestartAndReinstallActivity extends BaseTaskActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupContent(savedInstanceState, R.layout.troubleshooting_guide_restart_reinstall);
		// The title is a literal string rather than a string resource.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Troubleshooting Guide");
		updateGuide();
    }
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);        
        updateGuide();
    }
    
    private void updateGuide() {
    }
}

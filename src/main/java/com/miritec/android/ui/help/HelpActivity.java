/*
 * Help menu screen under the premium drawer entry. It builds its help_screen layout through
 * DrawerController and adds a Help item. It then connects the FAQ, terms-of-service and support
 * rows to their click listeners. Each resume logs a "help" analytics event, and the result of
 * request 104 can close this screen and pass that result code back to its own caller.
 */
package com.miritec.android.ui.help;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.os.Bundle;

import com.miritec.TosClickListener;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.DrawerController;
import com.miritec.DrawerItem;

public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        drawerController = new DrawerController(this, DrawerItem.premium_drawer_item.ordinal(),
                R.layout.help_screen);
 
        // The returned item is kept in the inherited drawerItem field.
        drawerItem = drawerController.addItem(R.string.help);

        findViewById(R.id.faq_row).setOnClickListener(new FaqClickListener(this));
        findViewById(R.id.tos_row).setOnClickListener(new TosClickListener(this));
        findViewById(R.id.support_row).setOnClickListener(new SupportClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.logEvent("help");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);    
		// pass the result of request 104 on and close, unless it came back with 106
		if( requestCode == 104 && resultCode != 106 ){
			setResult(resultCode);
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Passing 0 for both animations turns off the transition animation for this activity's
		// exit.
		overridePendingTransition(0,0);
		super.onDestroy();
	}
}

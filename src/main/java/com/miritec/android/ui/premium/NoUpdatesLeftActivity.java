/*
 * Tells the user the active circle has no location updates left, quotes its monthly price, and
 * offers a trial button and a close action. The screen closes when the close item is chosen or
 * when any launched activity returns a result. Each start logs a premium analytics event.
 */
package com.miritec.android.ui.premium;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.android.circle.CirclesManager;
import com.miritec.TryFreeClickListener;
import com.miritec.android.core.models.gson.Circle;

public class NoUpdatesLeftActivity extends BaseActivity {
	

    protected final String tag = "NoUpdatesLeftActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_updates_left);
        getSupportActionBar().setTitle(getResources().getString(R.string.no_updates_left_title));
		View tryFreeButton = findViewById(R.id.try_free);
		tryFreeButton.setOnClickListener(new TryFreeClickListener(this));
		
		final Circle circle = CirclesManager.getInstance(this).getActiveCircle();
		TextView copy3 = (TextView)findViewById(R.id.copy3);
		// The active circle from CirclesManager must be non-null here; its monthly price is the
		// only argument to the copy string.
		copy3.setText(String.format(getString(R.string.no_updates_left_copy3), circle.getPriceMonth()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sherlock's menu inflater reads Sherlock's own R, which this build does not make: the one item is added here.
		menu.add(R.string.close_caps).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Finishes whatever the result code, so returning from any activity launched from here
		// also leaves this screen.
		finish();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		Analytics.trackEvent("feature-premium-used", new Object[0]);
	}
	
}

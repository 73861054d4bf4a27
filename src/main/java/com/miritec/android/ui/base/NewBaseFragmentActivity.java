/*
 * Base AppCompat activity that enables Up navigation in the action bar and sets its content view
 * from getLayout. It reports each lifecycle step to ActivityTracker and keeps an analytics session
 * open between onStart and onStop. For the same span it holds a binding to UpdateService. While
 * resumed it forwards broadcasts for the subclass's actions to invalidateData. mIsResumed, exposed
 * through isRezumed, follows the resume and pause pair.
 */
package com.miritec.android.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.belroria.android.friendlocator.R;
import com.miritec.android.services.UpdateService;
import com.miritec.android.ui.ActivityCallbacks;
import com.miritec.android.utils.ActivityTracker;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.BroadcastUtils;

public abstract class NewBaseFragmentActivity extends AppCompatActivity implements ActivityCallbacks {

	private boolean mIsResumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.trackCreate(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		// Subclasses pick their layout through getLayout. hasFragment expects it to contain
		// R.id.fragment.
		setContentView(getLayout());
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.trackStart();
		Analytics.startSession(this, this);
		// BIND_AUTO_CREATE creates the service if it isn't running. This binding is undone in
		// onStop, and the two must stay paired.
		bindService(new Intent(this, UpdateService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
		mIsResumed = true;
		BroadcastUtils.registerActionReceiver(this, mReceiver, getActionListenerList());
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.trackPause();
		mIsResumed = false;
		BroadcastUtils.unregisterActionReceiver(this, mReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();
		ActivityTracker.trackStop();
		Analytics.endSession((Context) this);
		unbindService(mConnection);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The Up button acts exactly like the back key.
		case android.R.id.home:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// The tracker is told before super.onDestroy runs.
		ActivityTracker.trackDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		ActivityTracker.trackLowMemory();
	}

	public boolean isRezumed() {
		return mIsResumed;
	}

	public boolean hasFragment() {
		// Looks only in the container with id R.id.fragment.
		return getSupportFragmentManager().findFragmentById(R.id.fragment) != null;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			invalidateData(intent);
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// nothing to do with the connection; the binding only keeps UpdateService alive while started
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Default is a no-op. Subclasses override it to react to the actions from
	 * getActionListenerList.
	 */
	protected void invalidateData(Intent intent) {
	}

	protected String[] getActionListenerList() {
		return null;
	}

	public abstract int getLayout();
}

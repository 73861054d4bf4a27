/*
 * Base AppCompat activity that sets its layout from getLayout(), enables the up button and links
 * lifecycle stages to shared helpers. onStart starts a metrics session and binds UpdateService,
 * and onStop unbinds it. onResume and onPause register and unregister local and global receivers
 * for action lists that subclasses override, and route broadcasts to invalidateData and
 * invalidateGlobalData. When the realTimeLocationAdmin feature is on for the active circle, the
 * bound connection observes UpdateService connection states and recolors the action-bar title;
 * otherwise a no-op connection is bound and the title is reset to plain text.
 */
package com.miritec.android.shared.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belroria.android.friendlocator.R;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.services.UpdateService;
import com.miritec.android.premium.PremiumInAppBillingManager;
import com.miritec.android.shared.ui.MenuInvalidator;
import com.miritec.android.shared.utils.ActivityUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.ConnectivityUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.android.shared.utils.MetricsApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public abstract class NewBaseFragmentActivity extends AppCompatActivity implements MenuInvalidator
{
	/**
	 * True from onResume until onPause; read through isRezumed.
	 */
	private boolean mIsResumed = false;

	/**
	 * Replaced on every onStart and needed by unbindService in onStop, which the lifecycle always
	 * runs after onStart.
	 */
	private ServiceConnection mConnection;
	/**
	 * Remembers the last color passed to setTitleBarColor so that a call with -1 can reapply it.
	 */
	private int lastColorId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ActivityUtils.processIntentExtras(this);

		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		setContentView(getLayout());
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityUtils.onActivityStarted(this);

		Metrics.startSession(NewBaseFragmentActivity.this, this);
		// Bind to UpdateService
		Intent intent = new Intent(this, UpdateService.class);
		if(Features.isEnabledForActiveCircle(this, "realTimeLocationAdmin"))
		{
			mConnection = createMqttServiceConnection();
		}
		else
		{
			// Color 0 means plain title text; it also records 0 as the last color.
			setTitleBarColor(0);
			mConnection = createNoOpServiceConnection();
		}
		// BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until the
		// unbind in onStop.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}


	@Override
	public void onResume()
	{
		super.onResume();

		ActivityUtils.registerAppboy(this);

		mIsResumed = true;
		String[] actionListenerList = getActionListenerList();
		// Skipped for a null or empty list. onPause evaluates the same condition again, so a
		// subclass should return the same list on resume and pause.
		if(actionListenerList != null && actionListenerList.length > 0)
		{
			AppUtils.registerLocalReceiver(this, mReceiver, actionListenerList);
		}

		String[] globalActionListenerList = getGlobalActionListenerList();
		if(globalActionListenerList != null && globalActionListenerList.length > 0)
		{
			AppUtils.registerReceiver(this, mGlobalReceiver, globalActionListenerList);
		}
	}


	@Override
	public void onPause()
	{
		super.onPause();

		ActivityUtils.unregisterAppboy(this);

		mIsResumed = false;
		String[] actionListenerList = getActionListenerList();
		if(actionListenerList != null && actionListenerList.length > 0)
		{
			AppUtils.unregisterLocalReceiver(this, mReceiver);
		}
		String[] globalActionListenerList = getGlobalActionListenerList();
		if(globalActionListenerList != null && globalActionListenerList.length > 0)
		{
			AppUtils.unregisterReceiver(this, mGlobalReceiver);
		}
	}


	@Override
	public void onStop()
	{
		super.onStop();

		ActivityUtils.onActivityStopped(this);

		// Unbind from UpdateService
		unbindService(mConnection);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onDestroy()
	{
		ActivityUtils.onActivityCreated(this);

		super.onDestroy();
	}


	public abstract int getLayout();


	@Override
	public void onLowMemory()
	{
		super.onLowMemory();

		ActivityUtils.initialize();
	}


	public boolean isRezumed()
	{
		return mIsResumed;
	}


	protected boolean hasFragment()
	{
		return getSupportFragmentManager().findFragmentById(R.id.fragment) != null;
	}


	/**
	 * The null default means no local receiver is registered.
	 */
	protected String[] getActionListenerList()
	{
		return null;
	}


	/**
	 * Override to provide a list of GlobalBroadcast actions to register receiver for.
	 */
	protected String[] getGlobalActionListenerList()
	{
		return null;
	}


	/**
	 * Called by mReceiver for each matching local broadcast; the default does nothing.
	 */
	protected void invalidateData(Intent intent) {}


	/**
	 * Called by mGlobalReceiver for each matching global broadcast; the default does nothing.
	 */
	protected void invalidateGlobalData(Intent intent) {}


	public boolean shouldShowInAppMessage()
	{
		return false;
	}


	private PremiumInAppBillingManager mPremiumInAppBillingManager;


	public void setPremiumInAppBillingManager(PremiumInAppBillingManager premiumInAppBillingManager)
	{
		mPremiumInAppBillingManager = premiumInAppBillingManager;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 9876 is forwarded, and only when a billing manager has been set.
		if(requestCode == 9876 && mPremiumInAppBillingManager != null)
		{
			mPremiumInAppBillingManager.onActivityResultHandler(requestCode, resultCode, data);
		}
	}


	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			invalidateData(intent);
		}
	};

	private final BroadcastReceiver mGlobalReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			invalidateGlobalData(intent);
		}
	};


	private ServiceConnection createNoOpServiceConnection()
	{
		return new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Nothing
			}


			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// Nothing
			}
		};
	}


	private ServiceConnection createMqttServiceConnection()
	{
		// Each connection state maps to a title color resource; any state not listed leaves the
		// color unchanged.
		return new UpdateService.StateConnection(new Observer<UpdateService.MqttConnectionState>()
		{
			@Override
			public void onNext(UpdateService.MqttConnectionState state)
			{
				switch(state)
				{
					case DISCONNECTED:
						setTitleBarColor(R.color.text_pumpkin_600);
						break;

					case CONNECTED:
						setTitleBarColor(R.color.text_mango_600);
						break;

					case SUBSCRIBED:
						setTitleBarColor(R.color.text_blueberry_600);
						break;

					case SUBSCRIBED_RECEIVED:
						setTitleBarColor(R.color.text_kiwi_600);
						break;

					default:
						break;
				}
				// After recoloring, the state name is written as the content description of
				// pillar_options, when that view exists in the window.
				View mqtt_status = getWindow().findViewById(R.id.pillar_options);
				if(mqtt_status != null)
				{
					mqtt_status.setContentDescription(state.name());
				}
			}


			@Override
			public void onComplete()
			{
				// Nothing
			}


			@Override
			public void onError(Throwable e)
			{
				// Nothing
			}


			@Override
			public void onSubscribe(Disposable d)
			{
				// Nothing
			}
		});
	}


	/**
	 * -1 reapplies the stored color, 0 shows the title as plain text, and any other value is a
	 * color resource. Example: after setTitleBarColor(R.color.text_kiwi_600), a later
	 * setTitleBarColor(-1) applies kiwi again.
	 */
	protected void setTitleBarColor(int colorId)
	{
		if(colorId == -1)
		{
			colorId = lastColorId;
		}
		else
		{
			lastColorId = colorId;
		}
		ActionBar actionBar = getSupportActionBar();
		// With no action bar or an empty title nothing is drawn, but lastColorId has already been
		// updated above.
		if(actionBar != null && !TextUtils.isEmpty(actionBar.getTitle()))
		{
			if(colorId == 0)
			{
				// Setting the title back as a plain String drops the span left by an earlier
				// colored title.
				actionBar.setTitle(actionBar.getTitle().toString());
			}
			else
			{
				int color = ConnectivityUtils.getColor(this, colorId);
				color = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
				// Masking to 24 bits and formatting with %06X gives six hex digits, e.g. 0x12AB34
				// becomes "#12AB34".
				String hexColor = String.format(Locale.US, "#%06X", (0xFFFFFF & color));
				// The current title text is wrapped in a font tag and parsed back into styled
				// text.
				String fcolortext = "<font color=\"" + hexColor + "\">" + actionBar.getTitle() + "</font>";
				actionBar.setTitle(Html.fromHtml(fcolortext));
			}
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Copies the permission names into a list for the metrics call.
		MetricsApi.trackPermissionSelections(this, new ArrayList(Arrays.asList(permissions)), grantResults);
	}

}

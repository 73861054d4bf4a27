/*
 * Base fragment that, once attached to an AppCompatActivity, looks up the circle and user
 * singletons and applies one-time instructions from its arguments: logging an analytics event and
 * switching the active circle. Callers put those instructions in with the static bundle helpers
 * before the fragment is created. While resumed, it listens for the broadcast actions a subclass
 * names in getActionListenerList, and DataInvalidationReceiver passes each one to invalidateData.
 * onCreate repeats the setup when onAttach left mActivity unset.
 */
package com.miritec.android.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.miritec.android.data.CircleStore;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.Life360SilentException;
import com.miritec.android.utils.Logger;
import com.miritec.android.utils.Analytics;
import com.miritec.android.utils.DensityUtils;

/**
 * Provides base functionality for all Fragments
 */
public abstract class BaseFragment extends Fragment {

    //region - Constants
    private static final String TAG = "BaseFragment";
    /**
     * Argument key for a circle id. The id is applied every time init runs, because, unlike the
     * metric key, it is not removed.
     */
    private static final String EXTRA_CHANGE_ACTIVE_CIRCLE = ".CustomIntent.EXTRA_CHANGE_ACTIVE_CIRCLE";
    /**
     * Argument key for an analytics event name. init removes it after reading, so the event is
     * logged once per arguments bundle.
     */
    private static final String EXTRA_METRIC_ONE_SHOT = ".CustomIntent.EXTRA_METRIC_ONE_SHOT";
    //endregion  - Constants

    //region - Member variables
    private final BroadcastReceiver mReceiver = new DataInvalidationReceiver(this);

    public AppCompatActivity mActivity;

    public CircleStore mCirclesManager;
    protected UserManager mUserManager;
    //endregion - Member variables

    //region - Life Cycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Initialize dependencies
        init(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is still null when onAttach got a host that is not an AppCompatActivity, so
        // setup is retried with the current host.
        if(mActivity == null) {
            FragmentActivity curActivity = getActivity();
            if(curActivity != null) {
                Logger.info(TAG, "Local variables not initialized, re-init");
                init(curActivity);
            }
            else {
                Logger.error(TAG, "onCreate getActivity() returned null, unable to init local variables");
                Life360SilentException.report(new Exception("Fragment is not associated with an Activity"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so invalidateData is reached only between resume
        // and pause.
        DensityUtils.registerReceiver(mActivity, mReceiver, getActionListenerList());
    }

    @Override
    public void onPause() {
        super.onPause();
        DensityUtils.unregisterReceiver(mActivity, mReceiver);
    }

    //endregion - Life Cycle

    //region - Public interface functions
    /**
     * Adds an extra to a bundle which makes the fragment log the given metric once when it is initialized.
     */
    public static void bundleOneShotMetric(Bundle extras, String metricTag) {
        // A null bundle or an empty tag leaves the bundle unchanged. The same rule holds in
        // bundleActiveCircleChange.
        if(extras != null && !TextUtils.isEmpty(metricTag)) {
            extras.putString(EXTRA_METRIC_ONE_SHOT, metricTag);
        }
    }

    /**
     * Adds an extra to a bundle which makes the fragment switch the active circle when it is initialized.
     */
    public static void bundleActiveCircleChange(Bundle extras, String circleId) {
        if(extras != null && !TextUtils.isEmpty(circleId)) {
            extras.putString(EXTRA_CHANGE_ACTIVE_CIRCLE, circleId);
        }
    }

    public CircleStore getCirclesManager() {
        return mCirclesManager;
    }

    protected UserManager getUserManager() {
        return mUserManager;
    }
    //endregion - Public interface functions

    //region - Helper functions
    private void init(Activity curActivity) {
        // Only an AppCompatActivity host fills the fields. Any other host leaves mActivity,
        // mCirclesManager and mUserManager null and is only logged.
        if(curActivity instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity)curActivity;

            // Initialize dependencies
            mCirclesManager = CircleStore.getInstance(curActivity);
            mUserManager = UserManager.getInstance(curActivity);

            // Handle extras
            Bundle extras = getArguments();
            if(extras != null) {
                String metricTag = extras.getString(EXTRA_METRIC_ONE_SHOT);
                if(!TextUtils.isEmpty(metricTag)) {
                    // The key is removed before logging, so a later init on the same arguments
                    // does not log the event again.
                    extras.remove(EXTRA_METRIC_ONE_SHOT);
                    Analytics.logEvent(metricTag);
                }
                String activeCircleId = extras.getString(EXTRA_CHANGE_ACTIVE_CIRCLE);
                if(!TextUtils.isEmpty(activeCircleId)) {
                    mCirclesManager.switchActiveCircle(activeCircleId);
                }
            }
        }
        else {
            Logger.error(TAG, "Error, unable to init, Activity passed in is not an AppCompatActivity instance");
        }
    }
    //endregion - Helper functions

    //region - Abstract functions
    protected abstract String[] getActionListenerList();
    /**
     * DataInvalidationReceiver calls this with each broadcast whose action appears in
     * getActionListenerList.
     */
    protected abstract void invalidateData(Intent intent);
    //endregion - Abstract functions
}

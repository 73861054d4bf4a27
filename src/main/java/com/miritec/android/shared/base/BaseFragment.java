package com.miritec.android.shared.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.UserManager;
import com.miritec.android.shared.utils.AppLog;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.Metrics;
import com.miritec.utils360.error_handling.Life360SilentException;

/**
 * The Base Fragment the basics like receiving custom intents, logging metrics, handling activity
 * lifecycle, and setting the active circle if any are passed in via intent arguments.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    private static final String EXTRA_CHANGE_ACTIVE_CIRCLE = ".CustomIntent.EXTRA_CHANGE_ACTIVE_CIRCLE";
    private static final String EXTRA_METRIC_ONE_SHOT = ".CustomIntent.EXTRA_METRIC_ONE_SHOT";

    /**
     * Helper method to bundle a metric to start once the fragment has been created. This metric
     * will only be posted once.
     * @param bundle
     * @param metric
     */
    public static void bundleOneShotMetric(Bundle bundle, String metric) {
        // A null bundle or a null or empty metric name is ignored, so nothing is stored.
        if (null != bundle && !TextUtils.isEmpty(metric)) {
            bundle.putString(EXTRA_METRIC_ONE_SHOT, metric);
        }
    }

    /**
     * Helper method to bundle an active circle change into the arguments of the fragment,
     * the fragment will set this id as the circle they are managing via intent arguments.
     * @param bundle
     */
    public static void bundleActiveCircleChange(Bundle bundle, String activeCircleId) {
        // A null bundle or a null or empty circle id is ignored, so nothing is stored.
        if (null != bundle && !TextUtils.isEmpty(activeCircleId)) {
            bundle.putString(EXTRA_CHANGE_ACTIVE_CIRCLE, activeCircleId);
        }
    }

    protected AppCompatActivity mActivity;
    protected CirclesManager mCirclesManager;
    protected UserManager mUserManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        init(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a second chance to init if onAttach did not set mActivity. Init leaves mActivity
        // null for a non-AppCompatActivity, so that case logs its error again here.
        if (null == mActivity) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                init(activity);
            } else {
                AppLog.logError(TAG, "onCreate getActivity() returned null, unable to init local variables");
                Life360SilentException.report(new Exception("Fragment is not associated with an Activity"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so broadcasts reach the fragment
        // only while it is resumed.
        AppUtils.registerLocalReceiver(mActivity, mReceiver, getActionListenerList());
        AppUtils.registerReceiver(mActivity, mGlobalReceiver, getGlobalActionListenerList());

    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.unregisterLocalReceiver(mActivity, mReceiver);
        AppUtils.unregisterReceiver(mActivity, mGlobalReceiver);
    }


    /**
     * Return a list of global actions that you would like to receive alerts for while the fragment is
     * loaded and in a resumed state.
     *
     * @return the list of global actions you would like to receive broadcasts for
     */
    protected String[] getGlobalActionListenerList() {
        // Null by default; subclasses override this to listen for global actions.
        return null;
    }

    protected CirclesManager getCirclesManager() {
        return mCirclesManager;
    }

    protected UserManager getUserManager() {
        return mUserManager;
    }


    /**
     * Handler for intent broadcasts that the fragment asked to be received
     * @param intent the intent that was broadcasted
     */
    protected abstract void invalidateData(Intent intent);

    /**
     * @param intent the global intent that was broadcasted
     * @see BaseFragment#getGlobalActionListenerList()
     */
    protected void invalidateGlobalData(Intent intent) {

    }

    /**
     * Builds the list of actions you want your fragment to receive when it is in a resumed state
     * @return the list of actions you want your fragment to receive
     */
    protected abstract String[] getActionListenerList();

    /**
     * Caches the activity and managers, then applies the launch arguments. For a
     * non-AppCompatActivity every field stays null, so the getters return null.
     */
    private void init(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            mActivity = (AppCompatActivity) activity;
            mCirclesManager = CirclesManager.getInstance(activity);
            mUserManager = UserManager.getInstance(activity);

            Bundle args = getArguments();
            if (null != args) {
                String oneShotMetric = args.getString(EXTRA_METRIC_ONE_SHOT);
                if (!TextUtils.isEmpty(oneShotMetric)) {
                    // Removed before logging so the metric fires only once, even if init runs
                    // again or the same arguments come back after the fragment is recreated.
                    args.remove(EXTRA_METRIC_ONE_SHOT);
                    Metrics.logEvent(oneShotMetric, new Object[0]);
                }

                // The circle id is not removed, so every init call sets it as the active circle
                // again.
                String activeCircleId = args.getString(EXTRA_CHANGE_ACTIVE_CIRCLE);
                if (!TextUtils.isEmpty(activeCircleId)) {
                    mCirclesManager.setActiveCircleById(activeCircleId);
                }
            }
        } else {
            AppLog.logError(TAG, "Error, unable to init, Activity passed in is not an AppCompatActivity instance");
        }
    }

    /**
     * Created once per fragment instance, so the same receiver objects are registered in onResume
     * and unregistered in onPause.
     */
    private final BroadcastReceiver mGlobalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateGlobalData(intent);
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidateData(intent);
        }
    };
}

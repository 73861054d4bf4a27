/*
 * Base map fragment that hands its lifecycle to a MapManager supplied by the subclass. Creating
 * the view pushes view creation and then checks for Google Play services. Resume, pause,
 * destroy-view and low-memory are forwarded as they arrive. When services are unavailable it shows
 * a dialog fragment built from the error code. Each callback asks getManager again rather than
 * caching the result.
 */
package com.miritec.android.ui.map.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.miritec.android.shared.base.Life360Fragment;

/**
 * Life360 map fragment with common functionality
 */
public abstract class L360MapFragment extends Life360Fragment {

    /**
     * Handles Play Services connection failure.
     */
    private final static int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

    public L360MapFragment() {
        super();
    }

    /**
     * Get the map manager for this fragment
     * @return the map manager
     */
    abstract public MapManager getManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapManager mapManager = getManager();
        mapManager.pushOnCreateView(savedInstanceState);

        checkForPlayServices();

        // Returning null leaves this fragment without a view of its own unless a subclass
        // overrides onCreateView.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getManager().pushOnResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getManager().pushOnPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getManager().pushOnDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        getManager().pushOnLowMemory();
    }

    /**
     * Check if play services is installed.
     */
    protected void checkForPlayServices() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        // Any result other than SUCCESS leads to a dialog, whether or not the user can recover;
        // the dialog fragment decides which kind to show.
        if(errorCode != ConnectionResult.SUCCESS) {
            PlayServicesDialogFragment fragment = new PlayServicesDialogFragment();
            fragment.show(
                    mActivity.getSupportFragmentManager(),
                    "PlayServicesDialog",
                    mActivity,
                    errorCode);
        }
    }

    /**
     * Dialog fragment to prompt users to install Google Play services.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static class PlayServicesDialogFragment extends DialogFragment {
        private Dialog mDialog;
        public PlayServicesDialogFragment() {
            super();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            super.show(manager, tag);
        }

        public void show(FragmentManager manager, String tag, Activity activity, int errorCode) {
            if(GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                // The recoverable case uses the Play services error dialog, and its result returns
                // to the activity's onActivityResult with request code 2.
                mDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
            } else {
                // Can't deal with whatever error we got so just say we can't get play services
                mDialog = new AlertDialog.Builder(activity)
                        .setMessage(R.string.plus_generic_error)
                        .setCancelable(true)
                        .create();
            }
            // The dialog must be stored before showing, because onCreateDialog runs after this and
            // only returns the stored instance.
            show(manager, tag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns whatever the four-argument show built; the two-argument show sets nothing.
            return mDialog;
        }
    }
}

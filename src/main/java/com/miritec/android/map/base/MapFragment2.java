package com.miritec.android.map.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belroria.android.friendlocator.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.miritec.android.shared.base.Life360Fragment;
import com.miritec.utils360.error_handling.Preconditions;

/**
 * This class is an abstract implementation of Life360Fragment.It should be extended
 * by a fragment to be used specifically for displaying a map.
 *
 */
public abstract class MapFragment2 extends Life360Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        getMapManager().onCreate2(savedInstanceState);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Play Services are rechecked on every resume, so the error dialog is dismissed once they
        // become available.
        checkPlayServices();
        getMapManager().onResume2();
    }


    @Override
    public void onPause() {
        super.onPause();
        getMapManager().onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMapManager().onDestroy3();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        getMapManager().onLowMemory();
    }

    // Provide a MapManager for the MapFragment2 to obey
    public abstract MapManager getMapManager();

    // Checks whether Play Services are present and shows an error dialog if they are not,
    // or dismisses that dialog if they are.
    protected void checkPlayServices() {
        int connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            Fragment existingDialog = mActivity.getSupportFragmentManager().findFragmentByTag(PlayServicesErrorDialog.TAG_PLAY_SERVICES_ERROR);
            // Looking the dialog up by tag keeps repeated resumes from stacking a second error
            // dialog.
            if (existingDialog == null) {
                // Show a message about updating Google Play Services
                PlayServicesErrorDialog dialog = new PlayServicesErrorDialog();
                dialog.showPlayServicesDialog(mActivity.getSupportFragmentManager(), PlayServicesErrorDialog.TAG_PLAY_SERVICES_ERROR, mActivity, connectionStatusCode);
            }
        } else {
            // Make sure we dismiss the play services error dialog if it exists
            Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag(PlayServicesErrorDialog.TAG_PLAY_SERVICES_ERROR);
            // The instanceof check also covers the case where no dialog is found.
            if (dialog instanceof PlayServicesErrorDialog) {
                ((PlayServicesErrorDialog) dialog).dismiss();
            }
        }
    }

    /**
     * A dialog fragment to show when the Google Play Services version is incorrect.
     */
    public static class PlayServicesErrorDialog extends DialogFragment {
        public final static String TAG_PLAY_SERVICES_ERROR = "PlayServicesDialogFragment";
        private Dialog dialog;

        @Override
        public void show(FragmentManager manager, String tag) {
            // show only works after showPlayServicesDialog has built the dialog. onCreateDialog
            // returns that field.
            Preconditions.checkNotNull(dialog);
            super.show(manager, tag);
        }

        public void showPlayServicesDialog(FragmentManager fragmentManager, String tag, Activity activity, int connectionStatusCode) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatusCode)) {
                // Resolvable errors get a non-cancelable dialog, so the user has to act on it. 2
                // is the request code.
                dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, connectionStatusCode, 2);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            } else {
                // An unresolvable error shows a cancelable generic message, and dismissing it
                // finishes the activity.
                dialog = new AlertDialog.Builder(activity).setMessage(R.string.plus_generic_error).setCancelable(true).setOnDismissListener(dialogInterface -> finishActivityOnDismiss(activity, dialogInterface)).create();
            }

            show(fragmentManager, tag);
        }

        private static void finishActivityOnDismiss(Activity activity, DialogInterface dialogInterface) {
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Restored after the activity was recreated, the fragment has no dialog: it removes
            // itself, so the next check of Play Services shows the dialog again.
            if (dialog == null) {
                setShowsDialog(false);
                dismiss();
            }
            return dialog;
        }
    }

}

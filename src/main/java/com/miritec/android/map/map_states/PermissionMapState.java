/*
 * Runs the map screen when no first-user-experience flow is stored. It queues startup and resume
 * dialogs in a DialogPriorityManager, requests fine location permission, and drives one banner
 * view that shows either a network-failure message or a location-permission reminder. setActivity
 * builds the queue and the reminder dialog, and subscribes to network status when the
 * networkManager flag is on. onStop disposes that subscription and onResume restores it, adds more
 * dialogs to the queue and shows the next one. Permission results and circle update actions switch
 * the banner between its two looks, and each time the banner is shown the listener's
 * onStateFinished is called.
 */
package com.miritec.android.map.map_states;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.core.models.gson.Features;
import com.miritec.android.core.network.Life360Platform;
import com.miritec.android.core.network.NetworkManager;
import com.miritec.android.first_user_experience.FirstSessionPrefs;
import com.miritec.android.invite.circle_codes.CircleCodeManager;
import com.miritec.android.location.BatteryOptimizationDialog;
import com.miritec.android.location.BatterySaverDialog;
import com.miritec.android.location.LocationPermissionDialog;
import com.miritec.android.location.LocationServicesDialogFragment;
import com.miritec.android.location.NoNetworkProviderDialog;
import com.miritec.android.shared.Life360Application;
import com.miritec.android.shared.SharedIntents;
import com.miritec.android.shared.base.NewBaseFragmentActivity;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.AppUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.android.shared.utils.NetworkUtils;
import com.miritec.utils360.DialogPriorityManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class PermissionMapState extends MapState {
    private static final String TAG = "c";
    /**
     * Holds the queued dialogs; its queue size decides hasPendingDialogs and whether the launch
     * timer is reset.
     */
    private DialogPriorityManager dialogManager;

    /**
     * This flag and permissionRationaleShown limit the system request and the rationale dialog to
     * once per instance; later onEnter calls show the permission banner instead.
     */
    private boolean permissionRequested;
    /**
     * The application's launch timer. It is reset when a dialog is about to appear and told in
     * onPostResume that the UI is shown.
     */
    private Life360Application.LaunchTimer dialogCallbacks;
    private View networkBanner;
    /**
     * True from setActivity until the first onResume, which passes it to showNext.
     */
    private boolean firstResume;
    /**
     * Set in onSubscribe so that onStop can dispose it and onResume can tell whether to subscribe
     * again.
     */
    private Disposable networkSubscription;

    private AlertDialog locationDialog;
    private boolean permissionRationaleShown;
    /**
     * Kept so that onResume can subscribe the same observer again; null when the networkManager
     * flag was off in setActivity.
     */
    private Observer networkObserver;

    public PermissionMapState(MapStateListener listener) {
        super(listener);
    }

    @Override
    public void setActivity(NewBaseFragmentActivity activity) {
        super.setActivity(activity);

        dialogCallbacks = ((Life360Application) activity.getApplication()).getLaunchTimer();
        dialogManager = new DialogPriorityManager(activity);

        firstResume = true;
        Bundle extras = activity.getIntent().getExtras();
        dialogManager.enqueue(LocationServicesDialogFragment.createIfNeeded(activity));
        // In the first session the first-session flag is cleared and no network dialog is queued.
        // In later sessions the network dialog for the active circle is queued with the current
        // time.
        if (FirstSessionPrefs.isFirstSession(activity)) {
            FirstSessionPrefs.clearFirstSession(activity);
        } else {
            String circleId = CirclesManager.getInstance(activity).getActiveCircleId();
            dialogManager.enqueue(NetworkUtils.createDialog(activity, circleId, System.currentTimeMillis()));
        }

        // A launch intent can name a dialog fragment class to open at once, with its own argument
        // bundle; the launch timer is reset before it is shown.
        if (extras != null &&
                extras.containsKey("MainMapActivity.EXTRA_DIALOG_NAME")) {
            dialogCallbacks.resetStartTime();
            showDialogFragment(activity, extras.getString("MainMapActivity.EXTRA_DIALOG_NAME"),
                    extras.getBundle("MainMapActivity.EXTRA_DIALOG_BUNDLE"));
        }

        // Built once here and shown later from the click handler of the permission banner.
        locationDialog = createLocationPermissionDialog(activity);
        networkBanner = activity.findViewById(R.id.network_failure_banner);

        // Status is produced on a computation thread and observed on the main thread, because
        // handleStatus changes view visibility.
        if (Features.isEnabledForActiveCircle(activity, "networkManager")) {
            networkObserver = new Observer<NetworkManager.Status>() {
                @Override
                public void onSubscribe(Disposable d) {
                    networkSubscription = d;
                }

                @Override
                public void onError(Throwable e) {
                    // Ignore error
                }

                @Override
                public void onNext(NetworkManager.Status status) {
                    handleStatus(status);
                }

                @Override
                public void onComplete() {

                }

                // RED shows the banner; any other status hides it only if it is currently shown.
                // Example: RED then GREEN shows it and then hides it, while GREEN alone leaves it
                // as it is.
                protected void handleStatus(NetworkManager.Status status) {
                    if (status == NetworkManager.Status.RED) {
                        showNetworkBanner();
                    } else {
                        if (networkBanner.isShown()) {
                            hideNetworkBanner();
                        }
                    }
                }
            };

            Life360Platform.getNetworkManager(activity)
                    .getNetworkStatusObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(networkObserver);
        }
    }

    @Override
    public void onEnter() {
        // The banner first reflects whether circle loading is failing; the permission branch below
        // may then switch it to the permission look.
        if (CirclesManager.getInstance(activity).isFailing()) {
            showNetworkBanner();
        } else {
            hideNetworkBanner();
        }
        // Without permission, the rationale dialog is queued the first time the system asks for a
        // rationale, and the system request is made the first time it does not. After that first
        // time, the banner is shown instead. Example: on a second onEnter after a denied request
        // with no rationale, only the permission banner appears.
        if (!AndroidUtils.isLocationPermissionGranted(activity)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (permissionRationaleShown) {
                    showPermissionBanner();
                } else {
                    permissionRationaleShown = true;
                    LocationPermissionDialog locationPermissionDialog = LocationPermissionDialog.newInstance(activity);
                    dialogManager.enqueue(locationPermissionDialog);
                }
            } else {
                if (permissionRequested) {
                    showPermissionBanner();
                } else {
                    permissionRequested = true;
                    ArrayList<String> permissions = new ArrayList<>();
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    MetricsApi.trackPermissionsRequested(activity.getApplicationContext(), permissions);

                    // onRequestPermissionsResult matches the result on request code 200.
                    ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 200);
                }
            }
        }

        // The deep-link check runs whatever the permission outcome.
        CircleCodeManager.getInstance(activity).checkDeepLink(activity);
    }

    /**
     * Stops status updates while the screen is stopped; onResume subscribes again.
     */
    @Override
    public void onStop() {
        if (networkSubscription != null && !networkSubscription.isDisposed()) {
            networkSubscription.dispose();
        }
    }

    /**
     * Dismisses the reminder dialog so it is not left open while the screen is paused.
     */
    @Override
    public void onPause() {
        hideLocationDialog();
    }

    @Override
    public void onResume() {
        // These three device-state dialogs are queued again on every resume.
        dialogManager.enqueue(NoNetworkProviderDialog.create(activity));
        dialogManager.enqueue(BatterySaverDialog.create(activity));
        dialogManager.enqueue(BatteryOptimizationDialog.create(activity));

        // Subscribes again only when an observer exists and the previous subscription is missing
        // or disposed, so repeated resumes do not stack subscriptions.
        if (networkObserver != null && (networkSubscription == null || networkSubscription.isDisposed())) {
            Life360Platform.getNetworkManager(activity)
                    .getNetworkStatusObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(networkObserver);
        }

        // firstResume is passed before it is cleared, so only the first resume after setActivity
        // passes true. The timer is reset while dialogs are still queued.
        dialogManager.showNext(firstResume);
        firstResume = false;
        if (dialogManager.getQueueSize() > 0) {
            dialogCallbacks.resetStartTime();
        }
    }

    @Override
    public void onPostResume() {
        dialogCallbacks.reportUiShown(activity);
    }

    @Override
    public boolean hasPendingDialogs() {
        return dialogManager.getQueueSize() > 0;
    }

    /**
     * Matching is by action suffix. The banner is hidden only when location permission is granted,
     * so the permission banner stays until permission is given.
     */
    @Override
    public void onActionReceived(String action) {
        if ((action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_UPDATED") ||
                action.endsWith(".CustomIntent.ACTION_ACTIVE_CIRCLE_NO_CHANGE")) &&
                AndroidUtils.isLocationPermissionGranted(activity)) {
            hideNetworkBanner();
        }
    }

    @Override
    public void onActionFailed(String action) {
        // A failed circle update shows the network banner only if the circles manager still
        // reports failing.
        if (action.endsWith(".CustomIntent.ACTION_CIRCLE_UPDATE_FAILED")) {
            if (CirclesManager.getInstance(activity).isFailing()) {
                showNetworkBanner();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) { // location permission
            // An empty result array counts as not granted and shows the permission banner. The granted path
            // restores the network-failure text, colour, size and click handler that
            // showPermissionBanner replaced. It then resyncs visibility and broadcasts the grant.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionBanner();
            } else {
                ((TextView) networkBanner).setText(R.string.network_failure_banner);
                networkBanner.setBackgroundColor(activity.getResources().getColor(R.color.materials_error));
                ((TextView) networkBanner).setTextSize(12f);
                networkBanner.setOnClickListener(null);

                if (CirclesManager.getInstance(activity).isFailing()) {
                    showNetworkBanner();
                } else {
                    hideNetworkBanner();
                }

                activity.sendBroadcast(SharedIntents.getAppIntent(activity, ".SharedIntents.LOCATION_PERMISSION_GRANTED"));
            }
        }
    }

    /**
     * Only NETWORK_FAIL_BANNER is recognised. It counts as shown whenever the shared view is
     * visible, including when it carries the permission text.
     */
    @Override
    public boolean isBannerShown(String bannerType) {
        return bannerType.equals("NETWORK_FAIL_BANNER")
                && networkBanner.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Empty class names, and names that AppUtils cannot turn into a fragment, are ignored. A
     * fragment that is not a DialogFragment is created but never shown.
     */
    private void showDialogFragment(NewBaseFragmentActivity activity, String fragmentClass, Bundle arguments) {
        if (TextUtils.isEmpty(fragmentClass)) {
            return;
        }
        Fragment fragment = AppUtils.createFragment(fragmentClass);
        if (fragment == null) {
            return;
        }

        if (fragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.setArguments(arguments);
            dialogFragment.show(activity.getSupportFragmentManager(), null);
        }
    }

    /**
     * Not now only logs the dismiss choice. Change logs proceed and opens this app's details page
     * in system settings.
     */
    private AlertDialog createLocationPermissionDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.location_permission_off_dialog_title)
                .setMessage(R.string.location_permission_off_dialog_message)
                .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MetricsApi.trackEvent(context, "permission-reminder-dialog-selection", "type", "location", "selection", "dismiss");
                    }
                })
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MetricsApi.trackEvent(context, "permission-reminder-dialog-selection", "type", "location", "selection", "proceed");

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });

        return builder.create();
    }

    /**
     * Shows the reminder and logs that it was shown; does nothing if the dialog was never built.
     */
    private void showLocationDialog() {
        if (locationDialog != null) {
            locationDialog.show();

            MetricsApi.trackEvent(activity, "permission-reminder-dialog-shown", "type", "location");
        }
    }

    private void hideLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    /**
     * Notifies the listener on every call, even if the banner was already visible.
     */
    private void showNetworkBanner() {
        networkBanner.setVisibility(View.VISIBLE);

        listener.onStateFinished();
    }

    /**
     * GONE rather than INVISIBLE, so the banner gives up its layout space.
     */
    private void hideNetworkBanner() {
        networkBanner.setVisibility(View.GONE);
    }

    /**
     * Turns the shared banner into the permission reminder with its own text, size, background and
     * a click that opens the reminder dialog. After a grant, onRequestPermissionsResult puts the
     * network look back.
     */
    private void showPermissionBanner() {
        ((TextView) networkBanner).setText(R.string.location_permission_off_banner_text);
        ((TextView) networkBanner).setTextSize(14f);
        networkBanner.setBackgroundColor(activity.getResources().getColor(R.color.neutral_400));
        networkBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialog();
            }
        });

        showNetworkBanner();
    }
}

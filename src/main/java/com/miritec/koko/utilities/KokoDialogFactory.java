/*
 * Builds KokoDialog prompts for location permission, location being off, battery saver and battery
 * optimization through KokoDialog.Builder. Each inflates a top view with no parent, takes its
 * title, body and primary button text from string resources, hands the caller's Consumer to the
 * primary click and makes the dialog cancelable, then builds it against the given context. Only
 * the location-permission dialog also takes a cancel callback. Only the battery-optimization
 * dialog installs a dismiss listener, which closes the dialog and records a metrics event.
 */
package com.miritec.koko.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.koko.R;
import com.miritec.koko.base_ui.dialogs.KokoDialog;

import io.reactivex.functions.Consumer;

public class KokoDialogFactory {

    public static KokoDialog createLocationPermissionDialog(Context context,
                                                            Consumer<KokoDialog> onPrimaryGrantClicked, Consumer<KokoDialog> onPrimaryCancelClicked) {
        // Inflating with a null root means the layout's root layout attributes are ignored; this
        // top view is shared with createLocationOffDialog.
        return new KokoDialog.Builder()
                .setContentView(LayoutInflater.from(context)
                        .inflate(R.layout.location_permission_dialog_top_view, null))
                .setTitle(context.getString(R.string.location_permission_off_dialog_title))
                .setBody(context.getString(R.string.location_permission_off_dialog_message))
                .setPrimaryButton(context.getString(R.string.ok_caps))
                .setOnPrimaryClick(onPrimaryGrantClicked)
                .setOnCancelClick(onPrimaryCancelClicked)
                .setCancelable(true)
                .build(context);
    }

    public static KokoDialog createBatterySaverDialog(Context context,
                                                      Consumer<KokoDialog> onPrimaryGrantClicked) {
        // Shares its top view layout with createBatteryOptimizationDialog, which differs in its
        // strings and its dismiss listener.
        return new KokoDialog.Builder()
                .setContentView(LayoutInflater.from(context)
                        .inflate(R.layout.battery_saver_dialog_top_view, null))
                .setTitle(context.getString(R.string.turn_off_battery_saver))
                .setBody(context.getString(R.string.battery_saver_dialog_text))
                .setPrimaryButton(context.getString(R.string.go_to_settings))
                .setOnPrimaryClick(onPrimaryGrantClicked)
                .setCancelable(true)
                .build(context);
    }

    public static KokoDialog createBatteryOptimizationDialog(Context context,
                                                             Consumer<KokoDialog> onPrimaryGrantClicked) {
        // Besides the shared battery layout, adds a dismiss listener that captures the context, so
        // dismissDialog can log the metric against it.
        return new KokoDialog.Builder()
                .setContentView(LayoutInflater.from(context)
                        .inflate(R.layout.battery_saver_dialog_top_view, null))
                .setTitle(context.getString(R.string.turn_off_battery_optimization))
                .setBody(context.getString(R.string.battery_optimization_dialog_text))
                .setPrimaryButton(context.getString(R.string.change_now))
                .setOnPrimaryClick(onPrimaryGrantClicked)
                .setDismissClickListener(view -> dismissDialog(context, view))
                .setCancelable(true)
                .build(context);
    }

    private static void dismissDialog(Context context, View view) {
        // The cast throws ClassCastException unless the listener is given the dialog itself as the
        // clicked view. The dialog is dismissed before the dismiss action is tracked.
        KokoDialog dialog = (KokoDialog) view;
        dialog.dismissDialog();
        MetricsApi.trackEvent(context, "app-optimization-popup-action",
                "action", "dismiss");
    }

    /**
     * Creates a dialog asking the user to turn location on.
     * @param context       Context
     * @param onPrimaryGrantClicked function that needs to be performed when the primary button is clicked.
     * @return {@link KokoDialog}
     */
    public static KokoDialog createLocationOffDialog(Context context,
                                                     Consumer<KokoDialog> onPrimaryGrantClicked) {
        // Same top view as the permission dialog, but with location-off strings and a settings
        // button.
        return new KokoDialog.Builder()
                .setContentView(LayoutInflater.from(context)
                        .inflate(R.layout.location_permission_dialog_top_view, null))
                .setTitle(context.getString(R.string.location_off_title))
                .setBody(context.getString(R.string.location_off_desc))
                .setPrimaryButton(context.getString(R.string.go_to_settings))
                .setOnPrimaryClick(onPrimaryGrantClicked)
                .setCancelable(true)
                .build(context);
    }
}

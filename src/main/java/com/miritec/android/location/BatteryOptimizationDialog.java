/*
 * Prompts the user to exempt the app from battery optimization, shown through the dialog priority
 * system under the BATTERY_OPTIMIZATION category. create returns an instance only when
 * AndroidUtils reports that the request is still needed, so callers must handle null. Each show
 * path records a popup-show metric, each button records its action, and the dialog closes itself
 * on resume once the exemption is no longer needed.
 */
package com.miritec.android.location;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.AndroidUtils;
import com.miritec.android.shared.utils.MetricsApi;
import com.miritec.utils360.DialogPriorityManager;
import com.miritec.utils360.PriorityDialogFragment;

@SuppressWarnings("unused")
public class BatteryOptimizationDialog extends PriorityDialogFragment {

    /**
     * Returns null when no request is needed.
     */
    public static BatteryOptimizationDialog create(Context context) {
        if (AndroidUtils.shouldRequestIgnoreBatteryOptimizations(context)) {
            return new BatteryOptimizationDialog();
        }

        return null;
    }

    @Override
    public DialogPriorityManager.Category getCategory() {
        return DialogPriorityManager.Category.BATTERY_OPTIMIZATION;
    }

    @Override
    @TargetApi(23)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once here and reused by both button callbacks for metrics and for the request.
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // @formatter:off
        builder.setTitle(R.string.turn_off_battery_optimization)
            .setMessage(R.string.battery_optimization_dialog_text)
            .setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
                onDismissClicked(activity, dialog, which);
            })
            .setPositiveButton(R.string.change, (dialog, which) -> {
                onChangeClicked(activity, dialog, which);
            });
        // @formatter:on

        return builder.create();
    }

    private static void onDismissClicked(Activity activity, DialogInterface dialog, int which) {
        MetricsApi
            .trackEvent(activity, "app-optimization-popup-action", new Object[] { "action", "dismiss" });
    }

    /**
     * Records the choice first, then hands the activity to AndroidUtils to ask the system for the
     * exemption.
     */
    private static void onChangeClicked(Activity activity, DialogInterface dialog, int which) {
        MetricsApi
            .trackEvent(activity, "app-optimization-popup-action", new Object[] { "action", "change-now" });
        AndroidUtils.requestIgnoreBatteryOptimizations(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returned from settings, maybe they changed it
        if (!AndroidUtils.shouldRequestIgnoreBatteryOptimizations(getActivity())) {
            // If the exemption is still missing, the dialog stays open until a button is pressed.
            dismiss();
        }
    }

    /**
     * All three show variants log the same event, so the metric covers every display path
     * DialogFragment offers.
     */
    @Override public void show(FragmentManager manager, String tag) {
        MetricsApi.trackEvent(getContext(), "app-optimization-popup-show", new Object[0]);
        super.show(manager, tag);
    }

    @Override public int show(FragmentTransaction transaction, String tag) {
        MetricsApi.trackEvent(getContext(), "app-optimization-popup-show", new Object[0]);
        return super.show(transaction, tag);
    }

    @Override public void showNow(FragmentManager manager, String tag) {
        MetricsApi.trackEvent(getContext(), "app-optimization-popup-show", new Object[0]);
        super.showNow(manager, tag);
    }

    /**
     * Fixed id, the same for every instance of this dialog.
     */
    @Override public String getDialogId() {
        return "battery_optimization_dialog_fragment";
    }
}

/*
 * Guards the delete with the task the activity stores. While a task is stored, taps do nothing;
 * otherwise the checked reason goes to analytics and a new task is stored and run.
 */
package com.miritec;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.miritec.android.ui.settings.ConfirmDeleteAccountActivity;
import com.miritec.android.utils.Analytics;

/**
 * Delete records the chosen reason (if any) and deletes the account; a delete already running is
 * not started again.
 */
public class DeleteAccountClickListener implements View.OnClickListener {

    private final ConfirmDeleteAccountActivity activity;

    public DeleteAccountClickListener(ConfirmDeleteAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DeleteAccountTask running = ConfirmDeleteAccountActivity.accessDeleteTask(activity);
        if (running != null) {
            return;
        }
        RadioGroup reasons = ConfirmDeleteAccountActivity.accessReasonGroup(activity);
        // With no button checked the id is -1 and the lookup finds no view, so the reason becomes
        // an empty string.
        View checked = reasons.findViewById(reasons.getCheckedRadioButtonId());
        String reason = checked instanceof RadioButton ? ((RadioButton) checked).getText().toString() : "";
        Analytics.trackEvent("settings-account-delete-confirm", "reason", reason);
        // Stored before it runs so that a second tap sees it; DeleteAccountTask clears it when it
        // finishes.
        DeleteAccountTask task = ConfirmDeleteAccountActivity.accessSetDeleteTask(activity, new DeleteAccountTask(activity));
        task.execute(reason);
    }
}

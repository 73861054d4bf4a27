package com.miritec.android.ui.adt;

import android.view.View;

import com.miritec.android.shared.base.ProgressFragment;

/**
 * Submit on the lead form: when the form is valid, shows the progress dialog and sends the lead.
 */
class LeadSubmitClickListener implements View.OnClickListener {
    final ADTLeadgenFormActivity activity;

    LeadSubmitClickListener(ADTLeadgenFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.validateForm()) {
            activity.progressDialog = ProgressFragment.newInstance(false);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show(activity.getSupportFragmentManager(), null);
            activity.new SubmitLeadTask().execute();
        }
    }
}

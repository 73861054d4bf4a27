package com.miritec.android.ui.adt;

import android.widget.CompoundButton;

/**
 * Keeps the form's existing-customer flag in step with the check box.
 */
class ExistingCustomerCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ADTLeadgenFormActivity activity;

    ExistingCustomerCheckedChangeListener(ADTLeadgenFormActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.existingCustomer = isChecked;
    }
}

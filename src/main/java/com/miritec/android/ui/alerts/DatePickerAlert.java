/*
 * Shows a translucent alert with cancel and OK buttons. The result starts as RESULT_CANCELED, so
 * leaving the screen without a later setResult call reports a cancel. Each button's listener
 * receives this activity.
 */
package com.miritec.android.ui.alerts;

import android.os.Bundle;
import android.view.View;

import com.belroria.android.friendlocator.R;
import com.miritec.android.ui.BaseActivity;

public class DatePickerAlert extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.select_date_alert;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, getLayoutId());

        getWindow().setBackgroundDrawableResource(R.drawable.translucent);

        // This is set before the buttons are wired so that any exit, such as the back key, reports
        // a cancel unless a listener replaces the result.
        setResult(RESULT_CANCELED);

        setupButtons();
    }

    private void setupButtons() {
        View cancelBtn = this.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        View okBtn = this.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OkClickListener(this));
    }
}

/*
 * A translucent activity that lets the user pick a date and returns its year and month as string
 * extras. The result starts as canceled, so both the back button and the cancel button give
 * RESULT_CANCELED. The OK button returns RESULT_FIRST_USER with "exp_year" and "exp_month".
 */
package com.miritec.android.premium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.ui.BaseActivity;

public class DatePickerAlert extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets the layout from getLayout, so the views that initUI looks up exist.
        super.onCreate(savedInstanceState, getLayout());
        getWindow().setBackgroundDrawableResource(R.drawable.translucent);
        // Default result if the activity closes any way other than the OK button.
        setResult(RESULT_CANCELED);
        initUI();
    }

    private void initUI(){
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker date = (DatePicker)findViewById(R.id.date);
                Intent i = new Intent();
                i.putExtra("exp_year", String.valueOf(date.getYear()));
                // DatePicker.getMonth is zero-based, so January is sent as "0".
                i.putExtra("exp_month", String.valueOf(date.getMonth()));
                // Callers must check for RESULT_FIRST_USER, not RESULT_OK.
                setResult(RESULT_FIRST_USER, i);
                finish();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.select_date_alert;
    }
}

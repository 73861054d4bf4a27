/*
 * A dialog for picking a card expiry month and year from two spinners and passing the choice to a
 * listener as strings. Months come from a string-array resource, and years run from the current
 * one through the nine after it. Done reports both selected items and dismisses the dialog; Cancel
 * only dismisses it. The view is built in the constructor, so everything is ready before show().
 */
package com.miritec.android.premium;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belroria.android.friendlocator.R;

import java.util.Calendar;

@SuppressWarnings("AccessStaticViaInstance")
public class MonthYearDialog extends AlertDialog{
    public interface MonthYearListener {
        void onMonthYearChanged(String month, String year);
    }

    /**
     * The Done button calls this without a null check, so a listener must be supplied.
     */
    private MonthYearListener listener;

    public MonthYearDialog(Context context, MonthYearListener listener) {
        super(context);
        this.listener = listener;

        View view = getLayoutInflater().inflate(R.layout.month_year_dialog, null);
        setView(view);

        // The month reported is the selected entry's text as written in the array, not its index.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.months_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner monthSpin = (Spinner) view.findViewById(R.id.month_spin);
        monthSpin.setAdapter(adapter);

        final ArrayAdapter<Integer> yearAdapter = new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // offer the current year and the nine following ones
        Calendar cal = Calendar.getInstance();
        // The bound is read again on each pass but has the same value each time. For current year
        // Y, the list holds Y through Y+9, ten entries.
        for (int i=cal.get(Calendar.YEAR); i<cal.get(Calendar.YEAR)+10; i++){
            yearAdapter.add(i);
        }
        final Spinner yearSpin = (Spinner)view.findViewById(R.id.year_spin);
        yearSpin.setAdapter(yearAdapter);

        setTitle(R.string.expiration);
        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The year is reported as the Integer's text, for example "Y+3" as digits.
                        MonthYearDialog.this.listener.onMonthYearChanged(
                                monthSpin.getSelectedItem().toString(), yearSpin.getSelectedItem().toString());
                        // The dialog is dismissed only while it is still showing.
                        if (isShowing()){
                            dismiss();
                        }
                    }
                });

        setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}

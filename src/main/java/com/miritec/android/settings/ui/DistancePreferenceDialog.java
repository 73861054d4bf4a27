package com.miritec.android.settings.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.units.UnitConverter;
import com.miritec.utils360.models.UnitOfMeasure;

/**
 * Shows a dialog with imperial and metric radio buttons, with the unit that UnitConverter reports
 * already checked. Tapping either button closes the dialog through the DialogFragment.
 */
public class DistancePreferenceDialog extends DialogFragment {
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The application context is used only to read the current unit setting.
        Context context = activity.getApplicationContext();
        // A plain Dialog is returned so the DialogFragment shows it and closes it on dismiss().
        final Dialog dialog = new Dialog(activity);

        View view = View.inflate(activity, R.layout.distance_options, null);
        dialog.setContentView(view);
        dialog.setTitle(R.string.distance_preferences_setting_title);
        
		final RadioButton imperial = (RadioButton) view.findViewById(R.id.imperial_radio);
		final RadioButton metric = (RadioButton) view.findViewById(R.id.metric_radio);
		
		UnitOfMeasure currentUnit = UnitConverter.getUnit(context);
		// Any value other than IMPERIAL, null included, leaves metric checked, so exactly one
		// button starts selected.
		if (currentUnit == UnitOfMeasure.IMPERIAL) {
			imperial.setChecked(true);
			metric.setChecked(false);
		} else {
			imperial.setChecked(false);
			metric.setChecked(true);
		}
		
		imperial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UnitOfMeasure unit = UnitOfMeasure.METRIC;
				// dismiss() closes the fragment and, with it, the dialog it owns.
				dismiss();
			}
		});
		
		metric.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UnitOfMeasure unit = UnitOfMeasure.IMPERIAL;
				// Same as the imperial button: the tap closes the dialog.
				dismiss();
			}
		});
		
		return dialog;
    }
}

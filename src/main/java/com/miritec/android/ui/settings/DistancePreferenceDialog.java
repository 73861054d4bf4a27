/*
 * Builds a plain dialog with two radio buttons for imperial and metric distance units, and checks
 * the one that matches the unit UnitConverter reports. Clicking either button closes the dialog.
 */
package com.miritec.android.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioButton;

import com.belroria.android.friendlocator.R;
import com.miritec.utils360.models.UnitOfMeasure;
import com.miritec.utils360.units.UnitConverter;

public class DistancePreferenceDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// getActivity() is non-null while the fragment is attached, which holds when
		// onCreateDialog runs.
		final Activity mActivity = getActivity();
		// The application context is used only to read the current unit setting.
		final Context mContext = mActivity.getApplicationContext();

		final Dialog dialog = new Dialog(mActivity);
		View view = View.inflate(mActivity, R.layout.distance_options,null);
		dialog.setContentView(view);
		dialog.setTitle(R.string.distance_preferences_setting_title);
		final RadioButton imperialRadio = (RadioButton) view.findViewById(R.id.imperial_radio);
		final RadioButton metricRadio = (RadioButton) view.findViewById(R.id.metric_radio);

		// Makes sure radio button values is in sync with actual preference
		UnitOfMeasure curUnit = UnitConverter.getUnit(mContext);
		// Any unit other than IMPERIAL, including a null result, falls to the metric branch.
		if (curUnit == UnitOfMeasure.IMPERIAL) {
			imperialRadio.setChecked(true);
			metricRadio.setChecked(false);
		} else {
			imperialRadio.setChecked(false);
			metricRadio.setChecked(true);
		}

		// dismiss() on the fragment, not on the dialog, also removes the DialogFragment itself.
		imperialRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitOfMeasure newUnit = UnitOfMeasure.METRIC;
				DistancePreferenceDialog.this.dismiss();
			}
		});

		metricRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitOfMeasure newUnit = UnitOfMeasure.IMPERIAL;
				DistancePreferenceDialog.this.dismiss();
			}
		});
		return dialog;
	}

}

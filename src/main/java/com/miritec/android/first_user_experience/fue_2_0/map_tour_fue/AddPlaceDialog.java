/*
 * Non-cancelable, translucent prompt that logs when it is shown. Its single button logs the tap,
 * opens the place editor for the active circle and then dismisses the dialog.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.places.PlaceEditActivity;
import com.miritec.android.shared.utils.Metrics;

public class AddPlaceDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With cancel disabled, a back press or an outside touch cannot close it; only the next
		// button dismisses it.
		this.setCancelable(false);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		Metrics.logEvent("fue-addhome-prompt-shown");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View someOtherDialog = inflater.inflate(R.layout.map_fue_add_place_dialog, container, true);
		someOtherDialog.findViewById(R.id.next_button).setOnClickListener(nextClickListener);
		return someOtherDialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Metrics.logEvent("fue-addhome-prompt-action");
			final String circleId = CirclesManager.getInstance(getActivity()).getActiveCircleId();
			// The editor opens with a null place and the active circle id.
			// dismissAllowingStateLoss follows the launch so the dismiss does not throw if the
			// activity has already saved its state.
			PlaceEditActivity.startWithPlace(AddPlaceDialog.this.getActivity(), 42, null, circleId, true);
			dismissAllowingStateLoss();
		}
	};

}

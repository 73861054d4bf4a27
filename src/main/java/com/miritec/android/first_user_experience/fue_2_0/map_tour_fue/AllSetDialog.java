/*
 * Non-cancelable, translucent final prompt of the map tour that logs when it is shown. Its button
 * logs the tap, closes the dialog and then tells an optional ConfirmationListener, which is how
 * the host learns the user finished.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.shared.utils.Metrics;

public class AllSetDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		Metrics.logEvent("fue-laststep-prompt-shown");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View someotherDialog = inflater.inflate(R.layout.map_fue_confirmation_dialog, container, true);
		someotherDialog.findViewById(R.id.all_set_button).setOnClickListener(allSetClickListener);
		return someotherDialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener allSetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Metrics.logEvent("fue-laststep-prompt-action");
			// Dismisses before calling the listener; when no listener is set, the tap only closes
			// the dialog.
			dismiss();
			if (listener != null) {
				listener.onConfirmed();
			}
		}
	};

	private ConfirmationListener listener;

	public interface ConfirmationListener {
		void onConfirmed();
	}

	/**
	 * Kept only in a field, so it is not restored when the fragment is recreated; the host must
	 * set it again on the new instance.
	 */
	public void setListener(ConfirmationListener listener) {
		this.listener = listener;
	}
}

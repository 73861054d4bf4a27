/*
 * A welcome dialog that logs nothing and opens no screen; its only outcome is a callback to
 * whichever listener was set beforehand.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;

/**
 * Welcome for a member who joined a circle, that cannot be cancelled. The got-it button is the
 * only exit, and it notifies the listener after dismissing.
 */
public class JoineeWelcomeDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View welcomeDialog = inflater.inflate(R.layout.map_fue_joinee_welcome_dialog, container, true);
		welcomeDialog.findViewById(R.id.got_it_button).setOnClickListener(gotItClickListener);
		return welcomeDialog;
	}

	private View.OnClickListener gotItClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dismissal is requested first, so the listener runs while the fragment's removal may
			// still be pending.
			dismiss();
			if (listener != null) {
				listener.onDialogClosed();
			}
		}
	};

	/**
	 * A plain field that is not saved with the fragment: after recreation it stays null until
	 * setListener is called again, and a tap then only dismisses.
	 */
	private JoineeWelcomeListener listener;

	public interface JoineeWelcomeListener {
		void onDialogClosed();
	}

	public void setListener(JoineeWelcomeListener listener) {
		this.listener = listener;
	}
}

/*
 * A map-tour prompt that logs one metric when created and another when tapped, then hands off to
 * the circle code share screen before closing itself.
 */
package com.miritec.android.first_user_experience.fue_2_0.map_tour_fue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;
import com.miritec.android.circle.CirclesManager;
import com.miritec.android.invite.circle_codes.CircleCodeShareActivity;
import com.miritec.android.shared.utils.Metrics;

/**
 * Prompt that cannot be cancelled. Its invite button is the only exit: it opens the circle code
 * share screen of the active circle for result 26 and then dismisses.
 */
public class InviteFamilyDialog extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(false);
		// setStyle takes effect only before the dialog is built, which is why it runs here in
		// onCreate.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		Metrics.logEvent("fue-addfamily-prompt-shown");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inviteDialog = inflater.inflate(R.layout.map_fue_invite_family_dialog, container, true);
		inviteDialog.findViewById(R.id.invite_button).setOnClickListener(inviteClickListener);
		return inviteDialog;
	}

	private View.OnClickListener inviteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Metrics.logEvent("fue-addfamily-prompt-action");
			// The activity, not this fragment, starts the screen, so code 26 comes back to the
			// host's onActivityResult; true passes the onboarding flag.
			final String circleId = CirclesManager.getInstance(getActivity()).getActiveCircleId();
			getActivity().startActivityForResult(
					CircleCodeShareActivity.createIntent(getActivity(), circleId, true), 26);
			// Dismissing without state checks lets the prompt close even if the host saved its
			// state while the new screen opens.
			dismissAllowingStateLoss();
		}
	};

}

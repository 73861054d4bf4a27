/*
 * Shows an alert about a problem with the profile image. Its single OK button closes the whole
 * hosting activity with RESULT_OK rather than only the dialog.
 */
package com.miritec.android.first_user_experience;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.belroria.android.friendlocator.R;

/**
 * A dialog fragment to alert the user that there was a problem with the profile image
 */
public class ProfileImageErrorDialogFragment extends DialogFragment
{

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.problem_profile_image_title));
		builder.setMessage(getString(R.string.problem_profile_image_message));
		builder.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				// The result is set before finish() so that the caller of the activity receives
				// RESULT_OK.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				getDialog().dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();

		return alertDialog;
	}

}

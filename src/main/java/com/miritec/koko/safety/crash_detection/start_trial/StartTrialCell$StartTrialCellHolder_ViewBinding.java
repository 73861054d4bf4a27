/*
 * Wires the two views of a start-trial list row into its holder and clears them again. The
 * constructor looks each view up by id in the row's view and casts it to the field's type. unbind
 * may run only once per binding.
 */
package com.miritec.koko.safety.crash_detection.start_trial;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R2;

public class StartTrialCell$StartTrialCellHolder_ViewBinding implements Unbinder
{
	private StartTrialCell.StartTrialCellHolder target;

	public StartTrialCell$StartTrialCellHolder_ViewBinding(StartTrialCell.StartTrialCellHolder target, View source)
	{
		this.target = target;

		target.startTrialBtn = Utils.findRequiredViewAsType(source, R2.id.btn_start_trial, "field 'startTrialBtn'",
										  Button.class);
		target.showConditionsText = Utils.findRequiredViewAsType(source, R2.id.text_cd_conditions,
										  "field 'showConditionsText'", TextView.class);
	}

	@Override
	public void unbind()
	{
		StartTrialCell.StartTrialCellHolder target = this.target;
		// A second unbind call fails here instead of quietly clearing the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.startTrialBtn = null;
		target.showConditionsText = null;
	}
}

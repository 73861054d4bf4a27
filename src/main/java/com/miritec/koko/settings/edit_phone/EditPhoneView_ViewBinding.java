/*
 * Assigns the required PhoneEntryFlagView with id edit_phone_number to the target's phoneNumber
 * field, failing if it is missing or of another type, and unbind clears that field again.
 */
package com.miritec.koko.settings.edit_phone;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritec.koko.R;
import com.miritec.koko.utilities.country_picker.PhoneEntryFlagView;

public class EditPhoneView_ViewBinding implements Unbinder {

	private EditPhoneView target;

	public EditPhoneView_ViewBinding(EditPhoneView target) {
		this(target, target);
	}

	public EditPhoneView_ViewBinding(EditPhoneView target, View source) {
		this.target = target;

		target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.edit_phone_number,
				"field 'phoneNumber'", PhoneEntryFlagView.class);
	}

	@Override
	public void unbind() {
		EditPhoneView target = this.target;
		// A second unbind throws, because the first one nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.phoneNumber = null;
	}
}

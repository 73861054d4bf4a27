/*
 * Scoped subcomponent, built from EditPhoneDaggerModule, whose only job is injecting an
 * EditPhoneBuilder.
 */
package com.miritec.koko.settings.edit_phone;

import dagger.Subcomponent;

@EditPhoneScope
@Subcomponent(
		modules = EditPhoneDaggerModule.class
)
public interface EditPhoneComponent {

	void inject(EditPhoneBuilder builder);
}

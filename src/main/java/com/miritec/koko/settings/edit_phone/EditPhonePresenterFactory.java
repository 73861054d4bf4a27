/*
 * Supplies an EditPhonePresenter by calling the module's providePresenter on every get(), with no
 * caching of its own; create only wraps the constructor.
 */
package com.miritec.koko.settings.edit_phone;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

public final class EditPhonePresenterFactory implements Factory<EditPhonePresenter> {
	private final EditPhoneDaggerModule module;

	public EditPhonePresenterFactory(EditPhoneDaggerModule module) {
		assert module != null;
		this.module = module;
	}

	@Override
	public EditPhonePresenter get() {
		return providePresenter();
	}

	public EditPhonePresenter providePresenter() {
		// A null from the module becomes a NullPointerException with this message.
		return checkNotNull(
				module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static Factory<EditPhonePresenter> create(EditPhoneDaggerModule module) {
		return new EditPhonePresenterFactory(module);
	}
}

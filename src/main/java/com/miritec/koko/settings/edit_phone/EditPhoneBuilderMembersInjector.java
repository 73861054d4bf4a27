/*
 * Fills the router and presenter fields of an EditPhoneBuilder from two providers; create only
 * wraps the constructor, and injectMembers pulls one fresh value from each provider per call.
 */
package com.miritec.koko.settings.edit_phone;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditPhoneBuilderMembersInjector implements MembersInjector<EditPhoneBuilder> {
	private final Provider<EditPhoneRouter> routerProvider;
	private final Provider<EditPhonePresenter> presenterProvider;

	public EditPhoneBuilderMembersInjector(Provider<EditPhoneRouter> routerProvider,
			Provider<EditPhonePresenter> presenterProvider) {

		// These asserts run only when the JVM has assertions enabled; otherwise a null provider is
		// stored and fails at the first injectMembers.
		assert routerProvider != null;
		this.routerProvider = routerProvider;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<EditPhoneBuilder> create(Provider<EditPhoneRouter> routerProvider,
			Provider<EditPhonePresenter> presenterProvider) {

		return new EditPhoneBuilderMembersInjector(routerProvider, presenterProvider);
	}

	@Override
	public void injectMembers(EditPhoneBuilder instance) {
		// Rejects null with an explicit message before either provider is asked for a value.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}

		instance.router = routerProvider.get();
		instance.presenter = presenterProvider.get();
	}
}

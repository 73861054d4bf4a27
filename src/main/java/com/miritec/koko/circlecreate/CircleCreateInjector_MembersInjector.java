/*
 * Dagger members injector that fills the injector's three package-private fields from their
 * providers.
 */
package com.miritec.koko.circlecreate;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CircleCreateInjector_MembersInjector implements MembersInjector<CircleCreateInjector> {
	private final Provider<CircleCreateListModel> viewProvider;

	private final Provider<CircleCreatePresenter> presenterProvider;

	private final Provider<CircleCreateInteractor> interactorProvider;

	public CircleCreateInjector_MembersInjector(
			Provider<CircleCreateListModel> viewProvider,
			Provider<CircleCreatePresenter> presenterProvider,
			Provider<CircleCreateInteractor> interactorProvider) {
		assert viewProvider != null;
		this.viewProvider = viewProvider;
		assert presenterProvider != null;
		this.presenterProvider = presenterProvider;
		assert interactorProvider != null;
		this.interactorProvider = interactorProvider;
	}

	public static MembersInjector<CircleCreateInjector> create(
			Provider<CircleCreateListModel> viewProvider,
			Provider<CircleCreatePresenter> presenterProvider,
			Provider<CircleCreateInteractor> interactorProvider) {
		return new CircleCreateInjector_MembersInjector(viewProvider, presenterProvider, interactorProvider);
	}

	@Override
	public void injectMembers(CircleCreateInjector instance) {
		// A null instance fails with NullPointerException whether or not assertions are enabled.
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// The fields are read in the order view, presenter, interactor. If the interactor provider
		// reads the module's getInteractor, as ProvideCircleCreateInteractorFactory does, the view
		// get must come first, because provideView is what sets that field.
		instance.view = viewProvider.get();
		instance.presenter = presenterProvider.get();
		instance.interactor = interactorProvider.get();
	}
}

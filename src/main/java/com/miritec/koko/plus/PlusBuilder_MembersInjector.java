/*
 * Fills a PlusBuilder's three package-private fields from providers, with one get() call per field
 * on each injection.
 */
package com.miritec.koko.plus;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PlusBuilder_MembersInjector implements MembersInjector<PlusBuilder> {
  private final Provider<PlusRouter> routerProvider;

  private final Provider<PlusPresenter> presenterProvider;

  private final Provider<PlusInteractor> interactorProvider;

  public PlusBuilder_MembersInjector(
      Provider<PlusRouter> routerProvider,
      Provider<PlusPresenter> presenterProvider,
      Provider<PlusInteractor> interactorProvider) {
    // These assert checks run only when Java assertions are enabled; otherwise a null provider
    // surfaces later as a NullPointerException inside injectMembers.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<PlusBuilder> create(
      Provider<PlusRouter> routerProvider,
      Provider<PlusPresenter> presenterProvider,
      Provider<PlusInteractor> interactorProvider) {
    return new PlusBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(PlusBuilder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The router is fetched before the interactor. When the interactor provider reads what router
    // creation stored, as PlusModule_ProvideInteractorFactory does, swapping these lines would
    // make that read null.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}

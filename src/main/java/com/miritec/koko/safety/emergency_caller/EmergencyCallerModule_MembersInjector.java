/*
 * Sets an EmergencyCallerModule's presenter, view and interactor fields from three providers,
 * calling each provider once per injectMembers call. The providers are fixed at construction,
 * either directly or through create. The asserts reject null providers only when Java assertions
 * are enabled, while a null instance always throws.
 */
package com.miritec.koko.safety.emergency_caller;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyCallerModule_MembersInjector
    implements MembersInjector<EmergencyCallerModule> {
  private final Provider<EmergencyCallerRouter> presenterProvider;

  private final Provider<EmergencyCallerPresenter> viewProvider;

  private final Provider<EmergencyCallerInteractor> interactorProvider;

  public EmergencyCallerModule_MembersInjector(
      Provider<EmergencyCallerRouter> presenterProvider,
      Provider<EmergencyCallerPresenter> viewProvider,
      Provider<EmergencyCallerInteractor> interactorProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<EmergencyCallerModule> create(
      Provider<EmergencyCallerRouter> presenterProvider,
      Provider<EmergencyCallerPresenter> viewProvider,
      Provider<EmergencyCallerInteractor> interactorProvider) {
    return new EmergencyCallerModule_MembersInjector(
        presenterProvider, viewProvider, interactorProvider);
  }

  @Override
  public void injectMembers(EmergencyCallerModule instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each get() builds a new object or returns a shared one is up to its provider; the
    // fields are set in declaration order.
    instance.presenter = presenterProvider.get();
    instance.view = viewProvider.get();
    instance.interactor = interactorProvider.get();
  }
}

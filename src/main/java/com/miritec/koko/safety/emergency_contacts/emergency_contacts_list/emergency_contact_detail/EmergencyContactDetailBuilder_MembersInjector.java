/*
 * Fills the package-private router, presenter and interactor fields of an
 * EmergencyContactDetailBuilder from three providers, as Dagger's MembersInjector contract
 * requires. create and the constructor only store the providers; each provider is called once per
 * field each time injectMembers runs.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list.emergency_contact_detail;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyContactDetailBuilder_MembersInjector
    implements MembersInjector<EmergencyContactDetailBuilder> {
  private final Provider<EmergencyContactDetailRouter> routerProvider;

  private final Provider<EmergencyContactDetailPresenter> presenterProvider;

  private final Provider<EmergencyContactDetailInteractor> interactorProvider;

  public EmergencyContactDetailBuilder_MembersInjector(
      Provider<EmergencyContactDetailRouter> routerProvider,
      Provider<EmergencyContactDetailPresenter> presenterProvider,
      Provider<EmergencyContactDetailInteractor> interactorProvider) {
    // These asserted null checks only take effect when assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<EmergencyContactDetailBuilder> create(
      Provider<EmergencyContactDetailRouter> routerProvider,
      Provider<EmergencyContactDetailPresenter> presenterProvider,
      Provider<EmergencyContactDetailInteractor> interactorProvider) {
    return new EmergencyContactDetailBuilder_MembersInjector(
        routerProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(EmergencyContactDetailBuilder instance) {
    // Injecting into null fails fast with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are asked in this fixed order, router, then presenter, then interactor, and each
    // field takes whatever its provider returns.
    instance.router = routerProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}

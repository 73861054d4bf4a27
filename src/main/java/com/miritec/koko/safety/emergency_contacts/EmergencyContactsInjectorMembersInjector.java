/*
 * Fills an EmergencyContactsInjector's package-private router and interactor fields from two
 * providers. Each injectMembers call reads both providers afresh, the router first and then the
 * interactor. A null target is refused with a NullPointerException before any provider is touched.
 */
package com.miritec.koko.safety.emergency_contacts;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyContactsInjectorMembersInjector
    implements MembersInjector<EmergencyContactsInjector> {
  private final Provider<EmergencyContactsRouter> routerProvider;

  private final Provider<EmergencyContactsInteractor> interactorProvider;

  public EmergencyContactsInjectorMembersInjector(
      Provider<EmergencyContactsRouter> routerProvider,
      Provider<EmergencyContactsInteractor> interactorProvider) {
    // These null checks run only when assertions are enabled.
    assert routerProvider != null;
    this.routerProvider = routerProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  /**
   * Static shortcut that only forwards to the constructor.
   */
  public static MembersInjector<EmergencyContactsInjector> create(
      Provider<EmergencyContactsRouter> routerProvider,
      Provider<EmergencyContactsInteractor> interactorProvider) {
    return new EmergencyContactsInjectorMembersInjector(routerProvider, interactorProvider);
  }

  @Override
  public void injectMembers(EmergencyContactsInjector instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.router = routerProvider.get();
    instance.interactor = interactorProvider.get();
  }
}

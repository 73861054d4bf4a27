/*
 * Dagger members injector that fills the three fields of EmergencyContactsListComponent from
 * providers. When those providers come from the module's factories, the assignment order matters:
 * fueInteractor is fetched first, because producing it stores the interactor that
 * interactorProvider then reads from the module.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyContactsListMembersInjector implements MembersInjector<EmergencyContactsListComponent> {
  private final Provider<EmergencyContactsListPresenter2> fueInteractorProvider;

  private final Provider<EmergencyContactsListPresenter> presenterProvider;

  private final Provider<EmergencyContactsListInteractor> interactorProvider;

  public EmergencyContactsListMembersInjector(Provider<EmergencyContactsListPresenter2> fueInteractorProvider, Provider<EmergencyContactsListPresenter> presenterProvider, Provider<EmergencyContactsListInteractor> interactorProvider) {
    // These asserts are checked only when assertions are enabled.
    assert fueInteractorProvider != null;
    this.fueInteractorProvider = fueInteractorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<EmergencyContactsListComponent> create(Provider<EmergencyContactsListPresenter2> fueInteractorProvider, Provider<EmergencyContactsListPresenter> presenterProvider, Provider<EmergencyContactsListInteractor> interactorProvider) {
    return new EmergencyContactsListMembersInjector(fueInteractorProvider, presenterProvider, interactorProvider);
  }

  @Override
  public void injectMembers(EmergencyContactsListComponent instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider is called exactly once per injection, in the order shown.
    instance.fueInteractor = fueInteractorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.interactor = interactorProvider.get();
  }
}

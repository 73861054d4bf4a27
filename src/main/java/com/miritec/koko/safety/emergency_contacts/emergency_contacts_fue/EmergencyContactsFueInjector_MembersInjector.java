/*
 * Dagger members injector that fills an EmergencyContactsFueInjector's three fields from
 * providers, in the order workflow, interactor, presenter. If presenterProvider is backed by the
 * module's providePresenter, that order matters: the presenter only exists once provideWorkflow
 * has run through workflowProvider.
 */
package com.miritec.koko.safety.emergency_contacts.emergency_contacts_fue;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EmergencyContactsFueInjector_MembersInjector implements MembersInjector<EmergencyContactsFueInjector> {
  private final Provider<EmergencyContactsFueInteractor> workflowProvider;
  private final Provider<EmergencyContactsFuePresenter2> interactorProvider;
  private final Provider<EmergencyContactsFuePresenter> presenterProvider;

  public EmergencyContactsFueInjector_MembersInjector(
      Provider<EmergencyContactsFueInteractor> workflowProvider,
      Provider<EmergencyContactsFuePresenter2> interactorProvider,
      Provider<EmergencyContactsFuePresenter> presenterProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider goes
    // unnoticed until injectMembers calls it.
    assert workflowProvider != null;
    this.workflowProvider = workflowProvider;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EmergencyContactsFueInjector> create(
      Provider<EmergencyContactsFueInteractor> workflowProvider,
      Provider<EmergencyContactsFuePresenter2> interactorProvider,
      Provider<EmergencyContactsFuePresenter> presenterProvider) {
    return new EmergencyContactsFueInjector_MembersInjector(
        workflowProvider, interactorProvider, presenterProvider);
  }

  @Override
  public void injectMembers(EmergencyContactsFueInjector instance) {
    // A null instance is rejected before any provider is called, so no objects are created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.workflow = workflowProvider.get();
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
  }
}

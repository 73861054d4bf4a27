/*
 * Dagger members injector that fills the builder's interactor, presenter and router fields from
 * three providers. `create` builds it. `injectMembers` assigns the fields in the order interactor,
 * presenter, router, each from a fresh `get()` on its provider.
 */
package com.miritec.koko.safety.crime_offender_report;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CrimeOffenderReportBuilderMembersInjector
    implements MembersInjector<CrimeOffenderReportBuilder> {
  private final Provider<CrimeOffenderReportInteractor> interactorProvider;

  private final Provider<CrimeOffenderReportPresenter> presenterProvider;

  private final Provider<CrimeOffenderReportRouter> routerProvider;

  public CrimeOffenderReportBuilderMembersInjector(
      Provider<CrimeOffenderReportInteractor> interactorProvider,
      Provider<CrimeOffenderReportPresenter> presenterProvider,
      Provider<CrimeOffenderReportRouter> routerProvider) {
    // Java `assert` runs only with assertions enabled, so these checks may be skipped entirely.
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert routerProvider != null;
    this.routerProvider = routerProvider;
  }

  public static MembersInjector<CrimeOffenderReportBuilder> create(
      Provider<CrimeOffenderReportInteractor> interactorProvider,
      Provider<CrimeOffenderReportPresenter> presenterProvider,
      Provider<CrimeOffenderReportRouter> routerProvider) {
    return new CrimeOffenderReportBuilderMembersInjector(
        interactorProvider, presenterProvider, routerProvider);
  }

  @Override
  public void injectMembers(CrimeOffenderReportBuilder instance) {
    // Rejects a null target explicitly with a descriptive `NullPointerException` instead of
    // failing on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Whether each `get()` returns a shared or a new object depends on the provider's scope.
    instance.interactor = interactorProvider.get();
    instance.presenter = presenterProvider.get();
    instance.router = routerProvider.get();
  }
}

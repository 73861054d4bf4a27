/*
 * Fills the presenter and layer fields of a CrimeOffenderReportModule from two providers. The
 * module's constructor triggers this injection.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class CrimeOffenderReportModuleMembersInjector implements MembersInjector<CrimeOffenderReportModule> {
  private final Provider<CrimeOffenderPresenter> presenterProvider;

  private final Provider<CrimeOffenderMapLayer> layerProvider;

  public CrimeOffenderReportModuleMembersInjector(Provider<CrimeOffenderPresenter> presenterProvider, Provider<CrimeOffenderMapLayer> layerProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert layerProvider != null;
    this.layerProvider = layerProvider;
  }

  public static MembersInjector<CrimeOffenderReportModule> create(Provider<CrimeOffenderPresenter> presenterProvider, Provider<CrimeOffenderMapLayer> layerProvider) {  
      return new CrimeOffenderReportModuleMembersInjector(presenterProvider, layerProvider);
  }

  @Override
  public void injectMembers(CrimeOffenderReportModule instance) {  
    // A null target is rejected explicitly, before either provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private fields directly; this needs the injector to sit in the module's
    // own package.
    instance.presenter = presenterProvider.get();
    instance.layer = layerProvider.get();
  }
}

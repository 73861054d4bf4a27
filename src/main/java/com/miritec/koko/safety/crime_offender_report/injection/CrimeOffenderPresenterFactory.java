/*
 * Factory that builds a CrimeOffenderPresenter from three providers and a members injector. Each
 * get() call fetches the application, the map layer and the controller, constructs the presenter,
 * and then injects its members.
 */
package com.miritec.koko.safety.crime_offender_report.injection;

import android.app.Application;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class CrimeOffenderPresenterFactory implements Factory<CrimeOffenderPresenter> {
  private final MembersInjector<CrimeOffenderPresenter> membersInjector;

  private final Provider<Application> applicationProvider;

  private final Provider<CrimeOffenderMapLayer> layerProvider;

  private final Provider<CrimeOffenderMapController> controllerProvider;

  /**
   * As in the other factories, these null checks are only asserts and are skipped unless
   * assertions are enabled.
   */
  public CrimeOffenderPresenterFactory(MembersInjector<CrimeOffenderPresenter> membersInjector, Provider<Application> applicationProvider, Provider<CrimeOffenderMapLayer> layerProvider, Provider<CrimeOffenderMapController> controllerProvider) {  
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
    assert layerProvider != null;
    this.layerProvider = layerProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public CrimeOffenderPresenter get() {  
    // The layer and the controller come from separate providers. The controller's own factory also
    // asks for a layer, so they get the same instance only if that provider returns one.
    return MembersInjectors.injectMembers(membersInjector, new CrimeOffenderPresenter(applicationProvider.get(), layerProvider.get(), controllerProvider.get()));
  }

  public static Factory<CrimeOffenderPresenter> create(MembersInjector<CrimeOffenderPresenter> membersInjector, Provider<Application> applicationProvider, Provider<CrimeOffenderMapLayer> layerProvider, Provider<CrimeOffenderMapController> controllerProvider) {  
      return new CrimeOffenderPresenterFactory(membersInjector, applicationProvider, layerProvider, controllerProvider);
  }
}

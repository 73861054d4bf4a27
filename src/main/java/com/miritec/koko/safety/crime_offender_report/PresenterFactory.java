/*
 * Stateless factory for the report presenter. create always returns the one shared factory, yet
 * each get calls providePresenter and so yields a new presenter.
 */
package com.miritec.koko.safety.crime_offender_report;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PresenterFactory implements Factory<CrimeOffenderReportPresenter> {

  private static final PresenterFactory instance = new PresenterFactory();

  @Override
  public CrimeOffenderReportPresenter get() {
    return Preconditions.checkNotNull(CrimeOffenderReportModule.providePresenter(),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CrimeOffenderReportPresenter> create() {
    return instance;
  }

}

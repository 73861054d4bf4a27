/*
 * Dagger factory for the injection package's view module. Each get passes the provided Application
 * to CrimeOffenderReportModule.provideViewComponent.
 */
package com.miritec.koko.safety.crime_offender_report;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ViewComponentFactory
        implements Factory<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> {
    private final Provider<Application> application;

    public ViewComponentFactory(Provider<Application> application) {
        assert application != null;
        this.application = application;
    }

    @Override
    public com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule get() {
        // The Application must implement AppComponent, because provideViewComponent casts it. A
        // null result becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(CrimeOffenderReportModule.provideViewComponent(application.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<com.miritec.koko.safety.crime_offender_report.injection.CrimeOffenderReportModule> create(Provider<Application> application) {
        return new ViewComponentFactory(application);
    }
}

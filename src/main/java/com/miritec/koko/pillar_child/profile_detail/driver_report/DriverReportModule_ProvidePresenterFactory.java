package com.miritec.koko.pillar_child.profile_detail.driver_report;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that returns the DriverReportPresenter which DriverReportModule stored during
 * buildInteractor, without creating anything itself. If get is called before buildInteractor has
 * run, the stored field is still null and Preconditions.checkNotNull throws.
 */
public final class DriverReportModule_ProvidePresenterFactory implements Factory {
    private final DriverReportModule module;

    @Override
    public Object get() {
        return providePresenter();
    }

    public DriverReportModule_ProvidePresenterFactory(DriverReportModule module) {
        assert module != null;
        this.module = module;
    }

    public DriverReportPresenter providePresenter() {
        return Preconditions.checkNotNull(this.module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriverReportPresenter> create(DriverReportModule module) {
        return new DriverReportModule_ProvidePresenterFactory(module);
    }
}

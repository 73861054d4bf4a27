/*
 * Returns the local DriveReportStore created by the module's provideDriveReportLocalStore, using
 * no providers. The result is null-checked, and each get() calls the module again.
 * DriverReportStoreFactory takes a provider of this same type as its local half.
 */
package com.miritec.koko.logged_in;

import com.miritec.model_store.driver_report_store.DriveReportStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DriverReportLocalStoreFactory implements Factory<DriveReportStore> {
    private final LoggedInModule module;

    public DriverReportLocalStoreFactory(LoggedInModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public DriveReportStore get() {
        return provideDriverReportLocalStore();
    }

    public DriveReportStore provideDriverReportLocalStore() {
        return Preconditions.checkNotNull(module.provideDriveReportLocalStore(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<DriveReportStore> create(LoggedInModule module) {
        return new DriverReportLocalStoreFactory(module);
    }
}

/*
 * Fills the package-private dataSource and router fields of a DriveEventDetailScreen from two
 * providers. injectMembers rejects a null screen with NullPointerException and otherwise assigns
 * whatever each provider returns at that moment. create is a static shorthand for the constructor.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.drive_event_detail;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DriveEventDetailScreen_MembersInjector
        implements MembersInjector<DriveEventDetailScreen> {
    private final Provider<DriveEventDetailPresenter2> dataSourceProvider;
    private final Provider<DriveEventDetailInteractor2> routerProvider;

    public DriveEventDetailScreen_MembersInjector(
            Provider<DriveEventDetailPresenter2> dataSourceProvider,
            Provider<DriveEventDetailInteractor2> routerProvider) {
        assert dataSourceProvider != null;
        this.dataSourceProvider = dataSourceProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    @Override
    public void injectMembers(DriveEventDetailScreen instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // dataSource is set before router. Both values are read from their providers on every
        // call, so injecting again can replace the instances already held.
        instance.dataSource = dataSourceProvider.get();
        instance.router = routerProvider.get();
    }

    public static MembersInjector<DriveEventDetailScreen> create(
            Provider<DriveEventDetailPresenter2> dataSourceProvider,
            Provider<DriveEventDetailInteractor2> routerProvider) {
        return new DriveEventDetailScreen_MembersInjector(dataSourceProvider, routerProvider);
    }
}

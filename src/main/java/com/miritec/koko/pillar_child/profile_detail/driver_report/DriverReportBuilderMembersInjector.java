/*
 * Fills a DriverReportBuilder's three package-private fields from three providers, queried in the
 * order interactor, presenter, router. The static create method is a shortcut for the constructor.
 * The constructor's null checks are Java assert statements, so they only run when assertions are
 * enabled.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DriverReportBuilderMembersInjector implements MembersInjector<DriverReportBuilder>
{
    private final Provider<DriverReportListPresenter> interactorProvider;
    private final Provider<DriverReportPresenter2> presenterProvider;
    private final Provider<DriverReportPresenter> routerProvider;

    public DriverReportBuilderMembersInjector(Provider<DriverReportListPresenter> interactorProvider, Provider<DriverReportPresenter2> presenterProvider, Provider<DriverReportPresenter> routerProvider)
    {
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert routerProvider != null;
        this.routerProvider = routerProvider;
    }

    @Override
    public void injectMembers(DriverReportBuilder instance)
    {
        // A null target fails with NullPointerException before any provider is queried, so no
        // provider work is wasted.
        if (instance == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider is asked once per injection, and each result is written straight into the
        // builder's field of the matching type.
        instance.interactor = interactorProvider.get();
        instance.presenter = presenterProvider.get();
        instance.router = routerProvider.get();
    }

    public static MembersInjector<DriverReportBuilder> create(Provider<DriverReportListPresenter> interactorProvider, Provider<DriverReportPresenter2> presenterProvider, Provider<DriverReportPresenter> routerProvider)
    {
        return new DriverReportBuilderMembersInjector(interactorProvider, presenterProvider, routerProvider);
    }
}

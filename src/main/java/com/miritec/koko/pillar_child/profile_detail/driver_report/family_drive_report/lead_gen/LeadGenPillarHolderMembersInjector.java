/*
 * Fills a LeadGenPillarHolder's four package-private fields from providers it keeps from
 * construction. The asserts only run when assertions are enabled, so with them off a null provider
 * shows up later as a NullPointerException inside injectMembers.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import com.miritec.kokocore.utils.AnalyticsTracker;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LeadGenPillarHolderMembersInjector implements MembersInjector<LeadGenPillarHolder> {
    private final Provider<LeadGenRouter> routerProvider;

    private final Provider<LeadGenViewPresenter> viewPresenterProvider;

    private final Provider<LeadGenPresenter> interactorProvider;

    private final Provider<AnalyticsTracker> trackerProvider;

    public LeadGenPillarHolderMembersInjector(
            Provider<LeadGenRouter> routerProvider,
            Provider<LeadGenViewPresenter> viewPresenterProvider,
            Provider<LeadGenPresenter> interactorProvider,
            Provider<AnalyticsTracker> trackerProvider) {
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert viewPresenterProvider != null;
        this.viewPresenterProvider = viewPresenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Static entry point equivalent to the constructor.
     */
    public static MembersInjector<LeadGenPillarHolder> create(
            Provider<LeadGenRouter> routerProvider,
            Provider<LeadGenViewPresenter> viewPresenterProvider,
            Provider<LeadGenPresenter> interactorProvider,
            Provider<AnalyticsTracker> trackerProvider) {
        return new LeadGenPillarHolderMembersInjector(
                routerProvider, viewPresenterProvider, interactorProvider, trackerProvider);
    }

    @Override
    public void injectMembers(LeadGenPillarHolder instance) {
        // A null holder fails fast with a message instead of failing on the first field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The router is fetched before the interactor. When these providers are the factories in
        // this package, the presenter only exists once createRouter has run, so fetching the
        // interactor first would fail its not-null check.
        instance.router = routerProvider.get();
        instance.viewPresenter = viewPresenterProvider.get();
        instance.interactor = interactorProvider.get();
        instance.tracker = trackerProvider.get();
    }
}

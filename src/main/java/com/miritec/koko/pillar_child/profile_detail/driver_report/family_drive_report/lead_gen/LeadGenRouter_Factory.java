/*
 * Builds the router by calling the module's createRouter with a fresh value from each provider. As
 * a side effect, that call creates and stores the presenter that LeadGenPresenter_Factory later
 * returns. Each get therefore makes a new router and a new presenter and replaces the module's
 * earlier presenter. The asserts only check providers when assertions are enabled.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.family_drive_report.lead_gen;

import android.app.Application;

import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.koko.utilities.AnswersAdRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class LeadGenRouter_Factory implements Factory<LeadGenRouter> {
    private final LeadGenModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Passed as the subscribe scheduler, so the ad request runs on it.
     */
    private final Provider<Scheduler> ioSchedulerProvider;

    /**
     * Passed as the observe scheduler, so ad results are handled on it.
     */
    private final Provider<Scheduler> mainSchedulerProvider;

    private final Provider<LeadGenViewPresenter> viewPresenterProvider;

    /**
     * Supplies the AnswersAdRepository that the presenter fetches ads from.
     */
    private final Provider<AnswersAdRepository> utilitiesProvider;

    /**
     * The presenter reads only the first member from this stream, to get the location for the ad
     * request.
     */
    private final Provider<Flowable<MemberEntity>> memberObservableProvider;

    private final Provider<AnalyticsTracker> trackerProvider;

    /**
     * Each call builds a new router; nothing is cached here.
     */
    @Override
    public LeadGenRouter get() {
        return createRouter();
    }

    public LeadGenRouter_Factory(
            LeadGenModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<LeadGenViewPresenter> viewPresenterProvider,
            Provider<AnswersAdRepository> utilitiesProvider,
            Provider<Flowable<MemberEntity>> memberObservableProvider,
            Provider<AnalyticsTracker> trackerProvider) {
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert viewPresenterProvider != null;
        this.viewPresenterProvider = viewPresenterProvider;
        assert utilitiesProvider != null;
        this.utilitiesProvider = utilitiesProvider;
        assert memberObservableProvider != null;
        this.memberObservableProvider = memberObservableProvider;
        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;
    }

    /**
     * Argument order must match createRouter's parameters: the io scheduler fills
     * subscribeScheduler and the main scheduler fills observeScheduler. Swapping them would fetch
     * on the main scheduler and bind the ad on io.
     */
    public LeadGenRouter createRouter() {
        return Preconditions.checkNotNull(
                module.createRouter(
                        applicationProvider.get(),
                        ioSchedulerProvider.get(),
                        mainSchedulerProvider.get(),
                        viewPresenterProvider.get(),
                        utilitiesProvider.get(),
                        memberObservableProvider.get(),
                        trackerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point equivalent to the constructor, taking the providers in the same order.
     */
    public static Factory<LeadGenRouter> create(
            LeadGenModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> ioSchedulerProvider,
            Provider<Scheduler> mainSchedulerProvider,
            Provider<LeadGenViewPresenter> viewPresenterProvider,
            Provider<AnswersAdRepository> utilitiesProvider,
            Provider<Flowable<MemberEntity>> memberObservableProvider,
            Provider<AnalyticsTracker> trackerProvider) {
        return new LeadGenRouter_Factory(
                module,
                applicationProvider,
                ioSchedulerProvider,
                mainSchedulerProvider,
                viewPresenterProvider,
                utilitiesProvider,
                memberObservableProvider,
                trackerProvider);
    }
}

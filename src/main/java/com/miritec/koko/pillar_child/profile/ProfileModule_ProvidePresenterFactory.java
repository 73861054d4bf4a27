/*
 * Builds ProfilePresenter instances for Dagger by calling ProfileModule.providePresenter with one
 * value from each of ten providers. The constructor and create only store the module and the
 * providers. Nothing is resolved until get(), so every get() pulls fresh values from all ten
 * providers and calls the module again. Arguments are matched by position, in the order get()
 * lists them.
 */
package com.miritec.koko.pillar_child.profile;

import androidx.recyclerview.widget.RecyclerView;

import com.miritec.android.core.network.KokoV4NetworkApi;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.android.history.IntHolder;
import com.miritec.android.map.profile_v2.ProfileRecord;
import com.miritec.koko.premium.PremiumCheckout;
import com.miritec.kokocore.profile_cell.PlaceViewModel;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.ReverseGeocodeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Provider;

/**
 * Each get() asks the module for a new presenter.
 */
public final class ProfileModule_ProvidePresenterFactory implements Factory<ProfilePresenter> {
    /**
     * The module whose providePresenter builds the result; the same module object serves every
     * get().
     */
    private final ProfileModule module;
    /**
     * One provider per providePresenter argument, kept in the order get() passes them. The ten
     * types differ, so a provider cannot be swapped with another one without a compile error.
     */
    private final Provider<Subject<RecyclerView>> recyclerViewSubjectProvider;
    private final Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider;
    private final Provider<PublishSubject<ProfileRecord>> profileRecordSubjectProvider;
    private final Provider<PublishSubject<PlaceViewModel>> profileCellSubjectProvider;
    private final Provider<PublishSubject<IntHolder>> historySubjectProvider;
    private final Provider<String> profileIdProvider;
    private final Provider<KokoV4NetworkApi> networkApiProvider;
    private final Provider<AnalyticsTracker> analyticsProvider;
    private final Provider<ReverseGeocodeRepository> geocodeRepositoryProvider;
    private final Provider<EventBus> eventBusProvider;

    /**
     * The assert runs only when assertions are enabled. Otherwise a null module is stored and
     * fails with NullPointerException at the first get(). The providers are not checked at all.
     */
    public ProfileModule_ProvidePresenterFactory(ProfileModule module, Provider<Subject<RecyclerView>> recyclerViewSubjectProvider, Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider, Provider<PublishSubject<ProfileRecord>> profileRecordSubjectProvider, Provider<PublishSubject<PlaceViewModel>> profileCellSubjectProvider, Provider<PublishSubject<IntHolder>> historySubjectProvider, Provider<String> profileIdProvider, Provider<KokoV4NetworkApi> networkApiProvider, Provider<AnalyticsTracker> analyticsProvider, Provider<ReverseGeocodeRepository> geocodeRepositoryProvider, Provider<EventBus> eventBusProvider) {
        assert module != null;
        this.module = module;
        this.recyclerViewSubjectProvider = recyclerViewSubjectProvider;
        this.premiumSubjectProvider = premiumSubjectProvider;
        this.profileRecordSubjectProvider = profileRecordSubjectProvider;
        this.profileCellSubjectProvider = profileCellSubjectProvider;
        this.historySubjectProvider = historySubjectProvider;
        this.profileIdProvider = profileIdProvider;
        this.networkApiProvider = networkApiProvider;
        this.analyticsProvider = analyticsProvider;
        this.geocodeRepositoryProvider = geocodeRepositoryProvider;
        this.eventBusProvider = eventBusProvider;
    }

    @Override
    public ProfilePresenter get() {
        // Java evaluates the ten provider calls left to right before providePresenter runs, so a
        // provider that throws stops the build early. A null result makes checkNotNull throw
        // NullPointerException with the message below, rather than letting the null reach the
        // caller.
        return Preconditions.checkNotNull(module.providePresenter(recyclerViewSubjectProvider.get(), premiumSubjectProvider.get(), profileRecordSubjectProvider.get(), profileCellSubjectProvider.get(), historySubjectProvider.get(), profileIdProvider.get(), networkApiProvider.get(), analyticsProvider.get(), geocodeRepositoryProvider.get(), eventBusProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Equivalent to the constructor; each call returns a new factory and resolves nothing yet.
     */
    public static Factory<ProfilePresenter> create(ProfileModule module, Provider<Subject<RecyclerView>> recyclerViewSubjectProvider, Provider<PublishSubject<PremiumCheckout>> premiumSubjectProvider, Provider<PublishSubject<ProfileRecord>> profileRecordSubjectProvider, Provider<PublishSubject<PlaceViewModel>> profileCellSubjectProvider, Provider<PublishSubject<IntHolder>> historySubjectProvider, Provider<String> profileIdProvider, Provider<KokoV4NetworkApi> networkApiProvider, Provider<AnalyticsTracker> analyticsProvider, Provider<ReverseGeocodeRepository> geocodeRepositoryProvider, Provider<EventBus> eventBusProvider) {
        return new ProfileModule_ProvidePresenterFactory(module, recyclerViewSubjectProvider, premiumSubjectProvider, profileRecordSubjectProvider, profileCellSubjectProvider, historySubjectProvider, profileIdProvider, networkApiProvider, analyticsProvider, geocodeRepositoryProvider, eventBusProvider);
    }
}

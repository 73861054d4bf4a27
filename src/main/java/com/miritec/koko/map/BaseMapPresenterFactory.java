/*
 * Builds a MapPresenter on each get() by taking one value from each of thirteen providers and
 * passing them, in order, to MapModule.provideBasePresenter. The providers are stored rather than
 * their values, so every get() asks for inputs again, and each provider decides whether it returns
 * a shared or a new object. create() and the constructor take the same arguments in the same
 * order.
 */
package com.miritec.koko.map;

import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.map.places.PlaceItemSource;
import com.miritec.koko.utilities.shake.ShakeFeedbackManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.kokocore.utils.AvatarBitmapBuilder;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.base.localstore.MemberEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;

import javax.inject.Provider;

public final class BaseMapPresenterFactory implements Factory<MapPresenter> {
    private final MapModule module;
    /**
     * Two Scheduler providers share one type and are told apart only by position. The io one goes
     * first, as subscribeScheduler, and the main one goes second, as observeScheduler.
     */
    private final Provider<Scheduler> ioSchedulerProvider;
    private final Provider<Scheduler> mainSchedulerProvider;
    /**
     * MapPresenter is used as a BaseMapPresenter, whose only constructor calls setBasePresenter on
     * the surface presenter. So each get() points the surface presenter from this provider at the
     * newest MapPresenter.
     */
    private final Provider<MapPresenter2<MapView2>> mapPresenterProvider;
    private final Provider<Flowable<List<MemberEntity>>> membersObservableProvider;
    private final Provider<Observable<CircleEntity>> circleObservableProvider;
    private final Provider<EventBus> appCoreProvider;
    private final Provider<ShakeFeedbackManager> activityUtilsProvider;
    private final Provider<Context> contextProvider;
    /**
     * The circle id arrives as a bare String, so nothing in the types ties this provider to the
     * circleId parameter except its position.
     */
    private final Provider<String> circleIdProvider;
    /**
     * Passed as the locationUtils argument of provideBasePresenter, even though it supplies an
     * AnalyticsTracker.
     */
    private final Provider<AnalyticsTracker> locationUtilsProvider;
    private final Provider<PlaceRepository> storeProvider;
    private final Provider<PlaceItemSource> mapItemProvider;
    private final Provider<AvatarBitmapBuilder> avatarBuilderProvider;

    @Override
    public MapPresenter get() {
        // Arguments are evaluated left to right, so the providers are called in field order. If
        // one throws, the later ones are never called and no presenter is built. A null result
        // from the module throws NullPointerException.
        return Preconditions.checkNotNull(
                module.provideBasePresenter(ioSchedulerProvider.get(), mainSchedulerProvider.get(), mapPresenterProvider.get(), membersObservableProvider.get(), circleObservableProvider.get(), appCoreProvider.get(), activityUtilsProvider.get(), contextProvider.get(), circleIdProvider.get(), locationUtilsProvider.get(), storeProvider.get(), mapItemProvider.get(), avatarBuilderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Each argument is stored as given. The asserts check for null only when assertions are
     * enabled; otherwise a null provider fails at the first get().
     */
    public BaseMapPresenterFactory(MapModule module,
                                   Provider<Scheduler> ioSchedulerProvider,
                                   Provider<Scheduler> mainSchedulerProvider,
                                   Provider<MapPresenter2<MapView2>> mapPresenterProvider,
                                   Provider<Flowable<List<MemberEntity>>> membersObservableProvider,
                                   Provider<Observable<CircleEntity>> circleObservableProvider,
                                   Provider<EventBus> appCoreProvider,
                                   Provider<ShakeFeedbackManager> activityUtilsProvider,
                                   Provider<Context> contextProvider,
                                   Provider<String> circleIdProvider,
                                   Provider<AnalyticsTracker> locationUtilsProvider,
                                   Provider<PlaceRepository> storeProvider,
                                   Provider<PlaceItemSource> mapItemProvider,
                                   Provider<AvatarBitmapBuilder> avatarBuilderProvider) {
        assert module != null;
        this.module = module;
        assert ioSchedulerProvider != null;
        this.ioSchedulerProvider = ioSchedulerProvider;
        assert mainSchedulerProvider != null;
        this.mainSchedulerProvider = mainSchedulerProvider;
        assert mapPresenterProvider != null;
        this.mapPresenterProvider = mapPresenterProvider;
        assert membersObservableProvider != null;
        this.membersObservableProvider = membersObservableProvider;
        assert circleObservableProvider != null;
        this.circleObservableProvider = circleObservableProvider;
        assert appCoreProvider != null;
        this.appCoreProvider = appCoreProvider;
        assert activityUtilsProvider != null;
        this.activityUtilsProvider = activityUtilsProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert circleIdProvider != null;
        this.circleIdProvider = circleIdProvider;
        assert locationUtilsProvider != null;
        this.locationUtilsProvider = locationUtilsProvider;
        assert storeProvider != null;
        this.storeProvider = storeProvider;
        assert mapItemProvider != null;
        this.mapItemProvider = mapItemProvider;
        assert avatarBuilderProvider != null;
        this.avatarBuilderProvider = avatarBuilderProvider;
    }

    /**
     * Static entry that does the same as the constructor but returns the Factory interface type.
     */
    public static Factory<MapPresenter> create(MapModule module,
                                               Provider<Scheduler> ioSchedulerProvider,
                                               Provider<Scheduler> mainSchedulerProvider,
                                               Provider<MapPresenter2<MapView2>> mapPresenterProvider,
                                               Provider<Flowable<List<MemberEntity>>> membersObservableProvider,
                                               Provider<Observable<CircleEntity>> circleObservableProvider,
                                               Provider<EventBus> appCoreProvider,
                                               Provider<ShakeFeedbackManager> activityUtilsProvider,
                                               Provider<Context> contextProvider,
                                               Provider<String> circleIdProvider,
                                               Provider<AnalyticsTracker> locationUtilsProvider,
                                               Provider<PlaceRepository> storeProvider,
                                               Provider<PlaceItemSource> mapItemProvider,
                                               Provider<AvatarBitmapBuilder> avatarBuilderProvider) {
        // The argument order must match the constructor exactly. The two Scheduler providers have
        // the same type, so swapping them still compiles but swaps the subscribe and observe
        // schedulers.
        return new BaseMapPresenterFactory(module, ioSchedulerProvider, mainSchedulerProvider, mapPresenterProvider, membersObservableProvider, circleObservableProvider, appCoreProvider, activityUtilsProvider, contextProvider, circleIdProvider, locationUtilsProvider, storeProvider, mapItemProvider, avatarBuilderProvider);
    }
}

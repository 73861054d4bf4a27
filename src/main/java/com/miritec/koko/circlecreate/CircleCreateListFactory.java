/*
 * Builds a CircleCreateListModel by taking one value from each of nine providers and passing them,
 * with the module, to module.provideView. The module and providers are fixed at construction.
 * Every get() call asks each provider again, so this factory keeps no instance of its own. A null
 * result from provideView becomes a NullPointerException through Dagger's
 * Preconditions.checkNotNull. The static create method builds the same factory as the constructor.
 */
package com.miritec.koko.circlecreate;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.circle.CircleStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import io.reactivex.Flowable;

import java.util.List;

import javax.inject.Provider;

public final class CircleCreateListFactory implements Factory<CircleCreateListModel> {
    private final CircleCreateModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Both scheduler providers have the same type, so only their position keeps them apart;
     * swapping them in the constructor or in provideView's argument list would not fail to
     * compile.
     */
    private final Provider<Scheduler> subscribeSchedulerProvider;

    private final Provider<Scheduler> observeSchedulerProvider;

    private final Provider<CircleCreatePresenter> presenterProvider;

    private final Provider<CircleStore> repositoryProvider;

    private final Provider<ModelStoreManager> helperProvider;

    /**
     * Holds an EventBus provider, whatever its name suggests; its value is the seventh argument to
     * provideView.
     */
    private final Provider<EventBus> analyticsProvider;

    /**
     * Supplies the stream of circle entity lists, passed as the eighth argument to provideView.
     */
    private final Provider<Flowable<List<CircleEntity>>> circleEntitiesProvider;

    /**
     * Supplies the AnalyticsTracker, passed as the ninth and last argument.
     */
    private final Provider<AnalyticsTracker> utilsProvider;

    public CircleCreateListFactory(CircleCreateModule module,
                                          Provider<Application> applicationProvider,
                                          Provider<Scheduler> subscribeSchedulerProvider,
                                          Provider<Scheduler> observeSchedulerProvider,
                                          Provider<CircleCreatePresenter> presenterProvider,
                                          Provider<CircleStore> repositoryProvider,
                                          Provider<ModelStoreManager> helperProvider,
                                          Provider<EventBus> analyticsProvider,
                                          Provider<Flowable<List<CircleEntity>>> circleEntitiesProvider,
                                          Provider<AnalyticsTracker> utilsProvider) {
        // These asserts only run when the runtime has assertions enabled; otherwise a null
        // provider is stored and only fails with a NullPointerException once get() calls it.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert subscribeSchedulerProvider != null;
        this.subscribeSchedulerProvider = subscribeSchedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
        assert helperProvider != null;
        this.helperProvider = helperProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
        assert circleEntitiesProvider != null;
        this.circleEntitiesProvider = circleEntitiesProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public CircleCreateListModel get() {
        // Delegates so the same construction path serves both the Factory interface and direct
        // callers.
        return createListModel();
    }

    public CircleCreateListModel createListModel() {
        // Argument order must match provideView's parameter order. The message below is the text
        // of the NullPointerException thrown when the module returns null.
        return Preconditions.checkNotNull(
                module.provideView(applicationProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(),
                        presenterProvider.get(), repositoryProvider.get(), helperProvider.get(), analyticsProvider.get(),
                        circleEntitiesProvider.get(), utilsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Returns the factory typed as Factory, so callers depend only on get().
     */
    public static Factory<CircleCreateListModel> create(CircleCreateModule module,
                                                        Provider<Application> applicationProvider,
                                                        Provider<Scheduler> subscribeSchedulerProvider,
                                                        Provider<Scheduler> observeSchedulerProvider,
                                                        Provider<CircleCreatePresenter> presenterProvider,
                                                        Provider<CircleStore> repositoryProvider,
                                                        Provider<ModelStoreManager> helperProvider,
                                                        Provider<EventBus> analyticsProvider,
                                                        Provider<Flowable<List<CircleEntity>>> circleEntitiesProvider,
                                                        Provider<AnalyticsTracker> utilsProvider) {
        return new CircleCreateListFactory(module, applicationProvider, subscribeSchedulerProvider,
                observeSchedulerProvider, presenterProvider, repositoryProvider, helperProvider,
                analyticsProvider, circleEntitiesProvider, utilsProvider);
    }
}

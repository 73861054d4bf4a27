/*
 * Dagger factory for CircleModifierRouter. It holds one provider for each argument of
 * CircleModifierModule.provideRouter and passes them in that method's order. Each get pulls a
 * fresh value from every provider and calls the module. That builds a new router with a new
 * interactor and replaces the module's interactor field. Some provider names do not match their
 * types, so wiring must follow the types and positions.
 */
package com.miritec.koko.settings.circle_modifier;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.CircleRepository;
import com.miritec.model_store.repository.MemberRepository;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public final class CircleModifierRouterFactory implements Factory<CircleModifierRouter> {
    private final CircleModifierModule module;
    private final Provider<Application> applicationProvider;
    /**
     * Two Scheduler providers share one type, so only their position separates them. This one
     * fills the subscribe scheduler and the next fills the observe scheduler.
     */
    private final Provider<Scheduler> schedulerProvider;
    private final Provider<Scheduler> observeSchedulerProvider;
    private final Provider<CircleModifierPresenter> presenterProvider;
    private final Provider<io.reactivex.subjects.Subject<String>> subjectProvider;
    /**
     * Provides the MemberRepository that the interactor uses for the leave request, despite its
     * name.
     */
    private final Provider<MemberRepository> circleStoreProvider;
    /**
     * Provides the CircleRepository used to load circles, despite its name.
     */
    private final Provider<CircleRepository> memberStoreProvider;
    /**
     * Its String fills provideRouter's memberId parameter, which becomes the member id in the
     * leave request.
     */
    private final Provider<String> circleIdProvider;
    private final Provider<EventBus> core360Provider;
    private final Provider<ModelStoreManager> navigatorProvider;
    private final Provider<AnalyticsTracker> utilsProvider;
    private final Provider<PlaceRepository> dataStoreProvider;

    public CircleModifierRouterFactory(
            CircleModifierModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> schedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<CircleModifierPresenter> presenterProvider,
            Provider<io.reactivex.subjects.Subject<String>> subjectProvider,
            Provider<MemberRepository> circleStoreProvider,
            Provider<CircleRepository> memberStoreProvider,
            Provider<String> circleIdProvider,
            Provider<EventBus> core360Provider,
            Provider<ModelStoreManager> navigatorProvider,
            Provider<AnalyticsTracker> utilsProvider,
            Provider<PlaceRepository> dataStoreProvider) {
        // The asserts only run when Java assertions are enabled; otherwise null providers are kept
        // and fail later in get.
        assert module != null;
        this.module = module;
        assert applicationProvider != null;
        this.applicationProvider = applicationProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert subjectProvider != null;
        this.subjectProvider = subjectProvider;
        assert circleStoreProvider != null;
        this.circleStoreProvider = circleStoreProvider;
        assert memberStoreProvider != null;
        this.memberStoreProvider = memberStoreProvider;
        assert circleIdProvider != null;
        this.circleIdProvider = circleIdProvider;
        assert core360Provider != null;
        this.core360Provider = core360Provider;
        assert navigatorProvider != null;
        this.navigatorProvider = navigatorProvider;
        assert utilsProvider != null;
        this.utilsProvider = utilsProvider;
        assert dataStoreProvider != null;
        this.dataStoreProvider = dataStoreProvider;
    }

    @Override
    public CircleModifierRouter get() {
        // A new router is built on every call; this factory keeps no instance.
        return provideRouter();
    }

    public CircleModifierRouter provideRouter() {
        // The provider order must match provideRouter's parameters. Swapping the two Scheduler
        // providers still compiles but exchanges the subscribe and observe schedulers. A null
        // router throws NullPointerException with the given message.
        return Preconditions.checkNotNull(
                module.provideRouter(
                        applicationProvider.get(),
                        schedulerProvider.get(),
                        observeSchedulerProvider.get(),
                        presenterProvider.get(),
                        subjectProvider.get(),
                        circleStoreProvider.get(),
                        memberStoreProvider.get(),
                        circleIdProvider.get(),
                        core360Provider.get(),
                        navigatorProvider.get(),
                        utilsProvider.get(),
                        dataStoreProvider.get()
                ),
                "Cannot return null from a non-@Nullable @Provides method"
        );
    }

    /**
     * Static creator taking the same arguments, in the same order, as the constructor.
     */
    public static Factory<CircleModifierRouter> create(
            CircleModifierModule module,
            Provider<Application> applicationProvider,
            Provider<Scheduler> schedulerProvider,
            Provider<Scheduler> observeSchedulerProvider,
            Provider<CircleModifierPresenter> presenterProvider,
            Provider<io.reactivex.subjects.Subject<String>> subjectProvider,
            Provider<MemberRepository> circleStoreProvider,
            Provider<CircleRepository> memberStoreProvider,
            Provider<String> circleIdProvider,
            Provider<EventBus> core360Provider,
            Provider<ModelStoreManager> navigatorProvider,
            Provider<AnalyticsTracker> utilsProvider,
            Provider<PlaceRepository> dataStoreProvider
    ) {
        return new CircleModifierRouterFactory(
                module,
                applicationProvider,
                schedulerProvider,
                observeSchedulerProvider,
                presenterProvider,
                subjectProvider,
                circleStoreProvider,
                memberStoreProvider,
                circleIdProvider,
                core360Provider,
                navigatorProvider,
                utilsProvider,
                dataStoreProvider
        );
    }
}

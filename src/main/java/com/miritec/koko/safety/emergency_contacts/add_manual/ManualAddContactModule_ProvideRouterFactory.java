/*
 * Builds the screen's router by calling the module's provideRouter with one value from each of
 * eight providers. The values are passed in this order: subscribe scheduler, observe scheduler,
 * view presenter, menu items, circle stream, contact utility, context and circle id. Each get call
 * runs provideRouter again, creating a new router and a new interactor and overwriting the
 * interactor the module stores. The constructor and the static create method only record the
 * module and providers, and no provider is queried until get.
 */
package com.miritec.koko.safety.emergency_contacts.add_manual;

import android.content.Context;
import android.view.MenuItem;

import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.safety.model_store.util.EmergencyContactUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class ManualAddContactModule_ProvideRouterFactory implements Factory<ManualAddContactRouter> {
    private final Provider<Observable<CircleEntity>> circleEntityProvider;
    /**
     * The circle id reaches the interactor unchanged and is passed on every addEmergencyContact
     * call.
     */
    private final Provider<String> circleIdProvider;
    private final Provider<Context> contextProvider;
    private final Provider<EmergencyContactUtil> contactUtilProvider;
    /**
     * The module instance whose stored interactor field each get call overwrites.
     */
    private final ManualAddContactModule module;
    private final Provider<Observable<MenuItem>> menuItemObservableProvider;
    /**
     * The two Scheduler providers are told apart only by position. This one feeds the second
     * argument of provideRouter, which becomes the interactor's observe scheduler.
     */
    private final Provider<Scheduler> observeSchedulerProvider;
    /**
     * Feeds the first argument of provideRouter, which becomes the interactor's subscribe
     * scheduler. Swapping these two in create still compiles but switches the scheduler that each
     * role uses.
     */
    private final Provider<Scheduler> schedulerProvider;
    /**
     * The view presenter drawn here is the one that receives the new interactor through
     * setInteractor.
     */
    private final Provider<ManualAddContactViewPresenter> viewPresenterProvider;

    /**
     * Each assert is checked only with assertions enabled; otherwise a null provider surfaces as a
     * NullPointerException in get.
     */
    public ManualAddContactModule_ProvideRouterFactory(ManualAddContactModule module, Provider<Scheduler> schedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<ManualAddContactViewPresenter> viewPresenterProvider, Provider<Observable<MenuItem>> menuItemObservableProvider, Provider<Observable<CircleEntity>> circleEntityProvider, Provider<EmergencyContactUtil> contactUtilProvider, Provider<Context> contextProvider, Provider<String> circleIdProvider) {
        assert module != null;
        this.module = module;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert observeSchedulerProvider != null;
        this.observeSchedulerProvider = observeSchedulerProvider;
        assert viewPresenterProvider != null;
        this.viewPresenterProvider = viewPresenterProvider;
        assert menuItemObservableProvider != null;
        this.menuItemObservableProvider = menuItemObservableProvider;
        assert circleEntityProvider != null;
        this.circleEntityProvider = circleEntityProvider;
        assert contactUtilProvider != null;
        this.contactUtilProvider = contactUtilProvider;
        assert contextProvider != null;
        this.contextProvider = contextProvider;
        assert circleIdProvider != null;
        this.circleIdProvider = circleIdProvider;
    }

    @Override
    public ManualAddContactRouter get() {
        // checkNotNull cannot fail here, because provideRouter always returns the router it has
        // just constructed.
        return Preconditions.checkNotNull(this.module.provideRouter(this.schedulerProvider.get(), this.observeSchedulerProvider.get(), this.viewPresenterProvider.get(), this.menuItemObservableProvider.get(), this.circleEntityProvider.get(), this.contactUtilProvider.get(), this.contextProvider.get(), this.circleIdProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ManualAddContactRouter> create(ManualAddContactModule module, Provider<Scheduler> schedulerProvider, Provider<Scheduler> observeSchedulerProvider, Provider<ManualAddContactViewPresenter> viewPresenterProvider, Provider<Observable<MenuItem>> menuItemObservableProvider, Provider<Observable<CircleEntity>> circleEntityProvider, Provider<EmergencyContactUtil> contactUtilProvider, Provider<Context> contextProvider, Provider<String> circleIdProvider) {
        return new ManualAddContactModule_ProvideRouterFactory(module, schedulerProvider, observeSchedulerProvider, viewPresenterProvider, menuItemObservableProvider, circleEntityProvider, contactUtilProvider, contextProvider, circleIdProvider);
    }
}

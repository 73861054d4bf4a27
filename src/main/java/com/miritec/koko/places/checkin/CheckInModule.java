/*
 * Provides the check-in objects for the subcomponent. createInteractor is the hub. It builds the
 * interactor with the router, then builds the presenter with the interactor's section queue. It
 * links the presenter to both interactor and router, and keeps it in a field that getPresenter
 * returns later. createSuggestions builds a suggestion presenter and wraps it in a screen.
 */
package com.miritec.koko.places.checkin;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.api.KokoNetworkApi;
import com.miritec.koko.api.KokoPlatform;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionPresenter;
import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionScreen;
import com.miritec.koko.store.ModelStoreManager;
import com.miritec.model_store.base.localstore.CircleEntity;

import dagger.Module;
import dagger.Provides;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

@Module
public class CheckInModule {

    protected CheckInSuggestionPresenter suggestionsPresenter;
    protected CheckInPresenter presenter;
    protected CheckInRouter router;

    @Provides
    public CheckInPresenter getPresenter() {
        return presenter;
    }

    @Provides
    CheckInRouter createRouter() {
        // Each call builds a new router and overwrites the stored one.
        router = new CheckInRouter();
        return router;
    }

    @Provides
    public CheckInInteractor createInteractor(
            Application application,
            Scheduler x,
            Scheduler y,
            CheckInRouter router,
            KokoPlatform api,
            Context context,
            EventBus eventBus,
            ModelStoreManager checkInListener
    ) {
        CheckInInteractor interactor = new CheckInInteractor(
                (AppComponent) application, router);
        // The section queue comes from the interactor, whose suggestion item list is built on this
        // first call.
        this.presenter = new CheckInPresenter(x, y, interactor, router, interactor.createInteractorQueue(), api, context, eventBus, checkInListener);
        // The CheckInPresenter constructor already passes itself to addChild, so this stores the
        // same object a second time.
        interactor.addChild((com.miritec.kokocore.mvp.BaseInteractor) this.presenter);
        // Uses the presenter field set two lines above, so the router's listener is the presenter
        // just built.
        router.setListener(presenter);
        return interactor;
    }

    @Provides
    public CheckInSuggestionScreen createSuggestions(
            Application application,
            Scheduler x,
            Scheduler y,
            Observable<CircleEntity> c,
            Context context,
            KokoNetworkApi api) {

        // The suggestion presenter is stored in a field, but getPresenter does not return it.
        this.suggestionsPresenter = new CheckInSuggestionPresenter(x, y, c, context, api);

        return new CheckInSuggestionScreen(
                (AppComponent) application,
                suggestionsPresenter);
    }
}

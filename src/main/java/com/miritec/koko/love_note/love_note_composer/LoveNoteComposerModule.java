/*
 * Provides the composer's controller, presenter, place-selector listener and mediator.
 * provideController builds the controller and presenter around one mediator, adds the presenter as
 * the controller's child and as the mediator's listener, and keeps the presenter so
 * providePresenter and providePlaceSelectorListener can return it. Before provideController runs
 * both return null, and each later call replaces the kept presenter.
 */
package com.miritec.koko.love_note.love_note_composer;

import android.app.Application;

import com.miritec.koko.love_note.LoveNoteInteractor;
import com.miritec.koko.love_note.love_note_composer.place_selector.PlaceSelectorListener;
import com.miritec.koko.rx.ActivityEvent;
import com.miritec.model_store.base.localstore.CircleEntity;
import com.miritec.model_store.repository.PlaceRepository;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

@Module
public class LoveNoteComposerModule {
    private LoveNoteComposerPresenter presenter;

    @Provides
    LoveNoteComposerPresenter providePresenter() {
        return presenter;
    }

    @Provides
    PlaceSelectorListener providePlaceSelectorListener() {
        return presenter;
    }

    @Provides
    public ComposerScreenPresenter provideMediator(){
        // Each call returns a new mediator, so only the instance passed into provideController is
        // linked to the presenter.
        return new ComposerScreenPresenter<>();
    }

    @Provides
    ComposerController provideController(Application application, Scheduler subscribeScheduler,
                                                 Scheduler observeScheduler,
                                                 ComposerScreenPresenter mediator,
                                                 PublishSubject<ActivityEvent> activityEvents,
                                                 LoveNoteInteractor.ScreenHandler screenHandler,
                                                 PlaceRepository circleManager,
                                                 Observable<CircleEntity> circleEntities) {
        // The same mediator goes to both the controller and the presenter, which is how view
        // events reach the presenter.
        ComposerController controller = new ComposerController(application, mediator);
        presenter = new LoveNoteComposerPresenter(subscribeScheduler,
                observeScheduler, mediator, controller, activityEvents, screenHandler, circleManager, circleEntities);
        controller.addChild(presenter);
        mediator.setListener(presenter);
        return controller;
    }
}

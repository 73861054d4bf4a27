/*
 * Provides the love-note router, interactor and screen handler, wiring router and interactor to
 * each other. provideRouter creates both and keeps the interactor, so provideInteractor returns
 * null until provideRouter has run, and every later provideRouter call replaces the kept
 * interactor.
 */
package com.miritec.koko.love_note;

import android.app.Application;

import com.miritec.koko.rx.ActivityEvent;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Scheduler;
import io.reactivex.subjects.PublishSubject;

@Module
public class LoveNoteModule {
    private LoveNoteInteractor interactor;

    @Provides
    LoveNoteRouter provideRouter(Application application,
                                 Scheduler subscribeScheduler,
                                 Scheduler observeScheduler,
                                 PublishSubject<ActivityEvent> activityEvents
    ) {
        LoveNoteRouter router = new LoveNoteRouter(application);
        interactor = new LoveNoteInteractor(subscribeScheduler, observeScheduler, router, activityEvents);
        // The router needs this back reference to reach the interactor's navigator when it shows a
        // screen.
        router.setInteractor(interactor);
        return router;
    }

    @Provides
    LoveNoteInteractor provideInteractor() {
        return interactor;
    }

    @Provides
    LoveNoteInteractor.ScreenHandler createScreenHandler(LoveNoteInteractor interactor) {
        return interactor.new ScreenHandler();
    }
}

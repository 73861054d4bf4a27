/*
 * Coordinates the love-note flow: on start it asks its router to show the composer, on stop it
 * disposes its subscriptions, and its inner ScreenHandler turns a screen action into the next
 * screen. setNavigator has to be called before onStart, because the router reaches the navigator
 * through this object's field to attach each screen. The router is shared with ScreenHandler,
 * which reads it from the enclosing instance.
 */
package com.miritec.koko.love_note;

import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.koko.love_note.ui.ViewLoveNotesData;
import com.miritec.koko.presenter.ScreenPresenter;
import com.miritec.koko.rx.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

public class LoveNoteInteractor extends BaseInteractor {
    ScreenPresenter navigator;

    public void setNavigator(ScreenPresenter navigator) {
        this.navigator = navigator;
    }

    Observable<ActivityEvent> activityEvents;
    private LoveNoteRouter router;

    public LoveNoteInteractor(Scheduler subscribeScheduler,
                              Scheduler observeScheduler,
                              LoveNoteRouter router,
                              Observable<ActivityEvent> activityEvents) {
        super(subscribeScheduler, observeScheduler);
        this.router = router;
        this.activityEvents = activityEvents;
    }

    @Override
    public void onStart() {
        super.onStart();
        router.showComposer();
    }

    @Override
    public void onStop() {
        super.onStop();
        dispose();
    }

    public enum LoveNoteScreenType {
        COMPOSER, VIEWER
    }

    public enum LoveNoteActionType {
        PREVIEW, SEND, EDIT, RESPOND, CLOSE
    }

    public class ScreenHandler {
        /**
         * Only the screen type decides the outcome: a COMPOSER action of any type opens the viewer
         * with the given data, and a VIEWER action does nothing.
         */
        public void handleAction(LoveNoteScreenType screenType, LoveNoteActionType actionType, ViewLoveNotesData data) {
            switch (screenType) {
                case COMPOSER:
                    router.showViewer(data);
                    break;
            }
        }
    }
}

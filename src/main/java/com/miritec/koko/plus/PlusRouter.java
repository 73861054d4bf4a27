package com.miritec.koko.plus;

import android.app.Application;
import android.os.Bundle;

import com.miritec.koko.circlecode.circlecodeinvite.CircleCodeInviteBuilder;
import com.miritec.koko.circlecreate.CircleCreateInjector;
import com.miritec.koko.di.AppComponent;
import com.miritec.koko.love_note.LoveNoteHolder;
import com.miritec.koko.places.checkin.CheckInInjector;
import com.miritec.koko.safety.emergency_caller.EmergencyCallerModule;
import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.mvp.BaseInteractor;
import com.miritec.kokocore.mvp.BaseRouter;

import io.reactivex.subjects.PublishSubject;

/**
 * Opens the screens reachable from the plus menu.
 */
public class PlusRouter extends BaseRouter {

    /**
     * The Application must implement AppComponent, or this constructor throws ClassCastException.
     */
    private final AppComponent app;

    // Presenter that shows the screens opened from the menu
    private final PlusPresenter presenter;

    private EmergencyCallerModule emergencyCaller;

    private EventBus eventBus;

    private PlusInteractor interactor;

    public PlusRouter(Application application, PlusPresenter presenter, EventBus eventBus) {
        this.app = (AppComponent) application;
        this.presenter = presenter;
        this.eventBus = eventBus;
        // One emergency caller is built per router and reused for every help alert.
        this.emergencyCaller = new EmergencyCallerModule(this.app, "plus-button");
    }

    @Override
    public BaseInteractor getInteractor() {
        return getPlusInteractor();
    }

    public void sendPlusEvent() {
        this.eventBus.emit(24, Bundle.EMPTY);
    }

    public void setInteractor(PlusInteractor interactor) {
        this.interactor = interactor;
    }

    public void openCircleCodeInvite() {
        CircleCodeInviteBuilder builder = new CircleCodeInviteBuilder(app);
        presenter.attachScreen(builder.createController(false));
    }

    public void openCheckin() {
        CheckInInjector checkInInjector = new CheckInInjector(app);
        // The check-in screen's router is added as a child before its screen is shown, as the
        // tab bar does for its own check-in.
        addChild(checkInInjector.getInteractor());
        presenter.attachScreen(checkInInjector.createScreen());
    }

    public void openEmergencyCall() {
        presenter.attachScreen(this.emergencyCaller.createScreen(this.emergencyCaller));
    }

    public void openCircleCreate() {
        CircleCreateInjector injector = new CircleCreateInjector(this.app);
        PublishSubject<String> listener = PublishSubject.create();
        presenter.attachScreen(injector.buildScreen(listener));
    }

    public void openLoveNote() {
        LoveNoteHolder loveNoteHolder = new LoveNoteHolder(this.app);
        // The love note does not go through attachScreen. Its interactor gets this presenter as its
        // navigator and is started directly.
        loveNoteHolder.getInteractor().setNavigator(this.presenter);
        loveNoteHolder.getInteractor().onStart();
    }

    public EmergencyCallerModule getEmergencyCaller() {
        return this.emergencyCaller;
    }

    public PlusInteractor getPlusInteractor() {
        return interactor;
    }
}

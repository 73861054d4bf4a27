/*
 * Creates the settings tab controller and, in providePresenter, the presenter and interactor,
 * wiring the interactor into both the given controller and the presenter. Every interactor built
 * here shares one scroll subject.
 */
package com.miritec.koko.tab.settings;

import android.app.Application;

import com.miritec.android.core360.bus.EventBus;

import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;

public class SettingsTabModule {

    SettingsTabInteractor interactor;
    SettingsTabController controller;
    private BehaviorSubject<Boolean> scrollSubject = BehaviorSubject.create();

    public SettingsTabController provideController() {
        // The new controller is kept in the field; providePresenter wires the controller it is
        // passed, not this field.
        controller = new SettingsTabController();
        return controller;
    }

    public SettingsTabPresenter providePresenter(
            Application application,
            Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            SettingsTabController controller,
            EventBus eventBus) {
        SettingsTabPresenter presenter = new SettingsTabPresenter(application, controller);
        interactor = new SettingsTabInteractor(subscribeScheduler, observeScheduler, presenter, controller,
                eventBus, scrollSubject);
        controller.setInteractor(interactor);
        presenter.setInteractor(interactor);
        return presenter;
    }
}

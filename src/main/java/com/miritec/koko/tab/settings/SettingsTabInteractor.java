/*
 * Settings tab interactor whose only behaviour of its own is onCreate, which asks the presenter to
 * show the settings home screen. Scheduling, the tab controller, the event bus and scroll events
 * are handed to AbstractTabPresenter.
 */
package com.miritec.koko.tab.settings;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.koko.tab.AbstractTabPresenter;
import com.miritec.koko.tab.TabPresenter;
import com.miritec.koko.tab.settings.workflow.SettingsTabWorkflow;

import io.reactivex.Scheduler;
import io.reactivex.subjects.BehaviorSubject;

public class SettingsTabInteractor extends AbstractTabPresenter implements SettingsTabWorkflow {

    private final SettingsTabPresenter presenter;

    SettingsTabInteractor(Scheduler subscribeScheduler,
            Scheduler observeScheduler,
            SettingsTabPresenter presenter,
            TabPresenter tabController,
            EventBus eventBus,
            BehaviorSubject<Boolean> scrollEventsObservable) {
        super(subscribeScheduler, observeScheduler, tabController, eventBus, scrollEventsObservable);
        this.presenter = presenter;
    }

    @Override
    public void onCreate() {
        // Called by SettingsTabController when its view attaches, so showSettings can read that
        // view's context.
        presenter.showSettings();
    }
}

/*
 * Builds the account settings objects. provideViewModel creates the view model. providePresenter
 * creates the settings presenter and an AccountListPresenter whose sections come from the settings
 * presenter's interactor queue. It then makes the list presenter a child of the settings presenter
 * and the listener of the view model. listPresenter holds the list presenter from the latest call,
 * and each call replaces it.
 */
package com.miritec.koko.settings.account;

import android.app.Application;
import android.content.Context;

import com.miritec.android.core360.bus.EventBus;
import com.miritec.kokocore.utils.AnalyticsTracker;
import com.miritec.model_store.repository.MemberRepository;

import io.reactivex.Scheduler;

public class AccountModule {
    protected AccountListPresenter listPresenter;

    public AccountViewModel provideViewModel() {
        return new AccountViewModel();
    }

    public AccountSettingsPresenter providePresenter(Application app,
                                                     Scheduler subscribeScheduler,
                                                     Scheduler observeScheduler,
                                                     AccountViewModel accountSettingsViewModel,
                                                     EventBus tracker,
                                                     Context context,
                                                     MemberRepository memberStore,
                                                     AnalyticsTracker analytics) {

        // The settings presenter has to exist first, because the list presenter takes it as its
        // router and takes its sections from it.
        AccountSettingsPresenter presenter = new AccountSettingsPresenter(app, accountSettingsViewModel, tracker, analytics);
        listPresenter = new AccountListPresenter(subscribeScheduler,
                observeScheduler,
                presenter,
                accountSettingsViewModel,
                presenter.createInteractorQueue(),
                tracker,
                context,
                memberStore);

        // Registered both as the presenter's child and as the view model's listener, so the view
        // model and the settings presenter reach the same list presenter.
        presenter.addChild(listPresenter);
        accountSettingsViewModel.setListener(listPresenter);

        return presenter;
    }
}

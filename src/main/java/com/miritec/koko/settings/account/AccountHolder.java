/*
 * Builds a fresh account component from the app's root subcomponent and injects the presenter and
 * view model into this holder. It also creates the controller screen for the account list.
 */
package com.miritec.koko.settings.account;

import com.miritec.koko.di.AppComponent;
import com.miritec.kokocore.conductor.ControllerScreen;
import com.miritec.kokocore.mvp.ViewState;

public class AccountHolder {

    AccountSettingsPresenter presenter;

    AccountViewModel viewModel;

    public AccountHolder(AppComponent appComponent) {
        AccountComponent accountComponent = appComponent.getRootSubcomponent().createAccountComponent();
        accountComponent.injectMembers(this);
    }

    public AccountViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Each call wraps a new AccountView. That view builds its own AccountHolder when initialised.
     */
    public ViewState createListAdapter() {
        return new ControllerScreen(new AccountView());
    }
}

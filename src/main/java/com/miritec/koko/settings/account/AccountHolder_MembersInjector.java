/*
 * Dagger injector that fills AccountHolder's presenter and viewModel fields from two providers.
 * The null checks on the providers are asserts, so they only run when assertions are enabled.
 */
package com.miritec.koko.settings.account;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountHolder_MembersInjector implements MembersInjector<AccountHolder> {
    private final Provider<AccountSettingsPresenter> presenterProvider;
    private final Provider<AccountViewModel> $$KokoAccountModule_ViewModelProvider;

    public AccountHolder_MembersInjector(Provider<AccountSettingsPresenter> presenterProvider,
                                         Provider<AccountViewModel> $$KokoAccountModule_ViewModelProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert $$KokoAccountModule_ViewModelProvider != null;
        this.$$KokoAccountModule_ViewModelProvider = $$KokoAccountModule_ViewModelProvider;
    }

    public static MembersInjector<AccountHolder> create(Provider<AccountSettingsPresenter> presenterProvider,
                                                        Provider<AccountViewModel> $$KokoAccountModule_ViewModelProvider) {
        return new AccountHolder_MembersInjector(presenterProvider, $$KokoAccountModule_ViewModelProvider);
    }


    @Override
    public void injectMembers(AccountHolder instance) {
        // A null holder fails here with a clear message instead of a bare NullPointerException on
        // the first assignment.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The two providers are asked separately. The presenter factory also asks the view model
        // provider, so the holder's view model is the one wired to the presenter only if that
        // provider returns a shared instance.
        instance.presenter = presenterProvider.get();
        instance.viewModel = $$KokoAccountModule_ViewModelProvider.get();
    }
}

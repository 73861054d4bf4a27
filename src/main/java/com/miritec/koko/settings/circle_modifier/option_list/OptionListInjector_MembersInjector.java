/*
 * Dagger members injector that fills OptionListInjector.viewModel from a provider of
 * OptionListInteractor; it is built through create and run through injectMembers.
 */
package com.miritec.koko.settings.circle_modifier.option_list;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OptionListInjector_MembersInjector implements MembersInjector<OptionListInjector> {
    private final Provider<OptionListInteractor> provider;

    public OptionListInjector_MembersInjector(Provider<OptionListInteractor> viewModel) {
        // The assert runs only when Java assertions are enabled, so with them off a null provider
        // first fails at injection.
        assert viewModel != null;
        this.provider = viewModel;
    }

    public static MembersInjector<OptionListInjector> create(Provider<OptionListInteractor> viewModel) {
        return new OptionListInjector_MembersInjector(viewModel);
    }

    @Override
    public void injectMembers(OptionListInjector instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        (instance).viewModel = (this.provider.get());
    }
}

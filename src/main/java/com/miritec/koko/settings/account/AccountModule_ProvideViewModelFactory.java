/*
 * Dagger factory for AccountViewModel. It caches nothing: each get calls module.provideViewModel,
 * which constructs a new view model.
 */
package com.miritec.koko.settings.account;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountModule_ProvideViewModelFactory implements Factory<AccountViewModel> {
    private final AccountModule module;

    public AccountModule_ProvideViewModelFactory(AccountModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public AccountViewModel get() {
        return provideViewModel();
    }

    public static Factory<AccountViewModel> create(AccountModule module) {
        return new AccountModule_ProvideViewModelFactory(module);
    }

    public AccountViewModel provideViewModel() {
        // A null from the module method is rejected with the given message.
        return Preconditions.checkNotNull(module.provideViewModel(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

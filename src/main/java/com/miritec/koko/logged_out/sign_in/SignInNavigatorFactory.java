/*
 * Dagger factory that makes a SignInInteractor.Navigator by fetching an interactor from its
 * provider and asking SignInModule.provideNavigator to create the inner instance on it. A new
 * Navigator is made on each get; whether two of them drive the same interactor depends on that
 * provider.
 */
package com.miritec.koko.logged_out.sign_in;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SignInNavigatorFactory implements Factory<SignInInteractor.Navigator> {
    private final SignInModule module;
    private final Provider<SignInInteractor> interactorProvider;

    @Override
    public SignInInteractor.Navigator get() {
        return provideNavigator();
    }

    public SignInNavigatorFactory(SignInModule module, Provider<SignInInteractor> interactorProvider) {
        assert module != null;
        this.module = module;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public SignInInteractor.Navigator provideNavigator() {
        // checkNotNull throws NullPointerException with this message if the module returns null.
        return Preconditions.<SignInInteractor.Navigator>checkNotNull(
                module.provideNavigator(interactorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SignInInteractor.Navigator> create(SignInModule module, Provider<SignInInteractor> interactorProvider) {
        return new SignInNavigatorFactory(module, interactorProvider);
    }
}

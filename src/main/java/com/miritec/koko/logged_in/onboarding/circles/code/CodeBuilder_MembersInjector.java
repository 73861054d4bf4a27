/*
 * Implements Dagger's MembersInjector for CodeBuilder: it holds one provider per injected field
 * and, on injectMembers, pulls a value from each and writes it straight into the builder's
 * package-private fields.
 */
package com.miritec.koko.logged_in.onboarding.circles.code;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CodeBuilder_MembersInjector implements MembersInjector<CodeBuilder> {
    private final Provider<CodeRouter> routerProvider;
    private final Provider<CodePresenter> presenterProvider;
    private final Provider<CodeInteractor> interactorProvider;

    public CodeBuilder_MembersInjector(Provider<CodeRouter> routerProvider,
                                       Provider<CodePresenter> presenterProvider,
                                       Provider<CodeInteractor> interactorProvider) {
        // These asserts only run when JVM assertions are enabled; otherwise a null provider is
        // stored and fails later in injectMembers.
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<CodeBuilder> create(Provider<CodeRouter> routerProvider,
                                                      Provider<CodePresenter> presenterProvider,
                                                      Provider<CodeInteractor> interactorProvider) {
        return new CodeBuilder_MembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(CodeBuilder instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Router is fetched before interactor; CodeModule sets its interactor only inside
        // provideRouter, so with CodeModule-backed providers, swapping these lines would make the
        // interactor lookup throw.
        instance.router = routerProvider.get();
        instance.presenter = presenterProvider.get();
        instance.interactor = interactorProvider.get();
    }
}

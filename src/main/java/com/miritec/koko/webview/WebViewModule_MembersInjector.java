/*
 * Fills a WebViewComponent's router, presenter and interactor fields from three providers. The
 * constructor and create take the providers in that order and assert each is non-null when
 * assertions are enabled.
 */
package com.miritec.koko.webview;

import dagger.MembersInjector;

public final class WebViewModule_MembersInjector implements MembersInjector<WebViewComponent> {

    private final javax.inject.Provider<WebViewRouter> routerProvider;
    private final javax.inject.Provider<WebViewPresenter> presenterProvider;
    private final javax.inject.Provider<WebViewInteractor> interactorProvider;

    public WebViewModule_MembersInjector(
            javax.inject.Provider<WebViewRouter> routerProvider,
            javax.inject.Provider<WebViewPresenter> presenterProvider,
            javax.inject.Provider<WebViewInteractor> interactorProvider) {

        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<WebViewComponent> create(
          javax.inject.Provider<WebViewRouter> routerProvider,
          javax.inject.Provider<WebViewPresenter> presenterProvider,
          javax.inject.Provider<WebViewInteractor> interactorProvider) {

        return new WebViewModule_MembersInjector(routerProvider, presenterProvider, interactorProvider);
    }

    @Override
    public void injectMembers(WebViewComponent instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // The router must come first: its provider runs WebViewModule.provideRouter, which creates
        // the interactor that the interactor provider later reads through getInteractor. On a
        // module whose router was not yet provided, that lookup returns null and the non-null
        // check throws.
        instance.router = this.routerProvider.get();
        instance.presenter = this.presenterProvider.get();
        instance.interactor = this.interactorProvider.get();
    }
}

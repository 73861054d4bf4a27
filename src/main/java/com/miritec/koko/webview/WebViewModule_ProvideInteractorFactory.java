/*
 * Dagger factory that hands out the interactor a WebViewModule already holds, rejecting null with
 * Dagger's non-null check.
 */
package com.miritec.koko.webview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WebViewModule_ProvideInteractorFactory implements Factory<WebViewInteractor> {

    private final WebViewModule module;

    @Override
    public WebViewInteractor get() {
        return provideInteractor();
    }

    public WebViewModule_ProvideInteractorFactory(WebViewModule module) {
        assert module != null;
        this.module = module;
    }

    public WebViewInteractor provideInteractor() {
        // getInteractor stays null until the module's provideRouter has run, so calling get
        // earlier throws a NullPointerException carrying this message.
        return Preconditions.checkNotNull(
                module.getInteractor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WebViewInteractor> create(WebViewModule module) {
        return new WebViewModule_ProvideInteractorFactory(module);
    }
}

/*
 * Dagger factory for the presenter. Each get calls WebViewModule.providePresenter, which
 * constructs a new WebViewPresenter, so two calls yield two distinct presenters unless a caller
 * caches the result.
 */
package com.miritec.koko.webview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WebViewModule_ProvidePresenterFactory implements Factory<WebViewPresenter> {

    private final WebViewModule module;

    @Override
    public WebViewPresenter get() {
        return providePresenter();
    }

    public WebViewModule_ProvidePresenterFactory(WebViewModule module) {
        assert module != null;
        this.module = module;
    }

    public WebViewPresenter providePresenter() {
        // The null check cannot fail here, since providePresenter returns a freshly constructed
        // object.
        return Preconditions.checkNotNull(
                module.providePresenter(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WebViewPresenter> create(WebViewModule module) {
        return new WebViewModule_ProvidePresenterFactory(module);
    }
}

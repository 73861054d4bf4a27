/*
 * Dagger factory for the router. Each get pulls two schedulers and a presenter from its providers
 * and calls WebViewModule.provideRouter. As a side effect, that call creates the interactor,
 * stores it in the module and wires it to the presenter and router.
 */
package com.miritec.koko.webview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class WebViewModule_ProvideRouterFactory implements Factory<WebViewRouter> {

    private final WebViewModule module;
    /**
     * Passed as provideRouter's first scheduler argument, which becomes the interactor's subscribe
     * scheduler.
     */
    private final javax.inject.Provider<Scheduler> ioScheduler;
    /**
     * Passed second, becoming the interactor's observe scheduler.
     */
    private final javax.inject.Provider<Scheduler> mainScheduler;
    private final javax.inject.Provider<WebViewPresenter> presenterProvider;

    @Override
    public WebViewRouter get() {
        return provideRouter();
    }

    public WebViewModule_ProvideRouterFactory(
            WebViewModule module,
            javax.inject.Provider<Scheduler> ioScheduler,
            javax.inject.Provider<Scheduler> mainScheduler,
            javax.inject.Provider<WebViewPresenter> presenterProvider) {

        assert module != null;
        this.module = module;
        assert ioScheduler != null;
        this.ioScheduler = ioScheduler;
        assert mainScheduler != null;
        this.mainScheduler = mainScheduler;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public WebViewRouter provideRouter() {
        return Preconditions.checkNotNull(
                module.provideRouter(this.ioScheduler.get(), this.mainScheduler.get(), this.presenterProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<WebViewRouter> create(
          WebViewModule module,
          javax.inject.Provider<Scheduler> ioScheduler,
          javax.inject.Provider<Scheduler> mainScheduler,
          javax.inject.Provider<WebViewPresenter> presenterProvider) {

        return new WebViewModule_ProvideRouterFactory(module, ioScheduler, mainScheduler, presenterProvider);
    }
}

/*
 * Fills a TabBarBuilder's interactor and presenter fields from two providers, taking a value from
 * each provider on every injectMembers call.
 */
package com.miritec.koko.tabbar;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TabBarBuilder_MembersInjector implements MembersInjector<TabBarBuilder> {
    private final Provider<TabBarRouter> interactorProvider;
    private final Provider<TabBarPresenter2> presenterProvider;

    public TabBarBuilder_MembersInjector(Provider<TabBarRouter> interactorProvider, Provider<TabBarPresenter2> presenterProvider) {
        // These asserts run only when JVM assertions are enabled; otherwise a null provider is
        // stored and fails when get is called on it.
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TabBarBuilder> create(Provider<TabBarRouter> interactorProvider, Provider<TabBarPresenter2> presenterProvider) {
        return new TabBarBuilder_MembersInjector(interactorProvider, presenterProvider);
    }

    @Override
    public void injectMembers(TabBarBuilder instance) {
        // A null builder throws NullPointerException with a message rather than silently skipping
        // injection.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.interactor = this.interactorProvider.get();
            instance.presenter = this.presenterProvider.get();
        }
    }
}

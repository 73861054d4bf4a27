/*
 * Fills a SearchInputBuilder's three package-private fields from Dagger providers. The providers
 * are stored at construction and queried again on every injectMembers call, so each injection asks
 * for fresh values.
 */
package com.miritec.koko.places.search_input;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SearchInputBuilder_MembersInjector implements MembersInjector<SearchInputBuilder> {

    private final Provider<SearchInputRouter> routerProvider;
    private final Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider;
    private final Provider<SearchInputInteractor<SearchInputRouter>> interactorProvider;

    public SearchInputBuilder_MembersInjector(Provider<SearchInputRouter> routerProvider, Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider, Provider<SearchInputInteractor<SearchInputRouter>> interactorProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later, on get().
        assert routerProvider != null;
        this.routerProvider = routerProvider;
        assert viewHolderProvider != null;
        this.viewHolderProvider = viewHolderProvider;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
    }

    public static MembersInjector<SearchInputBuilder> create(Provider<SearchInputRouter> routerProvider, Provider<SearchInputController<SearchInputMvpView>> viewHolderProvider, Provider<SearchInputInteractor<SearchInputRouter>> interactorProvider) {
        return new SearchInputBuilder_MembersInjector(routerProvider, viewHolderProvider, interactorProvider);
    }

    @Override
    public void injectMembers(SearchInputBuilder instance) {
        // A null target fails at once, before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The router is requested first. SearchInputRouter's constructor hands its interactor
            // to its controller, so that wiring is done before the controller and interactor
            // fields are assigned.
            instance.router = this.routerProvider.get();
            instance.viewHolder = this.viewHolderProvider.get();
            instance.interactor = this.interactorProvider.get();
        }
    }
}

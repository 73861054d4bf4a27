/*
 * Dagger member injector that sets an AlertsSectionHolder's router field from a router provider.
 */
package com.miritec.koko.places.edit.alerts_section;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AlertsSectionHolder_MembersInjector implements MembersInjector<AlertsSectionHolder> {
    private final Provider<AlertsSectionRouter> provider;

    public AlertsSectionHolder_MembersInjector(Provider<AlertsSectionRouter> provider) {
        assert provider != null;
        this.provider = provider;
    }

    @Override
    public void injectMembers(AlertsSectionHolder instance) {
        // Rejects a null instance before asking the provider for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.router = provider.get();
    }

    public static MembersInjector<AlertsSectionHolder> create(Provider<AlertsSectionRouter> provider) {
        return new AlertsSectionHolder_MembersInjector(provider);
    }
}

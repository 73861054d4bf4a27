/*
 * Dagger members injector that sets the screen field of a CheckInSuggestionInjector from a
 * provider. Each injectMembers call fetches a value from the provider again, and a null instance
 * raises NullPointerException instead of being skipped.
 */
package com.miritec.koko.places.checkin.suggestions;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckInSuggestionInjector_MembersInjector implements MembersInjector<CheckInSuggestionInjector> {

    private final Provider<CheckInSuggestionScreen> screenProvider;

    public CheckInSuggestionInjector_MembersInjector(Provider<CheckInSuggestionScreen> screenProvider) {
        assert screenProvider != null;
        this.screenProvider = screenProvider;
    }

    public static MembersInjector<CheckInSuggestionInjector> create(Provider<CheckInSuggestionScreen> screenProvider) {
        return new CheckInSuggestionInjector_MembersInjector(screenProvider);
    }

    @Override
    public void injectMembers(CheckInSuggestionInjector instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.screen = screenProvider.get();
    }
}

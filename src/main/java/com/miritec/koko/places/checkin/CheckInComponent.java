/*
 * Declares the Dagger subcomponent, built from CheckInModule, that fills both the check-in
 * injector and the suggestion injector.
 */
package com.miritec.koko.places.checkin;

import com.miritec.koko.places.checkin.suggestions.CheckInSuggestionInjector;

import dagger.Subcomponent;

@Subcomponent(modules = {CheckInModule.class})
public interface CheckInComponent {
    void inject(CheckInInjector injector);

    void inject(CheckInSuggestionInjector injector);
}

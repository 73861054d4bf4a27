/*
 * Holds a CheckInSuggestionScreen, which the check-in suggestion subcomponent injects during
 * construction and getScreen returns.
 */
package com.miritec.koko.places.checkin.suggestions;

import com.miritec.koko.di.AppComponent;

public class CheckInSuggestionInjector {

    CheckInSuggestionScreen screen;

    public CheckInSuggestionInjector(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent().checkInSuggestionComponent().inject(this);
    }

    public CheckInSuggestionScreen getScreen() {
        return this.screen;
    }
}

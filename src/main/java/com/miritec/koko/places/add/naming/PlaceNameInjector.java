/*
 * Injection entry points for the naming component and a suggestion injector.
 */
package com.miritec.koko.places.add.naming;

import com.miritec.koko.places.add.naming.suggestions.PlaceNameSuggestionInjector;

public interface PlaceNameInjector {
    void inject(PlaceNameComponent component);
    void inject(PlaceNameSuggestionInjector animationInjector);
}

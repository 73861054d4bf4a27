/*
 * Injection entry points that fill the circle create injector and the name suggestion provider.
 */
package com.miritec.koko.circlecreate;

import com.miritec.koko.circlecreate.suggestion.CircleNameSuggestionProvider;

public interface CircleCreateComponent {
    void inject(CircleCreateInjector circleCreateInjector);

    void inject(CircleNameSuggestionProvider circleNameSuggestionProvider);
}

/*
 * Asks the app's root subcomponent for the user story component and has it inject this object, so
 * router is already set when the constructor returns.
 */
package com.miritec.koko.safety.crash_detection.user_story;

import com.miritec.koko.di.AppComponent;

public class UserStoryInjector {
    UserStoryRouter router;

    public UserStoryRouter getRouter() {
        return router;
    }

    public UserStoryInjector(AppComponent appComponent) {
        appComponent
                .getRootSubcomponent()
                .getUserStoryComponent().inject(this);
    }
}

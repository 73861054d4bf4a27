/*
 * Gets the circle-settings router: the constructor has the root subcomponent's circle-settings
 * component inject this holder.
 */
package com.miritec.koko.settings.circle;

import com.miritec.koko.di.AppComponent;

public class CircleSettingsInjector {

    CircleSettingsRouter router;

    public CircleSettingsInjector(AppComponent parentComponent) {
        parentComponent.getRootSubcomponent()
                .circleSettingsComponent()
                .inject(this);
    }

    public CircleSettingsRouter getRouter() {
        return router;
    }
}

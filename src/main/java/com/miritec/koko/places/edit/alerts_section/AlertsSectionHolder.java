/*
 * Builds the alerts-section component for one place and alert count, then receives its router by
 * member injection in the constructor.
 */
package com.miritec.koko.places.edit.alerts_section;

import com.miritec.koko.di.AppComponent;

public class AlertsSectionHolder {

    /**
     * Package-private so the injector in this package can assign it.
     */
    AlertsSectionRouter router;

    public AlertsSectionRouter getRouter() {
        return router;
    }

    public AlertsSectionHolder(AppComponent rootComponent, String startingPlaceId, int alertCount) {
        rootComponent.getRootSubcomponent().createAlertsSectionComponent(startingPlaceId, alertCount).injectMembers(this);
    }
}

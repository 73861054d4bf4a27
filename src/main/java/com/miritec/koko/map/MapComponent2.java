/*
 * Declares the child components a map component can create from history-button and messaging
 * modules, plus a method that injects into a MapComponent.
 */
package com.miritec.koko.map;

import com.miritec.koko.history.button.LaunchHistoryBinderInjector;
import com.miritec.koko.history.button.LaunchHistoryModule;
import com.miritec.koko.messaging.MessagingComponent;
import com.miritec.koko.messaging.MessagingModule;

public interface MapComponent2 {
    LaunchHistoryBinderInjector createHistoryButtonComponent(LaunchHistoryModule launchHistoryModule);

    MessagingComponent createMessagingComponent(MessagingModule messagingModule);

    void injectMapView(MapComponent mapComponent);
}

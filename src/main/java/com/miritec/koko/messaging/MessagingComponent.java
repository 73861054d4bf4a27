package com.miritec.koko.messaging;

/**
 * Injects the messaging launcher's router and presenter into a MessagingViewFactory.
 */
public interface MessagingComponent {
    void inject(MessagingViewFactory messagingViewFactory);
}

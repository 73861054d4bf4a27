/*
 * Declares a single call that opens the message thread screen from an activity for a conversation
 * id, a message string and a boolean flag.
 */
package com.miritec.koko.messaging.navigation;

import android.app.Activity;

public interface MessageThreadNavigator {

    /**
     * Navigate to the message thread activity.
     */
    void pushMessageThreadActivity(Activity activity,
                                   String conversationId,
                                   String newMessage,
                                   boolean canMessage);
}

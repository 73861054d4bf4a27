/*
 * Tracks whether one user is typing, with a timeout value and a timer task kept out of
 * serialization by transient.
 */
package com.miritec.android.models.gson;

import com.miritec.android.utils.Copyable;

import java.util.TimerTask;

/**
 * Represents typing information for a given user id.
 */
public class KeyboardPresence implements Copyable {
    public boolean typing;
    public String userId;
    public transient TimerTask timeoutTask;
    public int timeout;

    /**
     * The copy takes the user id, typing flag and timeout but leaves timeoutTask null, so any
     * pending timer stays with the original.
     */
    @Override
    public KeyboardPresence clone() {
        KeyboardPresence retval = new KeyboardPresence();
        retval.userId = this.userId;
        retval.typing = this.typing;
        retval.timeout = this.timeout;

        return retval;
    }
}

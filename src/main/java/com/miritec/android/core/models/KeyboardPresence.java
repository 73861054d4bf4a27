/*
 * Tracks whether one user is typing, with a timeout. clone copies the three plain fields and
 * leaves out the timer task, which is transient and so also skipped by serialization.
 */
package com.miritec.android.core.models;

import com.miritec.android.shared.utils.DeepCopyable;

import java.util.TimerTask;

public class KeyboardPresence implements DeepCopyable {
    public String userId;
    public boolean typing;
    public int timeout;

    public transient TimerTask timeoutTask;

    @Override
    public KeyboardPresence clone() {
        KeyboardPresence deepCopy = new KeyboardPresence();
        deepCopy.userId = userId;
        deepCopy.typing = typing;
        deepCopy.timeout = timeout;
        return deepCopy;
    }
}
